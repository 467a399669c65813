/*
 * Closure for AspectJ around advice: run calls a ControlBoxDAO accessor with the DAO taken from
 * args and the IControlBoxConfig kept at state index 1.
 */
package com.galrivio.ilcore.dao.hibernate;

import com.galrivio.il.commons.dao.entity.config.IControlBoxConfig;

import org.aspectj.runtime.internal.AroundClosure;

public class ControlBoxDAO$AjcClosure7 extends AroundClosure {
    public ControlBoxDAO$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ControlBoxDAO.access$1200((ControlBoxDAO) args[0], (IControlBoxConfig) state[1]);
    }
}
