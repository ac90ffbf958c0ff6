package com.pelverio.goCatch.payment.core.manager;

import com.pelverio.goCatch.payment.PaymentMethodManager;

/**
 * The payment-method store under the name some screens use; the store itself is
 * {@link PaymentMethodManager}, which extends this.
 */
public abstract class PaymentManager {

    public interface PaymentListener extends PaymentMethodManager.PaymentListener {
    }

    public static PaymentMethodManager getInstance() {
        return PaymentMethodManager.getInstance();
    }

    public abstract void addListener(PaymentMethodManager.PaymentListener callback);

    public abstract void onMethodAdded(PaymentMethodManager.PaymentListener listener);
}
