/*
 * Lazily created holder for the system ConnectivityManager that reports whether the active network
 * is connected. The constructor takes its context from AppUtils, so that context must be available
 * before the first getInstance.
 */
package com.pelverio.goCatch.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelverio.goCatch.AppUtils;

public class NetworkStatus {

	private ConnectivityManager connectivityManager;
	private static NetworkStatus instance;
	
	public NetworkStatus() {
		connectivityManager = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static NetworkStatus getInstance() {
		if (instance == null) {
			instance = new NetworkStatus();
		}
		
		return instance;
	}
	
	/** Utility method for checking network connectivity. Returns true if there is network connectivity */
	public boolean isConnected() {
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Returns false when there is no active network or it is still connecting, and also
			// when the service lookup returned null.
			return (networkInfo != null && networkInfo.isConnected()) ? true : false;
		}
		else {
			return false;
		}
	}
}
