/*
 * Holds a barcode's grading: one quality value and the feature vector it rests on, both null until
 * set.
 */
package com.galrivio.il.commons.objects;

import com.galrivio.as.models.common.v1.FeatureVectorDTO;
import java.util.List;

/**
 * Quality grading of a read barcode: the result quality and the feature values it was derived from.
 */
public class Norca {

    private Float resultQuality;
    private List<FeatureVectorDTO> featureVector;

    /**
     * This is boxed, so a code without a quality value reads null here rather than 0.
     */
    public Float getResultQuality() {
        return resultQuality;
    }

    public void setResultQuality(Float resultQuality) {
        this.resultQuality = resultQuality;
    }

    public List<FeatureVectorDTO> getFeatureVector() {
        return featureVector;
    }

    public void setFeatureVector(List<FeatureVectorDTO> featureVector) {
        this.featureVector = featureVector;
    }
}
