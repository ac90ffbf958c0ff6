/*
 * Sends membership API requests and turns their responses into callbacks on one registered
 * listener. Each public fetch or change method builds a request, tags it with a MembershipRequest
 * value and hands it to the shared ApiRequester with this object as the callback. onResponse reads
 * that tag back to decide how to handle the body. The manager is a lazily created shared instance,
 * and its listener field is the only state shared across requests, so whichever listener is set
 * when a response arrives receives it. Every listener callback is skipped while no listener is
 * set.
 */
package com.pelverio.goCatch.rewards.request;

import com.pelverio.goCatch.rewards.model.Account;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.rewards.parsers.AccountParser;
import com.pelverio.goCatch.rewards.parsers.MembershipParser;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.types.MembershipLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipManager implements ApiRequester.ResponseCallback {
    /**
     * List of all possible requests
     */
    public enum MembershipRequest {
        getUserMembershipDetails,
        getMembershipTypes,
        signUpForMembership,
        reactivateMembership,
        cancelMembership
    }

    private static MembershipManager instance;

    /**
     * Created on the first call. After releaseInstance, the next call builds a fresh manager with
     * no listener.
     */
    public static MembershipManager getInstance() {
        if (instance == null)
            instance = new MembershipManager();

        return instance;
    }

    /**
     * Drops only the shared reference. Requests already sent still call back into the old
     * instance, which keeps its listener.
     */
    public static void releaseInstance() {
        if(instance == null)
            return;

        instance = null;
    }

    private MembershipListener listener;

    public void setListener(MembershipListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void fetchMembershipDetails() {
        BaseRequest request = GoCatchApi.fetchMembershipDetails();
        // onResponse reads this tag back to pick the handler, so each sending method must set its
        // own matching value.
        request.setData(MembershipRequest.getUserMembershipDetails);
        ApiRequester.getInstance().execute(request, this);
    }

    public void fetchMembershipTypes() {
        BaseRequest request = GoCatchApi.fetchMembership();
        request.setData(MembershipRequest.getMembershipTypes);
        ApiRequester.getInstance().execute(request, this);
    }

    public void signUpForMembership(MembershipLevel membershipId) {
        BaseRequest request = GoCatchApi.joinMembership(membershipId);
        request.setData(MembershipRequest.signUpForMembership);
        ApiRequester.getInstance().execute(request, this);
    }

    public void reactivateMembership(MembershipLevel membershipId) {
        BaseRequest request = GoCatchApi.updateMembership(membershipId);
        request.setData(MembershipRequest.reactivateMembership);
        ApiRequester.getInstance().execute(request, this);
    }

    public void cancelMembership(MembershipLevel membershipId) {
        BaseRequest request = GoCatchApi.cancelMembership(membershipId);
        request.setData(MembershipRequest.cancelMembership);
        ApiRequester.getInstance().execute(request, this);
    }

    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        MembershipRequest requestType = (MembershipRequest) request.data;

        if (response.success) {
            String payload = new String(response.body);
            handleResponse(requestType, payload);
        } else {
            // The failure is logged only when a listener is present. The listener gets a fixed
            // message rather than the status code.
            if (listener != null) {
                AppLogger.getInstance().logError("There was an error with error code " + response.statusCode);
                listener.onError("Something went wrong. Please try again later.");
            }
        }
    }

    /**
     * Detail and type responses are parsed. Sign-up, cancel and reactivate ignore the body and
     * only report completion with their own request type.
     */
    private void handleResponse(MembershipRequest request, String payload){
        switch (request) {
            case getUserMembershipDetails:
                parseMembershipDetails(payload);
                break;
            case getMembershipTypes:
                parseMembershipTypes(payload);
                break;
            case signUpForMembership:
                notifySignUpSuccess();
                break;
            case cancelMembership:
                if (listener != null) {
                    listener.onRequestCompleted(MembershipRequest.cancelMembership);
                }
                break;
            case reactivateMembership:
                if (listener != null) {
                    listener.onRequestCompleted(MembershipRequest.reactivateMembership);
                }
                break;
        }
    }

    private void parseMembershipDetails(String payload) {
        JSONObject response;
        try {
            response = new JSONObject(payload);
            Account account = AccountParser.parse(response);
            // A null parse result produces no callback, so the listener hears nothing for this
            // request.
            if (listener != null && account != null) {
                listener.onMembershipDetails(account);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged only, and the listener is not told.
            AppLogger.getInstance().logError("Problem deserialising for request getMembershipDetails");
        }
    }

    private void parseMembershipTypes(String payload) {
        JSONArray membershipList;
        try {
            membershipList = new JSONArray(payload);

            // An empty array produces no onMembershipTypes call at all, rather than an empty list.
            if (membershipList.length() > 0) {
                List<Membership> memberships = new ArrayList<>();

                // Entries whose membership key is missing or JSON null are skipped, so the list
                // may be shorter than the array.
                for (int i = 0; i < membershipList.length(); i++)
                    if (!membershipList.optJSONObject(i).isNull("membership")) {
                        Membership membership = MembershipParser.parse(membershipList.optJSONObject(i).optJSONObject("membership"));
                        memberships.add(membership);
                    }

                if (listener != null)
                    listener.onMembershipTypes(memberships);
            }
        } catch (JSONException e) {
            //unable to deserialise
            AppLogger.getInstance().logError("Problem deserialising data for get membership types request");
        }
    }

    private void notifySignUpSuccess(){
        if(listener != null) {
            listener.onRequestCompleted(MembershipRequest.signUpForMembership);
        }
    }

    /**
     * onRequestCompleted receives the request type, so one listener can tell sign-up, cancel and
     * reactivate apart.
     */
    public interface MembershipListener {
        void onRequestCompleted(MembershipRequest type);

        void onMembershipDetails(Account membership);

        void onError(String error);

        void onMembershipTypes(List<Membership> membershipList);
    }

}
