/*
 * Each validator is fetched through ValidatorType and given one accepted value and one or more
 * refused ones. PhoneNumberErrors is also checked: parsed Australian numbers map to no message, a
 * too-short message, a too-long message, or another message for a number of the right length that
 * is not valid.
 */
package com.pelverio.goCatch.validation;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sign-up form's field rules, as ValidatorType hands them out. */
public class ValidatorsTest {

    /**
     * The validator is looked up again on every call, so each assertion goes through
     * ValidatorType.getValidator.
     */
    private static boolean valid(ValidatorType type, String value) {
        return ValidatorType.getValidator(type).isValid(value);
    }

    @Test
    public void eachFieldAcceptsAndRefuses() {
        assertTrue(valid(ValidatorType.FIRST_NAME, "Ann Lee"));
        assertFalse(valid(ValidatorType.FIRST_NAME, "Al"));
        // 'Al' shows a two-letter name is refused; 'R2D2' shows that digits are refused.
        assertFalse(valid(ValidatorType.FIRST_NAME, "R2D2"));

        assertTrue(valid(ValidatorType.EMAIL, "ann@example.com"));
        assertFalse(valid(ValidatorType.EMAIL, "ann@example"));
        assertFalse(valid(ValidatorType.EMAIL, null));

        assertTrue(valid(ValidatorType.PASSWORD, "abcd"));
        // 'abcd' passes and 'abc' fails, which pins the accepted minimum at four characters.
        assertFalse(valid(ValidatorType.PASSWORD, "abc"));

        assertTrue(valid(ValidatorType.PHONE, "+61400000000"));
        // The same digits without the + country prefix are refused.
        assertFalse(valid(ValidatorType.PHONE, "0400000000"));

        assertFalse(valid(ValidatorType.EMPTY_STRING, ""));
    }

    @Test
    public void phoneNumberErrorsNameTheProblem() throws Exception {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        assertNull(PhoneNumberErrors.getErrorMessage(util.parse("0412 345 678", "AU")));
        assertTrue(PhoneNumberErrors.getErrorMessage(util.parse("0412", "AU")).contains("too short"));
        assertTrue(PhoneNumberErrors.getErrorMessage(util.parse("0412 345 678 999 99", "AU")).contains("too long"));
        // right length, but no such number
        String invalid = PhoneNumberErrors.getErrorMessage(util.parse("0012 345 678", "AU"));
        assertNotNull(invalid);
        // The absence of 'too' shows this message differs from both length messages.
        assertEquals(-1, invalid.indexOf("too"));
    }
}
