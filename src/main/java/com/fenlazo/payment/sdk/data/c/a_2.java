/*
 * Builds an EncryptValuesRequest with its method set to "eCrypt" and its items set to the given
 * list of name-value pairs.
 */
package com.fenlazo.payment.sdk.data.c;

import com.fenlazo.payment.sdk.data.beans.NVPair;
import com.fenlazo.payment.sdk.data.entities.EncryptValuesRequest;

import java.util.ArrayList;

public class a_2 {

	public static Boolean a = false;

	public a_2() {
	}

	public static EncryptValuesRequest a(
			ArrayList<NVPair> encryptValues) {

		EncryptValuesRequest request = new EncryptValuesRequest();
		request.setMethod("eCrypt");
		request.setItems(encryptValues);

		return request;
	}
}
