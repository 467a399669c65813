/*
 * Lists the units angles can be shown in; degree is the only one.
 */
package com.galrivio.il.commons.util;

/**
 * Unit in which angles are shown.
 */
public enum AngleUnit {
    DEGREE
}
