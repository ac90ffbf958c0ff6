package com.pelverio.goCatch.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameValidator implements Validator {

    // Alphabetic characters only, each word at least 3 letters, words separated by whitespace
    private String pattern = "(?:[a-zA-Z]{3,}+\\s*+)++";

    @Override
    public boolean isValid(String data) {
        // matches() needs the whole string to fit, so "Al" fails and "Ann Lee" passes.
        Pattern p = Pattern.compile(this.pattern);
        Matcher m = p.matcher(data);
        return m.matches();
    }
}
