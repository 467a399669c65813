/*
 * Declares only these two constants, with no fields or behaviour attached.
 */
package com.galrivio.as.models.common.v1.enums;

/**
 * Level a condition is evaluated at: OLC for the object, BLC for each of its barcodes.
 */
public enum EvaluationConditionLevel {
    OLC,
    BLC
}
