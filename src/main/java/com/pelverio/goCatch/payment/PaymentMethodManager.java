/*
 * Keeps the user's payment methods in memory, loads them from the server through ApiClient, and
 * passes server replies on to registered PaymentListeners. A lazily created singleton owns a
 * Stripe client, the ApiClient and a Handler bound to the creating thread's looper. Construction
 * sets up the card SDK and starts the first fetch. Every request goes out through the repository,
 * and replies come back through onSuccess and onError, which reparse the list, retry a failed
 * fetch, or notify listeners. Google Pay and Samsung Pay entries are held apart from the other
 * methods and merged back in by buildPaymentMethodList.
 */
package com.pelverio.goCatch.payment;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.fenlazo.payment.sdk.data.beans.NVPair;
import com.fenlazo.payment.sdk.data.entities.EncryptItemsResponse;
import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.CardUtils;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.payment.core.manager.PaymentManager;
import com.pelverio.goCatch.services.Analytics;
import com.pelverio.goCatch.services.AnalyticsEvent;
import com.pelverio.goCatch.services.AppLogger;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.paypal.android.sdk.payments.PayPalConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentMethodManager extends PaymentManager implements ApiClient.ResponseListener {

    /**
     * Callbacks for UI code. Every notification loops over the listeners list, so each registered
     * listener gets each event; onPaymentCompleted has an empty default so implementers may ignore
     * it.
     */
    public interface PaymentListener {

        void onRequestFailed(ApiClient.RequestType requestType, String message);

        void onMethodTypeAdded(PaymentMethod.PaymentType val);

        void onPaymentMethodsChanged();

        default void onPaymentCompleted() {
        }

        void onMethodsReady();

    }

    /**
     * Created lazily by getInstance and kept until destroy clears it.
     */
    private static PaymentMethodManager instance;
    /**
     * Built on first request and kept afterwards; destroy does not clear it.
     */
    private static PayPalConfiguration payPalConfig;

    private Stripe stripe;
    private ApiClient repository;
    private Handler handler = new Handler();
    private boolean methodsLoaded;
    /**
     * True while a refresh started by requestRefresh awaits its reply; only then does a successful
     * fetch call onMethodsReady, which clears it.
     */
    private boolean pendingRefresh;
    /**
     * Non-wallet methods from the last successful fetch, in server order; the list is replaced
     * whole by parsePaymentMethods rather than edited.
     */
    private List<PaymentMethod> paymentMethods = new ArrayList<>();
    /**
     * Wallet entries the server returned; buildPaymentMethodList prefers these over locally built
     * placeholders.
     */
    private List<PaymentMethod> walletMethods = new ArrayList<>();
    /**
     * Server default from the last fetch, or null. It is cleared after any add, so
     * getSelectedMethod falls back to the first loaded method until the next fetch.
     */
    private PaymentMethod selectedMethod;
    /**
     * Copy-on-write, so a listener may add or remove listeners while a notification loop is
     * iterating.
     */
    private List<PaymentListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Posted by onError after a failed fetch; destroy removes it so no retry runs after teardown.
     */
    private Runnable fetchRetry = new Runnable() {
        @Override
        public void run() {
            fetchPaymentMethods();
        }
    };

    /**
     * Registers itself with the new ApiClient before any request is made, so the initial fetch's
     * reply reaches onSuccess or onError.
     */
    private PaymentMethodManager() {
        this.repository = new ApiClient();
        repository.addListener(this);

        Context context = AppUtils.getContext();

        final String key = context.getString(AppEnvironment.isDevelopment()?
                R.string.stripe_key_dev:
                R.string.stripe_key_prod);
            stripe = new Stripe(context, key);


            // Both calls take the development or production resource value, chosen by the same
            // switch as the Stripe key.
            com.fenlazo.payment.sdk.b.a_2.b(AppEnvironment.isDevelopment() ?
                    context.getString(R.string.eway_dev_key) :
                    context.getString(R.string.eway_prod_key));
            com.fenlazo.payment.sdk.b.a_2.a(AppEnvironment.isDevelopment() ?
                    context.getString(R.string.eway_dev_url) :
                    context.getString(R.string.eway_prod_url));


        // Starts loading right away; the result arrives later through the listener callbacks.
        fetchPaymentMethods();
    }

    public static PaymentMethodManager getInstance() {
        if (instance == null) {
            instance = new PaymentMethodManager();
        }

        return instance;
    }

    /**
     * Stops a pending retry and cancels in-flight requests before dropping the singleton, so the
     * old instance posts no further work. The next getInstance builds a fresh one and fetches
     * again.
     */
    public static void destroy() {
        if (instance == null) return;

        instance.handler.removeCallbacks(instance.fetchRetry);
        instance.repository.cancelAll();
        instance = null;
    }

    /**
     * Filters server entries: types not listed here are dropped in parsePaymentMethods.
     * ANDROID_PAY, for example, is not listed, so such entries never reach either list.
     */
    private static boolean isSupportedMethod(PaymentMethod method) {
        boolean valid = false;

        switch (method.getType()) {
            case CREDIT_CARD:
            case STRIPE_CREDIT_CARD:
            case CORPORATE_ACCOUNT:
            case PAYPAL:
            case GOOGLE_PAY:
            case SAMSUNG_PAY:
            case CASH:
            case ZIPPAY:
                valid = true;
                break;
        }

        return valid;
    }

    public static PayPalConfiguration getPayPalConfig() {
        if (payPalConfig == null) {
            payPalConfig = createPayPalConfig();
        }
        return payPalConfig;
    }

    /**
     * Card entry inside the PayPal flow is turned off, and sandbox versus live follows the app
     * environment.
     */
    private static PayPalConfiguration createPayPalConfig() {
        return new PayPalConfiguration()
                .environment(getPayPalEnvironment())
                .clientId(getPayPalClientId())
                .merchantName("CabApp")
                .merchantPrivacyPolicyUri(Uri.parse("http://cabapp.example/inapp-privacy"))
                .merchantUserAgreementUri(Uri.parse("http://cabapp.example/inapp-terms-and-conditions"))
                .acceptCreditCards(false)
                .rememberUser(true)
                .defaultUserEmail("")
                .defaultUserPhone("");
    }

    private static boolean isDevelopment() {
        return AppEnvironment.isDevelopment();
    }

    private static String getPayPalEnvironment() {
        return isDevelopment() ? "sandbox" : "live";
    }

    private static String getPayPalClientId() {
        return isDevelopment() ?
                AppUtils.getContext().getString(R.string.paypal_clientid_dev) :
                AppUtils.getContext().getString(R.string.paypal_clientid_prod);
    }

    /**
     * Ignores duplicates, so a listener registered twice is still notified once per event.
     */
    public void addListener(PaymentListener callback) {
        if (listeners.contains(callback)) return;

        listeners.add(callback);
    }

    /**
     * Unregisters the listener; removing one that is not registered does nothing. removeListener
     * delegates here.
     */
    public void onMethodAdded(PaymentListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(PaymentListener listener) {
        onMethodAdded(listener);
    }

    public static void clearInstance() {
        destroy();
    }

    /**
     * A failed method fetch is retried after 2000 ms unless the error is errorAutoLogin, and
     * listeners are not told of it. Every other request type's failure goes to each listener's
     * onRequestFailed.
     */
    @Override
    public void onError(ApiClient.ErrorCode errorCode, String message, ApiClient.RequestType requestType) {
        switch (requestType) {
            case getUserPaymentMethods:
                if (!errorCode.equals(ApiClient.ErrorCode.errorAutoLogin)) {
                    handler.postDelayed(fetchRetry, 2000);
                }
                break;

            default:
                for (PaymentListener listener : listeners) {
                    listener.onRequestFailed(requestType, message);
                }
        }
    }

    /**
     * Routes each reply by request type. Adding a method clears the selection; setting primary,
     * removing or updating a token calls requestRefresh, which later reports onMethodsReady.
     */
    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject result) {
        switch (requestType) {
            case getUserPaymentMethods:
                parsePaymentMethods(result);

                // onMethodsReady fires only for refreshes this class asked for; the constructor's
                // fetch and retries produce only onPaymentMethodsChanged.
                methodsLoaded = true;
                if (pendingRefresh) {
                    notifyMethodsReady();
                }
                break;

            case addStripeCard:
                selectedMethod = null;
                handleMethodAdded(PaymentMethod.PaymentType.STRIPE_CREDIT_CARD);
                break;

            case addAndroidPay:
                selectedMethod = null;
                handleMethodAdded(PaymentMethod.PaymentType.ANDROID_PAY);
                break;

            case addPaypal:
                selectedMethod = null;
                handleMethodAdded(PaymentMethod.PaymentType.PAYPAL);
                break;

            case addEwayCard:
                selectedMethod = null;
                handleMethodAdded(PaymentMethod.PaymentType.CREDIT_CARD);
                break;

            case updatePaymentMethodToken:
            case setPrimaryPaymentMethod:
            case removePaymentMethod:
                requestRefresh();
                break;

            case paymentSuccessRequest:
            case processPayment:
                notifyPaymentSucceeded();
                break;

            // Cash and other off-app payments are only tracked; listeners get no callback.
            case paymentOtherRequest:
                Analytics.trackEvent(AnalyticsEvent.PaymentCash);
                Analytics.trackEvent(AnalyticsEvent.JobCompleted);
                break;
        }
    }

    private void handleMethodAdded(PaymentMethod.PaymentType val) {
        notifyMethodAdded(val);
    }

    private void notifyMethodAdded(PaymentMethod.PaymentType val) {
        for (PaymentListener listener: listeners) {
            listener.onMethodTypeAdded(val);
        }
    }

    /**
     * The flag is set before fetching so the later reply knows to notify. If a fetch is already
     * running, fetchPaymentMethods skips, and the running fetch's reply carries the notification.
     */
    private void requestRefresh() {
        pendingRefresh = true;
        fetchPaymentMethods();
    }

    /**
     * Clears the flag first, so a listener that starts another refresh sets it again.
     */
    private void notifyMethodsReady() {
        pendingRefresh = false;
        for (PaymentListener listener : listeners) {
            listener.onMethodsReady();
        }
    }

    private void notifyEwayCardFailed() {
        for (PaymentListener listener : listeners) {
            listener.onRequestFailed(ApiClient.RequestType.addEwayCard, "There was a problem adding your card. Please try again later.");
        }
    }

    private void notifyPaymentSucceeded() {
        Analytics.trackEvent(AnalyticsEvent.PaymentInapp);
        Analytics.trackEvent(AnalyticsEvent.JobCompleted);

        for (PaymentListener listener : listeners) {
            listener.onPaymentCompleted();
        }
    }

    /**
     * A missing paymentMethods array leaves all state untouched and notifies no one. Otherwise
     * both lists and the selection are rebuilt from scratch. Unsupported types and entries that
     * fail to parse are skipped, and if several entries are marked default the last one wins,
     * wallet entries included. Example: [CREDIT_CARD default, GOOGLE_PAY, CASH] gives
     * paymentMethods [CREDIT_CARD, CASH], walletMethods [GOOGLE_PAY] and selection CREDIT_CARD.
     * With no default, the selection is null.
     */
    private void parsePaymentMethods(JSONObject result) {
        JSONArray paymentMethods = result.optJSONArray("paymentMethods");

        if (paymentMethods != null) {
            walletMethods = new ArrayList<>();
            List<PaymentMethod> loadedMethods = new ArrayList<>();
            PaymentMethod paymentMethod = null;

            for (int i = 0; i < paymentMethods.length(); ++i) {
                try {
                    PaymentMethod item = new PaymentMethod(paymentMethods.getJSONObject(i));

                    if (isSupportedMethod(item)) {
                        if (item.isDefault()) {
                            paymentMethod = item;
                        }
                        if (isWalletType(item.getType())){
                            walletMethods.add(item);
                        } else {
                            loadedMethods.add(item);
                        }
                    }
                } catch (JSONException jsonException) {
                    AppLogger.getInstance().logError("Could not parse PaymentMethod object at index " + i + " - " + jsonException.getLocalizedMessage());
                }
            }

            this.selectedMethod = paymentMethod;
            this.paymentMethods = loadedMethods;

            // After loop finish, notify method update
            for (PaymentListener listener : listeners) {
                listener.onPaymentMethodsChanged();
            }
        }
    }

    public boolean isWalletType(PaymentMethod.PaymentType paymentType) {
        return PaymentMethod.PaymentType.GOOGLE_PAY.equals(paymentType)
                || PaymentMethod.PaymentType.SAMSUNG_PAY.equals(paymentType);
    }

    public boolean isWalletSelected() {
        return isWalletType(getSelectedMethod().getType());
    }

    /**
     * Picks the first non-wallet method when nothing is selected, and stores it. Returns null only
     * when there is no selection and the list is empty.
     */
    public PaymentMethod getSelectedMethod() {
        if (selectedMethod == null && !paymentMethods.isEmpty()) {
            selectedMethod = paymentMethods.get(0);
        }
        return selectedMethod;
    }

    public void addPaypal(String token, String paymentCorrelationId) {
        repository.addPaypal(token, paymentCorrelationId);
    }

    public void addPaymentMethod(String tokenId, String label, PaymentMethod.PrimaryUse primaryUse) {
        repository.addStripeCard(tokenId, label, primaryUse);
    }

    /**
     * Splits the holder name at the first run of whitespace: "Jo Ann Smith" gives first name "Jo"
     * and last name "Ann Smith", and a single word gives an empty last name. When called from
     * encryptAndAddEwayCard, the number and code are the SDK's returned values.
     */
    public void addCard(String cardNumber, String cardHolderName, String expMonth, String expYear, String label, String securityCode, PaymentMethod.PrimaryUse primaryUse) {
        String[] names = cardHolderName.trim().split("\\s+", 2);
        repository.addEwayCard(cardNumber, names[0], names.length > 1 ? names[1] : "", expMonth, expYear, securityCode, primaryUse);
    }

    /**
     * The server is asked to store the card only after Stripe returns a token, so the repository
     * receives the token id rather than the card number. Token failures are reported as
     * stripeCreateTokenRequest; a stored card is later reported through onSuccess's addStripeCard
     * case.
     */
    public void createStripeToken(String number, String cardHolderName, int expMonth, int expYear, String securityCode, final PaymentMethod.PrimaryUse primaryUse) {
        Card card = new Card(number, expMonth, expYear, securityCode);
        card.setName(cardHolderName);

        stripe.createToken(card, new TokenCallback() {
            @Override
            public void onError(Exception error) {
                for (PaymentListener listener : listeners) {
                    listener.onRequestFailed(ApiClient.RequestType.stripeCreateTokenRequest, error.getLocalizedMessage());
                }
            }

            @Override
            public void onSuccess(Token token) {
                String label = CardUtils.getCardLabel(token);
                addPaymentMethod(token.getId(), label, primaryUse);
            }
        });
    }

    /**
     * Sends the card number and security code to the SDK as name-value pairs, then passes the
     * returned values in the same order to addCard: index 0 as the number and index 1 as the code.
     * Empty items, an unsuccessful or bodiless response, a transport failure, or an IOException
     * from building the call all end in notifyEwayCardFailed.
     */
    public void encryptAndAddEwayCard(String cardNumber, final String cardHolderName,
                                      final String expMonth, final String expYear, final String label,
                                      String securityCode, final PaymentMethod.PrimaryUse primaryUse) {
        ArrayList<NVPair> cvnList = new ArrayList<>();
        cvnList.add(new NVPair("cardNumber", cardNumber));
        cvnList.add(new NVPair("cvn", securityCode));
        try {
            com.fenlazo.payment.sdk.b.a_2.a(cvnList).enqueue(new Callback<EncryptItemsResponse>() {
                @Override
                public void onResponse(Call<EncryptItemsResponse> call, Response<EncryptItemsResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {

                        List<NVPair> encryptItems = response.body().getItems();
                        if (response.body().getItems() == null || response.body().getItems().isEmpty()) {
                            notifyEwayCardFailed();
                        } else {
                            addCard(encryptItems.get(0).getValue(), cardHolderName, expMonth, expYear, label, encryptItems.get(1).getValue(), primaryUse);
                        }
                    } else {
                        notifyEwayCardFailed();
                    }
                }

                @Override
                public void onFailure(Call<EncryptItemsResponse> call, Throwable t) {
                    notifyEwayCardFailed();
                }
            });
        } catch (IOException e) {
            AppLogger.getInstance().logError("Error encrypting values");
            notifyEwayCardFailed();
        }

    }

    public void deletePaymentMethod(PaymentMethod paymentMethod) {
        removePaymentMethod(paymentMethod);
    }

    /**
     * If the removed method is the default, the first other non-wallet method is promoted through
     * setSelectedMethod, which also sends setPrimaryPaymentMethod; then the delete is sent. Both
     * replies trigger refreshes. With no other method, only the delete is sent.
     */
    public void removePaymentMethod(PaymentMethod paymentMethod) {
        if (paymentMethod.isDefault()) {
            for (PaymentMethod item : paymentMethods) {
                if (!item.equals(paymentMethod)) {
                    setSelectedMethod(item);
                    break;
                }
            }
        }
        repository.removePaymentMethod(paymentMethod.getId());
    }

    /**
     * Listeners get onMethodsReady at once, before the server confirms. Passing null clears the
     * selection with no notification and no request.
     */
    public void setSelectedMethod(PaymentMethod paymentMethod) {
        this.selectedMethod = paymentMethod;
        if (this.selectedMethod != null) {
            for (PaymentListener listener : listeners) {
                listener.onMethodsReady();
            }
            // A device wallet the server does not hold has no id: it is chosen on this device only.
            if (paymentMethod.getId() != null) {
                repository.setPrimaryPaymentMethod(paymentMethod.getId());
            }
        }
    }

    /**
     * Types outside this list, such as CASH, are reported to listeners as processPayment failures
     * instead of calling the server. Supported types send the selected method's id.
     */
    public void processPayment(String paymentAmount, String orderNumber, boolean isEstimated) {
        assert selectedMethod != null;

        switch (selectedMethod.getType()) {
            case CREDIT_CARD:
            case STRIPE_CREDIT_CARD:
            case CORPORATE_ACCOUNT:
            case PAYPAL:
            case GOOGLE_PAY:
            case SAMSUNG_PAY:
            case ZIPPAY:
                repository.processPayment(selectedMethod.getId(), orderNumber, paymentAmount, isEstimated);
                break;

            default:
                AppLogger.getInstance().logError("Payment method not supported - " + selectedMethod.getType().toString());
                for (PaymentListener listener : listeners) {
                    listener.onRequestFailed(ApiClient.RequestType.processPayment, AppUtils.getContext().getString(R.string.payment_method_unsupported));
                }
        }
    }

    /**
     * Orders the picker list. A selected wallet method the device offers comes first. Then comes
     * one entry per remaining device wallet: the server's entry if it has one, else a locally
     * built placeholder. The server's other methods follow. The argument list is edited in place,
     * because entries of the selected wallet type are removed from it. Example: selected
     * GOOGLE_PAY, device offers [GOOGLE_PAY, SAMSUNG_PAY], and the server has no Samsung entry;
     * the result is [selected, new Samsung Pay placeholder, then paymentMethods].
     */
    public List<PaymentMethod> buildPaymentMethodList(List<PaymentMethod> googleMethods) {
        List<PaymentMethod> result = new ArrayList<>();

        if (selectedMethod != null && isWalletType(selectedMethod.getType())
                && findMethodByType(selectedMethod.getType(), googleMethods) != null) {
            result.add(selectedMethod);
            removeMethodsOfType(selectedMethod.getType(), googleMethods);
        }

        for (PaymentMethod googleMethod : googleMethods) {
            PaymentMethod method = findMethodByType(googleMethod.getType(), walletMethods);
            if (method == null) {
                method = createWalletMethod(googleMethod.getType());
            }
            result.add(method);
        }

        result.addAll(paymentMethods);
        return result;
    }

    /**
     * Placeholders get only a type and label here, no id, which lets setSelectedMethod keep the
     * choice on this device. Any other type returns a blank method.
     */
    private PaymentMethod createWalletMethod(PaymentMethod.PaymentType type) {
        PaymentMethod walletMethod = new PaymentMethod();
        switch (type) {
            case GOOGLE_PAY:
                return walletMethod
                        .setPresentation("Google Pay")
                        .setType(PaymentMethod.PaymentType.GOOGLE_PAY);

            case SAMSUNG_PAY:
                return walletMethod
                        .setType(PaymentMethod.PaymentType.SAMSUNG_PAY)
                        .setPresentation("Samsung Pay");
        }
        return walletMethod;
    }

    /**
     * Returns the first entry of the given type, or null.
     */
    private PaymentMethod findMethodByType(PaymentMethod.PaymentType type, List<PaymentMethod> googleMethods) {
        for (PaymentMethod googleMethod: googleMethods) {
            if (type.equals(googleMethod.getType())) return googleMethod;
        }
        return null;
    }

    /**
     * Removes through the iterator, so entries can be dropped during the walk; the caller's list
     * must support removal.
     */
    private void removeMethodsOfType(PaymentMethod.PaymentType removeType, List<PaymentMethod> googleMethods) {
        Iterator<PaymentMethod> iterator = googleMethods.iterator();
        while (iterator.hasNext()) {
            PaymentMethod currentType = iterator.next();
            if (removeType.equals(currentType.getType())) {
                iterator.remove();
            }
        }
    }

    /**
     * While a getUserPaymentMethods request is counted as in flight, further calls do nothing,
     * including the retry and requestRefresh.
     */
    public void fetchPaymentMethods() {
        if (repository.countRequests(ApiClient.RequestType.getUserPaymentMethods) > 0) return;

        repository.getUserPaymentMethods();
    }

    /**
     * True only for exactly one non-wallet method that is cash; wallet methods are not counted.
     */
    public boolean hasOnlyCashMethod() {
        return paymentMethods.size() == 1 && PaymentMethod.PaymentType.CASH.equals(paymentMethods.get(0).getType());
    }

    /**
     * Wallet methods are not counted.
     */
    public boolean hasNoMethods() {
        return paymentMethods.isEmpty();
    }
}
