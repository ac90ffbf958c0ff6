package com.pelverio.goCatch.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.BitmapUtils;
import com.pelverio.goCatch.services.AppLogger;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

    public static Map<View, ImageLoadTask> viewTasks = Collections.synchronizedMap(new WeakHashMap<View, ImageLoadTask>());
    public static Map<Marker, ImageLoadTask> markerTasks = Collections.synchronizedMap(new WeakHashMap<Marker, ImageLoadTask>());

    public static void load(View view, String url) {
        // Cancelling the earlier load for the same view means its onPostExecute never runs, so an
        // older, slower image can't overwrite the newer one. A download already underway may still
        // store its result in the cache.
        if (viewTasks.containsKey(view))
            viewTasks.get(view).cancel(true);

        // A cleared soft reference also counts as a miss here, so the image is loaded again.
        if (DrawableCache.getDrawable(url) == null)
        {
            // The task is recorded before it executes, so a later call to load for this view can
            // find and cancel it.
            ImageLoadTask task = new ImageLoadTask(view, url);
            viewTasks.put(view, task);
            task.execute();
        }
        else
        {
            applyDrawable(view, url);
        }
    }

    /**
     * A TextView gets the image as its left compound drawable at intrinsic size. Other view types
     * are only logged, and nothing is applied when the cache has no entry, for example after a
     * failed download.
     */
    private static void applyDrawable(View view, String url) {
        Drawable d = DrawableCache.getDrawable(url);
        if (view != null && d != null) {
            if (view instanceof TextView)
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            else if (view instanceof CircleImageView)
                ((CircleImageView)view).setImageDrawable(d);
            else if (view instanceof ImageView)
                ((ImageView)view).setImageDrawable(d);
            else
                AppLogger.getInstance().logError("View type current unsupported");
        }
    }

    private static void applyMarkerIcon(Marker marker, String url) {
        Drawable d = DrawableCache.getDrawable(url);
        if (marker != null && d != null) {
            Bitmap b = BitmapUtils.drawableToBitmap(d);
            if (b != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(b));
            }
        }
    }

    private static class ImageLoadTask extends AsyncTask<Void,Void,Void> {
        private View view;
        private Marker marker;
        private String url;

        public ImageLoadTask(View view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (url.startsWith("http")) {
                downloadBitmap();
            } else if (url.startsWith("drawable")) {
                String resId = url.replace("drawable://", "");
                if (TextUtils.isDigitsOnly(resId)) {
                    // The cache key is the full URL, not the bare id, because applyDrawable looks
                    // the image up by that same string.
                    DrawableCache.putDrawable(url, AppUtils.getContext().getResources().getDrawable(Integer.parseInt(resId)));
                }
            } else {
                AppLogger.getInstance().logError("Could not load image; unrecognised type");
            }

            return null;
        }

        /**
         * Any failure is printed and nothing is cached, so onPostExecute leaves the view
         * unchanged. The stream is closed in finally whether or not decoding succeeds.
         */
        private void downloadBitmap() {
            InputStream in = null;
            try {
                URL imgUrl = new URL(url);
                in = imgUrl.openConnection().getInputStream();
                Bitmap b = BitmapFactory.decodeStream(in);
                Drawable d = new BitmapDrawable(AppUtils.getContext().getResources(), b);
                DrawableCache.putDrawable(url, d);
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (marker != null) {
                applyMarkerIcon(marker, url);
                markerTasks.remove(marker);
            }
            else {
                applyDrawable(view, url);
                viewTasks.remove(view);
            }
        }

        @Override
        protected void onCancelled() {
            // The identity check stops a replaced task from removing the newer task that load has
            // since put under the same view.
            super.onCancelled();
            if (marker != null) {
                if (markerTasks.get(marker) == this)
                    markerTasks.remove(marker);
            }
            else if (viewTasks.get(view) == this)
                viewTasks.remove(view);
        }

        @Override
        @TargetApi(11)
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if (marker != null) {
                if (markerTasks.get(marker) == this)
                    markerTasks.remove(marker);
            }
            else if (viewTasks.get(view) == this)
                viewTasks.remove(view);
        }
    }

}
