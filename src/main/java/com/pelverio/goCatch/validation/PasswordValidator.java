/*
 * Accepts a non-null string of four or more characters: "abcd" passes, while "abc" and null fail.
 */
package com.pelverio.goCatch.validation;

public class PasswordValidator implements Validator {
    @Override
    public boolean isValid(String data) {
        if (data == null) {
            return false;
        }
        return data.length() >= 4;
    }
}
