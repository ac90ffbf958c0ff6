/*
 * Hosts the developer options screen by inflating the activity layout and placing a
 * DevOptionsFragment into its dev_options_frame container.
 */
package com.pelverio.goCatch.devUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelverio.goCatch.GoCatchFragmentActivity;
import com.pelverio.goCatch.R;

public class DevActivity extends GoCatchFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_activity);
        showFragment(new DevOptionsFragment());
    }

    private void showFragment(final Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses replace rather than add, so any fragment already in the frame is swapped out
        // instead of stacked beneath it.
        ft.replace(R.id.dev_options_frame, fragment);
        ft.commit();
    }
}
