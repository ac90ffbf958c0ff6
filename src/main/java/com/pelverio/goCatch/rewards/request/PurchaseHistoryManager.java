/*
 * Loads the coins purchase history and triggers receipt emails, reporting results to one
 * registered listener. Each public method tags its request so onResponse can tell a history load
 * from an email send. Any HTTP failure, from either request, arrives as onPurchaseHistoryFailed.
 * The shared instance is created on first use and holds only the listener.
 */
package com.pelverio.goCatch.rewards.request;

import com.pelverio.goCatch.rewards.model.Transaction;
import com.pelverio.goCatch.rewards.parsers.TransactionParser;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PurchaseHistoryManager implements ApiRequester.ResponseCallback {
    public enum PurchaseHistoryRequest {
        getPurchases,
        sendEmail
    }

    private static PurchaseHistoryManager instance;

    public static PurchaseHistoryManager getInstance() {
        if (instance == null) {
            instance = new PurchaseHistoryManager();
        }

        return instance;
    }

    private PurchaseHistoryListener listener;

    public void setListener(PurchaseHistoryListener listener) {
        this.listener = listener;
    }

    public void fetchPurchases(){
        BaseRequest request = GoCatchApi.fetchGoCoinsPurchaseHistory();
        request.setData(PurchaseHistoryRequest.getPurchases);
        ApiRequester.getInstance().execute(request,this);
    }

    /**
     * The response body is not read for this request. A successful status alone counts as the
     * email having been sent.
     */
    public void sendReceiptEmail(long id){
        BaseRequest request = GoCatchApi.fetchGoCoinsPurchase(id);
        request.setData(PurchaseHistoryRequest.sendEmail);
        ApiRequester.getInstance().execute(request,this);
    }

    public void clearListener(){
        this.listener = null;
    }

    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        // Reads the tag through getData. This is the same value the sending methods set.
        PurchaseHistoryRequest historyRequest = (PurchaseHistoryRequest) request.getData();

        if(response.success){
            String payload = new String(response.body);
            handleResponse(historyRequest,payload);
        }else{
            if(listener!=null){
                listener.onPurchaseHistoryFailed();
            }
        }
    }

    private void handleResponse(PurchaseHistoryRequest historyRequest,String payload){
        switch (historyRequest){
            case getPurchases:
                try {
                    // The list is parsed even when no listener is set, and the result is then
                    // discarded.
                    List<Transaction> transactions = TransactionParser.parseList(new JSONArray(payload));
                    if(listener !=null)
                        listener.onPurchasesLoaded(transactions);
                } catch (JSONException e) {
                    AppLogger.getInstance().logError("Could not deserialise response");
                }
                break;
            case sendEmail:
                if(listener != null)
                    listener.onEmailSent();
                break;
        }
    }

    public interface PurchaseHistoryListener {
        void onPurchaseHistoryFailed();

        void onPurchasesLoaded(List<Transaction> transactionList);

        void onEmailSent();
    }
}
