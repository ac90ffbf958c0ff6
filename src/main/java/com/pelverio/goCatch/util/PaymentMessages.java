/*
 * Maps a payment type to the title and message shown after that payment method is added.
 */
package com.pelverio.goCatch.util;

import com.pelverio.goCatch.data.PaymentMethod;

public class PaymentMessages {

    /**
     * Three types get specific titles. Any other enum value falls to the default text.
     */
    public static String getPaymentTitle(PaymentMethod.PaymentType payment) {
        String title = "";
        // A null type throws NullPointerException at the switch.
        switch (payment)
        {
            case ANDROID_PAY:
                title = "Android Pay Added";
                break;
            case STRIPE_CREDIT_CARD:
                title = "Credit Card Added - Credit Card Verification Required";
                break;
            case PAYPAL:
                title = "PayPal Account Added";
                break;
            default:
                title = "Unknown payment.";
                break;
        }

        return title;
    }

    /**
     * Like the title, the message for a card explains that email verification is still needed. The
     * other two known types get confirmation text.
     */
    public static String getPaymentMessage(PaymentMethod.PaymentType payment) {
        String message = "";
        switch (payment)
        {
            case ANDROID_PAY:
                message = "Android Pay has been successfully added and is ready to use.";
                break;
            case STRIPE_CREDIT_CARD:
                message = "To verify your card, please check the email we have just sent you and follow the instructions.\n Contact support@company.example for assistance.";
                break;
            case PAYPAL:
                message = "Your PayPal account has been successfully added.\n Please give us 10 minutes to activate your PayPal account. We will notify you by email.";
                break;
            default:
                message = "Unknown payment added.";
                break;
        }

        return message;
    }

}
