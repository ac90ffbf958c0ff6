/*
 * Fetches a user's points and coins history and passes the parsed entries to one registered
 * listener. fetchPointsHistory and fetchCoinsHistory tag their requests so that onResponse, called
 * back by the shared ApiRequester, can route the body to the matching parser. Points entries are
 * built as LongEntry through parseLong, and coins entries as DoubleEntry through parseDouble. The
 * lazily created shared instance keeps only the listener between calls.
 */
package com.pelverio.goCatch.rewards.request;

import com.pelverio.goCatch.rewards.model.DoubleEntry;
import com.pelverio.goCatch.rewards.model.LongEntry;
import com.pelverio.goCatch.rewards.parsers.PointsParser;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PointsHistoryManager implements ApiRequester.ResponseCallback {
    public enum PointsHistoryRequest {
        getPointsHistory,
        getCoinsHistory
    }

    private static PointsHistoryManager instance;

    public static PointsHistoryManager getInstance(){
        if (instance == null) {
            instance = new PointsHistoryManager();
        }

        return instance;
    }

    public void fetchPointsHistory(){
        BaseRequest request = GoCatchApi.fetchGoPointsHistory();
        request.setData(PointsHistoryRequest.getPointsHistory);
        ApiRequester.getInstance().execute(request, this);
    }

    public void fetchCoinsHistory() {
        BaseRequest request = GoCatchApi.fetchGoCoinsHistory();
        request.setData(PointsHistoryRequest.getCoinsHistory);
        ApiRequester.getInstance().execute(request, this);
    }

    /**
     * Shared by every request, so each response goes to whichever listener is set when it arrives.
     */
    private PointsHistoryListener listener;

    public void setListener(PointsHistoryListener listener) {
        this.listener = listener;
    }

    public void clearListener(){
        listener = null;
    }

    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        // The tag set by the fetch method decides which kind of entry list is built.
        PointsHistoryRequest requestType = (PointsHistoryRequest) request.data;
        if (response.success) {
           String payload = new String(response.body);
            handleResponse(requestType,payload);
        } else {
            if (listener != null) {
                // The raw error body is passed on as the message, so the listener may receive
                // server text or an empty string; without a body, the exception's message.
                listener.onError(response.body != null ? new String(response.body) : response.error.getMessage());
            }
        }
    }

    private void handleResponse(PointsHistoryRequest requestType,String payload){
        JSONArray pointsList;

        switch (requestType) {
            case getCoinsHistory:
                try {
                    // Parsing runs only when a listener is set, so with none the body is never
                    // read.
                    if (listener != null) {
                        List<DoubleEntry> entries = new ArrayList<>();
                        pointsList = new JSONArray(payload);
                        // Each array element becomes one entry, in order. An empty array still
                        // yields an empty list, and that list is delivered.
                        for (int i = 0; i < pointsList.length(); i++)
                            entries.add(PointsParser.parseDouble(pointsList.optJSONObject(i)));

                        listener.onCoinsHistoryLoaded(entries);
                    }
                } catch (JSONException e1) {
                    // malformed payload is reported to the listener
                    if (listener != null) {
                        listener.onError(e1.getMessage());
                    }
                }
                break;
            // Same flow as the coins case, but entries are built with parseLong into LongEntry.
            case getPointsHistory:
                try {
                    if (listener != null) {
                        List<LongEntry> entries = new ArrayList<>();
                        pointsList = new JSONArray(payload);
                        for (int i = 0; i < pointsList.length(); i++)
                            entries.add(PointsParser.parseLong(pointsList.optJSONObject(i)));

                        listener.onPointsHistoryLoaded(entries);
                    }
                } catch (JSONException e1) {
                    // malformed payload is reported to the listener
                    if (listener != null) {
                        listener.onError(e1.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * onError receives server text, an exception message or a JSON parse message, depending on
     * where the request failed.
     */
    public interface PointsHistoryListener {
        void onPointsHistoryLoaded(List<LongEntry> pointsHistory);
        void onError(String error);
        void onCoinsHistoryLoaded(List<DoubleEntry> coinHistory);
    }
}
