/*
 * Turns a parsed phone number into a user-facing error message, or null when the number is fine.
 * Length problems from the possibility check are handled first. Only when length gives no message
 * does the full validity check run, and a failure there yields a general message.
 */
package com.pelverio.goCatch.validation;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberErrors {
    public static String getErrorMessage(Phonenumber.PhoneNumber phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String phoneNumberError = null;
        PhoneNumberUtil.ValidationResult valid = phoneNumberUtil.isPossibleNumberWithReason(phoneNumber);
        switch (valid) {
            case TOO_SHORT:
                phoneNumberError = "The phone number provided is too short for this country code. Please ensure that the phone number is correct.";
                break;
            case TOO_LONG:
                phoneNumberError = "The phone number provided is too long for this country code. Please ensure that the phone number is correct.";
                break;
            default:
                break;
        }

        // Reached for any possibility result other than too short or too long, so a number of
        // acceptable length can still fail here.
        if (phoneNumberError == null) {
            boolean valid2 = phoneNumberUtil.isValidNumber(phoneNumber);
            if (!valid2) {
                phoneNumberError = "There is a problem with the phone number provided. Please ensure that the phone number is correct.";
            }
        }

        return phoneNumberError;

    }
}
