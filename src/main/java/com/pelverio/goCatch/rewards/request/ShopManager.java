/*
 * Fetches the list of shop items, caches it and hands it to one registered listener. fetchShopList
 * sends a tagged request through the shared ApiRequester. onResponse parses the body, stores the
 * list in shopItems and notifies the listener. hasShopItems reports whether a list has been
 * cached, and reset clears both the cache and the listener.
 */
package com.pelverio.goCatch.rewards.request;

import com.pelverio.goCatch.rewards.model.ShopItem;
import com.pelverio.goCatch.rewards.parsers.BenefitParser;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.http.ApiRequester;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopManager implements ApiRequester.ResponseCallback {
    public enum ShopRequest {
        getShopList
    }

    public static ShopManager instance;

    public static ShopManager getInstance() {
        if (instance == null)
            instance = new ShopManager();

        return instance;
    }

    private ShopListener listener;
    private List<ShopItem> shopItems;

    public void setListener(ShopListener listener) {
        this.listener = listener;
    }

    public void fetchShopList(){
        BaseRequest request = GoCatchApi.fetchRetailMembership();
        request.setData(ShopRequest.getShopList);
        ApiRequester.getInstance().execute(request, this);
    }

    /**
     * True after any successful parse, even of an empty list, until reset is called.
     */
    public boolean hasShopItems(){
        return shopItems != null;
    }

    @Override
    public void onResponse(BaseRequest request, HttpResponse response) {
        if (response.success) {
            String payload = new String(response.body);

            // The cache is filled only when a listener is set. A response that arrives with none
            // leaves shopItems unchanged.
            if (listener!=null) {
                try {
                    shopItems = BenefitParser.parseList(new JSONArray(payload));
                    listener.onShopItemsLoaded(shopItems);
                } catch (JSONException e1) {
                    // On a parse failure the earlier cached list stays, and the listener gets no
                    // callback.
                    AppLogger.getInstance().logError("Problem deserialising shop Items");
                }
            }
        } else {
            if (listener != null) {
                listener.onShopError();
            }
        }
    }

    public void reset(){
        shopItems = null;
        listener = null;
    }

    public void clearListener(){
        listener = null;
    }

    public interface ShopListener {
        void onShopItemsLoaded(List<ShopItem> shopItems);

        void onShopError();
    }
}
