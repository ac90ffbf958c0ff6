/*
 * Models one saved payment option parsed from a server JSON object, with id and type deciding
 * equality and hashing. The JSON constructor reads each field with a fallback, and the static
 * helpers map a method to an icon URI, a credit-or-wallet flag and a display label. The
 * no-argument constructor with the chaining setType and setPresentation builds a method without
 * JSON, leaving id, primaryUse and metadata null.
 */
package com.pelverio.goCatch.data;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod {

    public PaymentMethod(JSONObject jsonObject) throws JSONException {
        // id is the only required key: if it is missing a JSONException is thrown, while every
        // other field falls back to a default.
        this.id = jsonObject.getString("id");
        this.isDefault = jsonObject.optBoolean("default?", false);
        this.presentation = jsonObject.optString("presentation");
        // An absent or unrecognised primaryUse becomes PERSONAL; lower-case "business" also gives
        // PERSONAL, because valueOf needs the exact name.
        this.primaryUse = PrimaryUse.fromName(jsonObject.optString("primaryUse", PrimaryUse.PERSONAL.name()));
        // Keeps whatever value sits under "metadata", object or not, and uses an empty JSONObject
        // only when the key is absent.
        this.metadata = jsonObject.has("metadata") ? jsonObject.get("metadata") : new JSONObject();
        this.type = PaymentType.fromName(jsonObject.optString("type",PaymentType.UNKNOWN.name()));
        // Cash methods get a fixed label that replaces any presentation sent by the server.
        if(this.type == PaymentType.CASH) this.presentation  = "Cabcharge/Cash";
    }

    public enum PrimaryUse {
        PERSONAL(0),
        BUSINESS(1);

        private int code;

        PrimaryUse(int code) {
            this.code = code;
        }

        public static PrimaryUse fromName(String name) {
            try {
                return PrimaryUse.valueOf(name);
            } catch (IllegalArgumentException e) {
                return PERSONAL;
            }
        }
    }

    public enum PaymentType {
        UNKNOWN, CASH, PAYPAL, CREDIT_CARD, STRIPE_CREDIT_CARD, CORPORATE_ACCOUNT, ANDROID_PAY, SAMSUNG_PAY, GOOGLE_PAY, ZIPPAY;

        public static PaymentType fromName(String name) {
            try {
                return PaymentType.valueOf(name);
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    private String id;
    private PaymentType type;
    private boolean isDefault;
    private String presentation;
    private PrimaryUse primaryUse;
    private Object metadata;

    public String getId() {
        return id;
    }

    public PaymentType getType() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getPresentation() {
        return presentation;
    }

    public PrimaryUse getPrimaryUse() {
        return primaryUse;
    }

    public Object getMetadata() {
        return metadata;
    }



    /**
     * Most types return a fixed drawable URI. CREDIT_CARD detects the card type from the
     * presentation text and STRIPE_CREDIT_CARD turns it into a brand key before CardUtils picks
     * the icon, and a corporate account returns the "icon-url" string from its metadata, which is
     * "" when the key is missing or the metadata is not a JSON object.
     */
    public static String getIconUri(PaymentMethod paymentMethod) {
        switch (paymentMethod.type) {
            case CASH:
                return "drawable://2131231183";
            case PAYPAL:
                return "drawable://2131231344";
            case GOOGLE_PAY:
                return "drawable://2131231051";
            case CREDIT_CARD:
                return "drawable://" + CardUtils.getIconForCardType(CardUtils.detectCardType(paymentMethod.presentation));
            case STRIPE_CREDIT_CARD:
                return "drawable://" + CardUtils.getBrandIconRes(CardUtils.formatKey(paymentMethod.presentation));
            case CORPORATE_ACCOUNT:
                return paymentMethod.getMetadata() instanceof JSONObject ?
                        ((JSONObject)paymentMethod.getMetadata()).optString("icon-url") : "";
            case SAMSUNG_PAY:
                return "drawable://2131231156";
            case ANDROID_PAY:
                return "drawable://2131230899";
            case ZIPPAY:
                return "drawable://2131231173";
            default:
                return "drawable://2131231343";
        }
    }

    public PaymentMethod() {

    }

    public PaymentMethod setType(PaymentType type) {
        this.type = type;
        return this;
    }

    public PaymentMethod setPresentation(String presentation) {
        this.presentation = presentation;
        return this;
    }

    /**
     * Cash, corporate account, Samsung Pay, Google Pay and UNKNOWN return false.
     */
    public static boolean isCreditOrWallet(PaymentMethod paymentMethod) {
        switch (paymentMethod.type) {
            case PAYPAL:
            case CREDIT_CARD:
            case STRIPE_CREDIT_CARD:
            case ANDROID_PAY:
            case ZIPPAY:
                return true;
            default:
                return false;
        }

    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes means an instance of a subclass never equals a plain PaymentMethod.
        if (getClass() != obj.getClass())
            return false;
        PaymentMethod other = (PaymentMethod) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    /**
     * Returns null for every type except the two card types, which give their primary use in title
     * case, e.g. BUSINESS becomes "Business"; Locale.ENGLISH keeps the casing the same on any
     * device locale.
     */
    public static String getDisplayName(PaymentMethod method) {
        String type = null;
        switch (method.getType()) {
            case CREDIT_CARD:
            case STRIPE_CREDIT_CARD:
                type = method.getPrimaryUse().toString();
                if (type.length() != 0)
                    type = type.substring(0, 1).toUpperCase(Locale.ENGLISH)
                            + type.substring(1).toLowerCase(Locale.ENGLISH);
                break;
        }
        return type;
    }
}
