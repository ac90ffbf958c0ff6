package com.pelverio.goCatch.whatsnew.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;

/**
 * Shows what is new in the app. Done marks it seen for the signed-in account (the flag the log-in
 * and sign-up screens read) and goes home, or only closes when opened from home
 * ("shouldFinishActivity").
 */
public class WhatsNewActivity extends GoCatchFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new_activity);
        setActionBarTitle(getString(R.string.whats_new_title));
        findViewById(R.id.whats_new_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getSharedPreferences(getString(R.string.shared_preferences_identifier), MODE_PRIVATE).edit()
                .putBoolean(getString(R.string.shared_preferences_whats_new_boolean, Settings.getInstance().accountId()), true)
                .apply();
        if (!getIntent().getBooleanExtra("shouldFinishActivity", false)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
