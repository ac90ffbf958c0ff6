/*
 * Stand-in for Google Pay's result helper (Google Pay is a billing service, not served): hands a
 * finished payment task to the activity's onActivityResult, as the real helper does, with
 * RESULT_OK and the payment data, or RESULT_ERROR and the failure's status code.
 */
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private static final String EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    public static void resolveTask(final Task<PaymentData> task, final Activity activity, final int requestCode) {
        // The task is read when this runs, without waiting for completion as the real helper does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                int resultCode;
                if (task.isSuccessful()) {
                    data.putExtra(PaymentData.EXTRA, task.getResult().toJson());
                    resultCode = Activity.RESULT_OK;
                } else {
                    // Every failure, even a ResolvableApiException, comes back as RESULT_ERROR;
                    // the real helper first launches that exception's resolution.
                    Exception e = task.getException();
                    data.putExtra(EXTRA_STATUS, e instanceof ApiException ? ((ApiException) e).getStatusCode() : 8);
                    resultCode = RESULT_ERROR;
                }
                deliver(activity, requestCode, resultCode, data);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_STATUS) ? null : new Status(data.getIntExtra(EXTRA_STATUS, 8));
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, resultCode, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
