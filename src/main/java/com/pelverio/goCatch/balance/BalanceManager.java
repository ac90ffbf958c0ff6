/*
 * Keeps the ledger balance and the last redeemed voucher in one lazily created shared instance,
 * and passes API results on to registered listeners. Requests go out through its own ApiClient,
 * which reports back to onSuccess or onError tagged with the request type. onSuccess routes
 * balance responses to parseBalance and voucher responses to parseVoucher, and both parsers and
 * onError end in one of the three Listener callbacks. Creating the instance immediately requests
 * the balance, so a listener added right after getInstance can still receive that first result.
 */
package com.pelverio.goCatch.balance;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.voucher.model.Voucher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceManager implements ApiClient.ResponseListener {

    /**
     * Set inside the constructor rather than in getInstance, so the field already points at the
     * new object while the constructor's balance request is being sent. clearInstance only drops
     * this reference; the next getInstance builds a fresh manager with its own ApiClient and an
     * empty listener list.
     */
    private static BalanceManager instance;
    private List<Listener> listeners;
    private ApiClient requester;
    private int balance;
    private Voucher voucher;

    private BalanceManager(){
        instance = this;
        listeners = new ArrayList<>();
        requester = new ApiClient();
        requester.addListener(this);
        refreshBalance();
    }

    public static BalanceManager getInstance(){
        if(instance == null){
            new BalanceManager();
        }
        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }

    public void refreshBalance(){
        requester.getLedgerBalance();
    }

    /**
     * Clearing voucher first means that if the response fails to parse, voucher stays null rather
     * than holding the previous redemption.
     */
    public void redeemVoucher(String code){
            voucher = null;
            requester.redeemVoucher(code);
    }

    public void addListener(Listener listener){
        // Duplicates, judged by equals, are ignored, so a listener registered twice is still
        // called once per event.
        if(listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(Listener listener){
        listeners.remove(listener);
    }

    /**
     * Expects an integer balance key: {"balance": 1500} stores 1500 and calls
     * onBalanceChanged(1500). A missing or non-integer value is logged and reported with a fixed
     * message instead, and the previous balance is kept.
     */
    private void parseBalance(JSONObject response){
        try {
            balance = response.getInt("balance");
            notifyBalanceChanged(balance);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("getLedgerBalance error in response %s",e.getLocalizedMessage());
            notifyError("Failed to retrieve balance", ApiClient.RequestType.getLedgerBalanceRequest);
        }
    }

    /**
     * Reads credit, runningBalance and smoothOperator from the nested ledger object, and a missing
     * key at any level aborts before anything is stored. On success the stored balance becomes
     * runningBalance, but listeners hear of it only through onVoucherRedeemed, not
     * onBalanceChanged.
     */
    public void parseVoucher(JSONObject response){
        try {
            JSONObject ledger = response.getJSONObject("ledger");
            int credit = ledger.getInt("credit");
            int runningBalance = ledger.getInt("runningBalance");
            String smoothOperator = ledger.getString("smoothOperator");
            voucher = new Voucher(smoothOperator,credit,runningBalance);
            balance = runningBalance;
            notifyVoucherRedeemed(voucher);
        } catch (JSONException e) {
            AppLogger.getInstance().logErrorFormatted("redeemVoucher error in response %s",e.getLocalizedMessage());
            notifyError("Failed to redeem voucher", ApiClient.RequestType.redeemVoucherRequest);
        }
    }

    private void notifyBalanceChanged(int balance) {
        for(Listener l : listeners){
            l.onBalanceChanged(balance);
        }
    }

    public void notifyVoucherRedeemed(Voucher voucher){
        for(Listener l : listeners){
            l.onVoucherRedeemed(voucher);
        }
    }

    @Override
    public void onSuccess(ApiClient.RequestType requestType, JSONObject response) {
        switch(requestType){
            case getLedgerBalanceRequest:
                parseBalance(response); break;
            case redeemVoucherRequest:
                parseVoucher(response); break;
            default: assert(false);
        }
    }

    public void notifyError(String errorMessage, ApiClient.RequestType requestType) {
        for(Listener l : listeners){
            l.onRequestError(errorMessage,requestType);
        }
    }

    @Override
    public void onError(ApiClient.ErrorCode errorCode, String errorMessage, ApiClient.RequestType requestType) {
        // A generic failure is shown as the localized no-internet text for every request type,
        // replacing the server's message.
        if(ApiClient.ErrorCode.errorGenericFailure.equals(errorCode)) {
            errorMessage =  AppUtils.getContext().getString(R.string.error_no_internet);
            notifyError(errorMessage, requestType);
            return;
        }

        // Balance failures get a fixed message while voucher failures pass the server's message
        // through; any other request type notifies no listener.
        switch(requestType){
            case getLedgerBalanceRequest:
                notifyError("Failed to retrieve balance", ApiClient.RequestType.getLedgerBalanceRequest); break;
            case redeemVoucherRequest:
                notifyError(errorMessage, ApiClient.RequestType.redeemVoucherRequest); break;
        }
    }

    /**
     * Callbacks run synchronously inside the notify loops, in registration order.
     */
    public interface Listener {
        void onBalanceChanged(int updatedBalance);
        void onVoucherRedeemed(Voucher voucher);
        void onRequestError(String errorMessage, ApiClient.RequestType requestType);
    }
}
