/*
 * Reformats an edit field as a currency amount after each change by treating all typed digits as
 * cents.
 */
package com.pelverio.goCatch.util;

import android.text.Editable;
import android.text.TextWatcher;

import java.text.NumberFormat;

public class CurrencyTextWatcher implements TextWatcher {

    /**
     * Guards against recursion, because s.replace below fires afterTextChanged again on this same
     * watcher.
     */
    boolean isFormatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (!isFormatting) {
            isFormatting = true;

            // Example in a US locale: "$12.345" becomes "12345", which becomes 123.45 and then
            // "$123.45".
            String intermediateValue = s.toString().replaceAll("\\D", "");

            NumberFormat formatter = NumberFormat.getCurrencyInstance();

            try {
                String finalValue = formatter.format(Double.parseDouble(intermediateValue) / 100);
                s.replace(0, s.length(), finalValue);
            } catch (NumberFormatException e) {
                // When no digits remain, the empty string makes parseDouble throw, so the field is
                // cleared.
                s.clear();
            }

            isFormatting = false;
        }
    }
}
