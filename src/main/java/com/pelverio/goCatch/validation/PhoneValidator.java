/*
 * Accepts a plus sign followed by ten or more digits and nothing else: "+61412345678" passes,
 * while "+123456789" fails.
 */
package com.pelverio.goCatch.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator implements Validator {

    private static String PHONE_PATTERN = "^\\+[0-9]{10,}$";

    @Override
    public boolean isValid(String data) {
        Pattern p = Pattern.compile(PHONE_PATTERN);
        Matcher m = p.matcher(data);
        return m.matches();
    }
}
