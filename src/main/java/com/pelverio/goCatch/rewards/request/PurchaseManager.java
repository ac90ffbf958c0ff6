/*
 * Sends a retail purchase for an item id and sorts the server's reply into one of three listener
 * callbacks. onResponse ignores the request tag, since purchaseItem is the only request this
 * manager sends. On success it hands the body to parseResponse. The shared instance is created on
 * first use and keeps only the listener.
 */
package com.pelverio.goCatch.rewards.request;

import com.pelverio.goCatch.rewards.model.Balance;
import com.pelverio.goCatch.rewards.model.Failure;
import com.pelverio.goCatch.rewards.parsers.FailureParser;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager implements ApiRequester.ResponseCallback {
    private static PurchaseManager instance;

    public static PurchaseManager getInstance() {
        if(instance == null){
            instance = new PurchaseManager();
        }

        return instance;
    }

    public void purchaseItem(long id) {
        BaseRequest request = GoCatchApi.fetchRetailPurchase(id);
        request.setData(PurchaseRequest.purchaseItem);
        ApiRequester.getInstance().execute(request, this);
    }

    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        if (response.success) {
            String payload = new String(response.body);
            parseResponse(payload);
        }else{
            // An HTTP failure and an unparseable transaction result both end up as
            // onPurchaseFailed.
            if (listener != null) {
                listener.onPurchaseFailed();
            }
        }
    }

    private void parseResponse(String payload){
        try {
            JSONObject responseObj = new JSONObject(payload);

            // A body without a non-null transaction-result object produces no callback at all.
            if (!responseObj.isNull("transaction-result")) {
                Failure failure = FailureParser.parse(responseObj.optJSONObject("transaction-result"));
                // There are three outcomes. No parsed result means the purchase failed. A result
                // without an error carries only its balance. A result with an error is passed on
                // whole.
                if (failure != null) {
                    if (listener != null) {
                        if(failure.getError() == null){
                            listener.onTransactionError(failure.getBalance());
                        }else {
                            listener.onTransactionResult(failure);
                        }
                    }
                } else if (listener != null) {
                    listener.onPurchaseFailed();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the listener is not notified.
            AppLogger.getInstance().logError("Failed to deserialise error message");
        }
    }

    private PurchaseListener listener;

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    public void clearListener(){
        listener = null;
    }

    public enum PurchaseRequest {
        purchaseItem
    }

    public interface PurchaseListener {
        void onPurchaseFailed();
        void onTransactionError(Balance benefit);
        void onTransactionResult(Failure transactionResult);
    }
}
