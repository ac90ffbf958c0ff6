/*
 * Accepts a string only when it is non-null and its trimmed form passes the app's email check.
 */
package com.pelverio.goCatch.validation;

import com.pelverio.goCatch.AppUtils;

public class EmailValidator implements Validator {

    @Override
    public boolean isValid(String data) {
        return data != null && AppUtils.isValidEmail(data.trim());
    }
}
