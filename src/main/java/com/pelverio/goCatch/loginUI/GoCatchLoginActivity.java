package com.pelverio.goCatch.loginUI;

import android.support.v7.app.AppCompatActivity;

/**
 * AppCompat base of the log-in and sign-up screens. They run under the app theme, whose action
 * bar they style themselves.
 */
public class GoCatchLoginActivity extends AppCompatActivity {
}
