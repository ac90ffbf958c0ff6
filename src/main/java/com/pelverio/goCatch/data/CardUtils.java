/*
 * Maps card brands to drawable icons and short brand codes. toBrandCode turns a Stripe token's
 * brand name into a code such as VISA. getCardLabel joins that code with the last four digits,
 * formatKey takes the code back out of such a label, and getBrandIconRes turns a code into an
 * icon. Separately, detectCardType guesses a CardType from a card number's prefix and length, and
 * getIconForCardType maps that type to an icon.
 */
package com.pelverio.goCatch.data;

import com.pelverio.goCatch.R;
import com.stripe.android.model.Token;

import org.apache.commons.lang3.StringUtils;

public class CardUtils {

    public enum CardType {
        CardIOCreditCardTypeUnknown,
        CardIOCreditCardTypeAmex,
        CardIOCreditCardTypeJCB,
        CardIOCreditCardTypeVisa,
        CardIOCreditCardTypeMastercard,
        CardIOCreditCardTypeDiscover,
        CardIOCreditCardDinersClub,
    }

    /**
     * Works in two steps: the code string becomes an index, then the index picks the icon. brand
     * must not be null, because switching on a null String throws NullPointerException.
     */
    public static int getBrandIconRes(String brand) {
        int brandIndex = -1;
        switch (brand) {
            case "AMEX":
                brandIndex = 0;
                break;
            case "JCB":
                brandIndex = 1;
                break;
            case "VISA":
                brandIndex = 2;
                break;
            case "MASTERCARD":
                brandIndex = 3;
                break;
            case "DISCOVER":
                brandIndex = 4;
                break;
            case "DINERS":
                brandIndex = 6;
                break;
            case "UNKNOWN":
                brandIndex = 7;
                break;
            default:
                break;
        }
        int iconFallback = R.drawable.credit;
        // AMEX (0) and UNKNOWN (7) keep the generic credit icon, and MASTERCARD, VISA and JCB get
        // their own icons. Every other index, including -1 for an unmatched code, returns
        // ic_dci_small.
        switch (brandIndex) {
            case 0:
                // nothing
                break;
            case 3:
                iconFallback = R.drawable.mastercard;
                break;
            case 2:
                iconFallback = R.drawable.visa;
                break;
            case 1:
                iconFallback = R.drawable.jcb;
                break;
            case 7:
                break;
            default:
                return R.drawable.ic_dci_small;
        }
        return iconFallback;
    }

    /**
     * Mastercard, Visa and JCB get their own icons, Diners Club returns ic_dci_small, and every
     * other type keeps the credit icon.
     */
    public static int getIconForCardType(CardType type) {
        int iconFallback = R.drawable.credit;
        switch (type) {
            case CardIOCreditCardTypeMastercard:
                iconFallback = R.drawable.mastercard;
                break;
            case CardIOCreditCardTypeVisa:
                iconFallback = R.drawable.visa;
                break;
            case CardIOCreditCardTypeJCB:
                iconFallback = R.drawable.jcb;
                break;
            case CardIOCreditCardDinersClub:
                return R.drawable.ic_dci_small;
            default:
                // nothing
                break;
        }
        return iconFallback;
    }

    /**
     * Patterns are tried in order and the first match wins. They check only the leading digits and
     * the total length, and the dot matches any character. For example, a 16-character number
     * starting with 4 is Visa, and 30 followed by a digit from 0 to 5, 14 characters in all, is
     * Diners Club. cardNumber must not be null.
     */
    public static CardType detectCardType(String cardNumber) {
        if (cardNumber.matches("^4.{12}(?:.{3})?$")) {
            return CardType.CardIOCreditCardTypeVisa;
        }
        else if (cardNumber.matches("^5[1-5].{14}$")) {
            return CardType.CardIOCreditCardTypeMastercard;
        }
        else if (cardNumber.matches("^3[47].{13,14}$")) {
            return CardType.CardIOCreditCardTypeAmex;
        }
        else if (cardNumber.matches("^6(?:011|5.{2}).{12}$")) {
            return CardType.CardIOCreditCardTypeDiscover;
        }
        else if (cardNumber.matches("^(?:2131|1800|35.{3}).{11}$")) {
            return CardType.CardIOCreditCardTypeJCB;
        }
        else if (cardNumber.matches("^3(?:0[0-5]|[68][0-9]).{11}$")) {
            return CardType.CardIOCreditCardDinersClub;
        }
        return CardType.CardIOCreditCardTypeUnknown;
    }

    public static String getCardLabel(Token t) {
        String brand = t.getCard().getBrand();
        // For brand Visa and last four 4242, the label is VISA-4242.
        return new StringBuilder(toBrandCode(brand))
                .append("-")
                .append(t.getCard().getLast4())
                .toString();
    }

    /**
     * Comparisons ignore case and are false for null, so null or any unlisted name returns
     * UNKNOWN.
     */
    public static String toBrandCode(String brand) {
        if ("American Express".equalsIgnoreCase(brand)) {
            return "AMEX";
        }
        else if ("MasterCard".equalsIgnoreCase(brand)) {
            return "MASTERCARD";
        }
        else if ("Diners Club".equalsIgnoreCase(brand)) {
            return "DINERS";
        }
        else if ("Discover".equalsIgnoreCase(brand)) {
            return "DISCOVER";
        }
        else if ("JCB".equalsIgnoreCase(brand)) {
            return "JCB";
        }
        else if ("Visa".equalsIgnoreCase(brand)) {
            return "VISA";
        }

        // UNKNOWN
        return "UNKNOWN";
    }

    public static String formatKey(String key) {
        // Keeps the text before the first hyphen, trimmed and upper-cased, so visa-4242 gives
        // VISA. Text with no hyphen is kept whole.
        return StringUtils.substringBefore(key, "-").trim().toUpperCase();
    }

}
