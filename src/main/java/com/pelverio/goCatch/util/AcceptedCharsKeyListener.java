/*
 * Key listener that accepts only the characters of a given string and reports a caller-chosen
 * input type, so the keyboard shown and the characters allowed can be set separately.
 */
package com.pelverio.goCatch.util;

import android.text.method.NumberKeyListener;

public class AcceptedCharsKeyListener extends NumberKeyListener {

    private char[] acceptedChars;
    private int inputType;

    /**
     * The string is turned into an array once, here; a null string throws at construction.
     */
    public AcceptedCharsKeyListener(int inputType, String acceptedChars) {
        this.acceptedChars = acceptedChars.toCharArray();
        this.inputType = inputType;
    }

    @Override
    protected char[] getAcceptedChars() {
        return this.acceptedChars;
    }

    @Override
    public int getInputType() {
        return this.inputType;
    }
}
