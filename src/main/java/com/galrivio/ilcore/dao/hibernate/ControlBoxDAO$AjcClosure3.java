/*
 * Closure for AspectJ around advice that, when run, calls a ControlBoxDAO accessor with the DAO
 * from args and a Short from state.
 */
package com.galrivio.ilcore.dao.hibernate;

import org.aspectj.runtime.internal.AroundClosure;

public class ControlBoxDAO$AjcClosure3 extends AroundClosure {
    public ControlBoxDAO$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        return ControlBoxDAO.access$1000((ControlBoxDAO) args[0], (Short) state[1]);
    }
}
