/*
 * An ImageView that acts as an HttpApiClient listener: it decodes the bytes of each response into
 * a bitmap, shows it, and then detaches itself from the caller. cancelLoad drops the loader and
 * the url, and finalize calls it. The last bitmap shown is kept so it can be re-encoded as PNG.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelverio.goCatch.data.HttpApiClient;

import java.io.ByteArrayOutputStream;

public class AsyncImageView extends ImageView implements HttpApiClient.ResponseListener {

    /**
     * Kept in step with the shown image by setImageBitmap, and read by getImagePNGRepresentation.
     */
    Bitmap bitmap;
    private String url;
    private HttpApiClient loader;

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AsyncImageView(Context context) {
        super(context);
    }

    @Override public void finalize() {
        cancelLoad();
    }

    public String getUrl() {
        return url;
    }

    public void cancelLoad() {
        if (loader != null) {
            loader.removeListener(this);
            loader = null;
        }
        url = null;
    }

    @Override public void onResponse(HttpApiClient caller, byte[] response, String contentType) {
        decodeAndShow(response);
        caller.removeListener(this);
    }

    /**
     * Returns true only when bytes arrive and BitmapFactory can decode them; null or undecodable
     * data leaves the current image in place.
     */
    private boolean decodeAndShow(byte[] response) {
        boolean decoded = false;
        Bitmap bm_photo = null;

        if (response != null) {
            bm_photo = BitmapFactory.decodeByteArray(response, 0, response.length);

            if (bm_photo != null) {
                bitmap = bm_photo;
                setImageBitmap(bm_photo);
                decoded = true;
            }
        }
        return decoded;
    }

    public byte[] getImagePNGRepresentation() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 has no effect for lossless PNG, and a null bitmap here throws.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;

    }

    @Override public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
    }
}
