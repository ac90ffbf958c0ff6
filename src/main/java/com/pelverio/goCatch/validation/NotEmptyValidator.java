/*
 * Passes any non-null, non-empty string, so whitespace-only text such as " " passes too.
 */
package com.pelverio.goCatch.validation;

public class NotEmptyValidator implements Validator {
    @Override
    public boolean isValid(String data) {
        return data != null && !data.isEmpty();
    }
}
