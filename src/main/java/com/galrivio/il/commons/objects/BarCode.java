/*
 * Wraps the valid barcodes of one object in a list that is null until set and is never copied.
 */
package com.galrivio.il.commons.objects;

import java.util.List;

/**
 * Barcodes read on an object.
 */
public class BarCode {

    /** the valid codes */
    private List<CodeValid> codevalid;

    public List<CodeValid> getCodevalid() {
        return codevalid;
    }

    public void setCodevalid(List<CodeValid> codevalid) {
        this.codevalid = codevalid;
    }
}
