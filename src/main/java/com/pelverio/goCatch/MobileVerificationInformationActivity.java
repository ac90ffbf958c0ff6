/*
 * Explains that verification is required and collects a number. On OK it starts
 * MobileVerificationActivity as cancelable, with that number and request code 8173. Whatever
 * result that activity returns, including a cancel, is passed on unchanged to this screen's caller
 * as it finishes.
 */
package com.pelverio.goCatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelverio.goCatch.segmented.ThemedMobileEditCell;

public class MobileVerificationInformationActivity extends com.pelverio.goCatch.GoCatchFragmentActivity implements View.OnClickListener{
	private ThemedMobileEditCell mobileCell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.mobile_verification_required_info);
		
		findViewById(R.id.ok_button).setOnClickListener(this);
		mobileCell = (ThemedMobileEditCell)findViewById(R.id.mobile_cell);
		// Starts with an empty number for the user to enter.
		mobileCell.setPhoneNumber(null);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ok_button:
				Intent verificationIntent = new Intent(MobileVerificationInformationActivity.this, com.pelverio.goCatch.MobileVerificationActivity.class);
				verificationIntent.putExtra("mobile", mobileCell.getInternationalFormat());
				verificationIntent.putExtra("cancelable", true);
				startActivityForResult(verificationIntent, 8173);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
			case 8173:
				// Forwarding resultCode lets the caller see RESULT_OK after verification or
				// RESULT_CANCELED after the user backs out.
				setResult(resultCode);
				finish();
		}
	}
}
