/*
 * Holds a banner's title, message and colour style and maps the style to a drawable icon and a
 * solid background colour. Both lookups switch on the four BannerStyle values and use the grey
 * resources in their default branch.
 */
package com.pelverio.goCatch.data;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;

public class MessageBanner {

    public MessageBanner(String message, String title, BannerStyle style) {
        this.message = message;
        this.title = title;
        this.style = style;
    }

    public enum BannerStyle {
        redMessage, greyMessage, greenMessage, blueMessage
    }

    private String message;
    private String title;
    private BannerStyle style;
    /**
     * Only written by setVisible; nothing in this class reads it.
     */
    private boolean visible;

    /**
     * Returns a drawable resource id, not a loaded image.
     */
    public int getIconRes() {
        int res;
        switch (this.style) {
            case redMessage:
                res = R.drawable.message_red;
                break;
            case greyMessage:
                res = R.drawable.message_grey;
                break;
            case greenMessage:
                res = R.drawable.message_green;
                break;
            case blueMessage:
                res = R.drawable.message_blue;
                break;
            default:
                res = R.drawable.message_grey;
                break;
        }
        return res;
    }

    /**
     * Unlike getIconRes, this resolves the colour resource to an ARGB value through the
     * application context from AppUtils.
     */
    public int getBackgroundColor() {
        int res;
        switch (this.style) {
            case redMessage:
                res = R.color.red_banner_solid;
                break;
            case greyMessage:
                res = R.color.grey_banner_solid;
                break;
            case greenMessage:
                res = R.color.green_banner_solid;
                break;
            case blueMessage:
                res = R.color.blue_banner_solid;
                break;
            default:
                res = R.color.grey_banner_solid;
                break;
        }
        return AppUtils.getContext().getResources().getColor(res);
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Both getters read style on every call, so they follow a style changed after construction.
     */
    public void setStyle(BannerStyle style) {
        this.style = style;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
