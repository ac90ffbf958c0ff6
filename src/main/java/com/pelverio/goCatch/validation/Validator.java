/*
 * Common check contract: returns whether one string satisfies a single validation rule.
 */
package com.pelverio.goCatch.validation;

public interface Validator {
    boolean isValid(String data);
}
