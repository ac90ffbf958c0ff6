/*
 * Merchant name, protocol, address display, card brands, holder name and recurring setters ignore
 * their argument and only return the builder; only merchant id, order number and sheet are kept.
 */
package com.samsung.android.sdk.samsungpay.v2.payment;

import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.util.List;

/**
 * Stand-in for the Samsung Pay SDK's payment request (billing service, not served): merchant,
 * order and the custom sheet with the amount.
 */
public class CustomSheetPaymentInfo {

    public enum PaymentProtocol {
        PROTOCOL_3DS
    }

    public enum AddressInPaymentSheet {
        DO_NOT_SHOW
    }

    private String merchantId;
    private String orderNumber;
    private CustomSheet customSheet;

    public CustomSheet getCustomSheet() {
        return customSheet;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public static class Builder {

        private final CustomSheetPaymentInfo info = new CustomSheetPaymentInfo();

        public Builder setMerchantId(String merchantId) {
            info.merchantId = merchantId;
            return this;
        }

        public Builder setMerchantName(String merchantName) {
            return this;
        }

        public Builder setPaymentProtocol(PaymentProtocol protocol) {
            return this;
        }

        public Builder setAddressInPaymentSheet(AddressInPaymentSheet address) {
            return this;
        }

        public Builder setAllowedCardBrands(List<SpaySdk.Brand> brands) {
            return this;
        }

        public Builder setCardHolderNameEnabled(boolean enabled) {
            return this;
        }

        public Builder setOrderNumber(String orderNumber) {
            info.orderNumber = orderNumber;
            return this;
        }

        public Builder setRecurringEnabled(boolean enabled) {
            return this;
        }

        public Builder setCustomSheet(CustomSheet customSheet) {
            info.customSheet = customSheet;
            return this;
        }

        /** Throws NullPointerException when the merchant id or the sheet is missing. */
        public CustomSheetPaymentInfo build() {
            if (info.merchantId == null || info.customSheet == null) {
                throw new NullPointerException("Mandatory fields are missing");
            }
            return info;
        }
    }
}
