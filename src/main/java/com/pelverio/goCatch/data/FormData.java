/*
 * Collects string form fields by key and turns them into an OkHttp URL-encoded form body; adding
 * the same key twice keeps only the last value.
 */
package com.pelverio.goCatch.data;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class FormData {

    private Map<String,String> fields = new ArrayMap<String, String>();

    public void add(String key, String val) {
        fields.put(key,val);
    }

    public RequestBody build() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Fields are written in the map's own iteration order, which need not match the order add
        // was called in.
        for(String key:fields.keySet()){
            formBuilder.add(key,fields.get(key));
        }
        return formBuilder.build();
    }

    @Override
    public String toString(){
        return fields.toString();
    }

}
