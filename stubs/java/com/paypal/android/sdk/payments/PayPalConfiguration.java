/*
 * Only keeps and parcels the settings; apart from the client id, which the stubbed consent screen
 * reads through the package-private getter, no value changes behaviour here, whereas PayPal's SDK
 * applies them to its own screens.
 */
package com.paypal.android.sdk.payments;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for PayPal's SDK configuration (PayPal future payments are a billing service, not
 * served here): keeps the settings the app passes and travels as a Parcelable extra.
 */
public class PayPalConfiguration implements Parcelable {

    private String environment;
    private String clientId;
    private String merchantName;
    private Uri privacyPolicyUri;
    private Uri userAgreementUri;
    private boolean acceptCreditCards = true;
    private boolean rememberUser = true;
    private String defaultUserEmail;
    private String defaultUserPhone;

    public PayPalConfiguration() {
    }

    /** A metadata id for this device and app, the same on every call. */
    public static String getClientMetadataId(Context context) {
        // Built only from the package name as a name-based UUID, so every device running the same
        // app gets the same id, unlike PayPal's SDK, which gathers device data for it.
        return UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8)).toString();
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    String getClientId() {
        return clientId;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    public PayPalConfiguration merchantPrivacyPolicyUri(Uri uri) {
        this.privacyPolicyUri = uri;
        return this;
    }

    public PayPalConfiguration merchantUserAgreementUri(Uri uri) {
        this.userAgreementUri = uri;
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean accept) {
        this.acceptCreditCards = accept;
        return this;
    }

    public PayPalConfiguration rememberUser(boolean remember) {
        this.rememberUser = remember;
        return this;
    }

    public PayPalConfiguration defaultUserEmail(String email) {
        this.defaultUserEmail = email;
        return this;
    }

    public PayPalConfiguration defaultUserPhone(String phone) {
        this.defaultUserPhone = phone;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeString(clientId);
        dest.writeString(merchantName);
        dest.writeParcelable(privacyPolicyUri, flags);
        dest.writeParcelable(userAgreementUri, flags);
        dest.writeInt(acceptCreditCards ? 1 : 0);
        dest.writeInt(rememberUser ? 1 : 0);
        dest.writeString(defaultUserEmail);
        dest.writeString(defaultUserPhone);
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            PayPalConfiguration config = new PayPalConfiguration();
            config.environment = in.readString();
            config.clientId = in.readString();
            config.merchantName = in.readString();
            config.privacyPolicyUri = in.readParcelable(Uri.class.getClassLoader());
            config.userAgreementUri = in.readParcelable(Uri.class.getClassLoader());
            config.acceptCreditCards = in.readInt() == 1;
            config.rememberUser = in.readInt() == 1;
            config.defaultUserEmail = in.readString();
            config.defaultUserPhone = in.readString();
            return config;
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
