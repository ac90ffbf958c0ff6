/*
 * Builds a full-width dialog from a fixed frame: an icon, a progress wheel, a dismiss button and a
 * content layout given by the caller. The constructor stores its arguments, then init sets up the
 * window and finds the views. applySeverity picks the default icon and the button background for
 * the severity, and init then inflates the content. The dismiss button closes the dialog first,
 * then calls whatever listener is set at that moment.
 */
package com.pelverio.goCatch.segmented;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.StyleIds;

public class GenericDialog extends Dialog {
    private ProgressWheel progressWheel;
    private Button dismissButton;
    private ViewGroup contentContainer;
    private View contentView;
    private Severity severity;
    private ImageView imageView;
    private int iconRes, contentLayoutRes;
    private String buttonText;
    private View.OnClickListener buttonClickListener;

    public GenericDialog(Activity activity, Severity severity, int iconRes, int contentLayoutRes, String buttonText, android.view.View.OnClickListener buttonClickListener) {
        super(activity, defaultTheme());
        this.severity = severity;
        this.iconRes = iconRes;
        this.contentLayoutRes = contentLayoutRes;
        this.buttonText = buttonText;
        this.buttonClickListener = buttonClickListener;
        init();
    }


    private void init() {
        // The title feature must be requested before setContentView. Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.generic_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(true);

        imageView = (ImageView) findViewById(R.id.dialog_image);
        // An icon of 0 leaves the image empty here, so applySeverity can supply the default for
        // the severity.
        if (iconRes != 0) {
            imageView.setImageResource(iconRes);
        }
        progressWheel = (ProgressWheel) findViewById(R.id.dialog_progress);
        dismissButton = (Button) findViewById(R.id.dialog_button_dismiss);
        dismissButton.setText(buttonText);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The field is read at click time, so a listener given later through
                // setButtonClickListener replaces the one passed to the constructor.
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
            }
        });

        applySeverity();

        contentContainer = (ViewGroup) findViewById(R.id.dialog_content_container);
        // Inflated against the container for its layout params but not attached, then inserted at
        // index 0 so it comes before the container's other children.
        contentView = LayoutInflater.from(getContext()).inflate(contentLayoutRes, contentContainer, false);
        contentContainer.addView(contentView, 0);
    }

    private void applySeverity() {
        int resStyle = 0;
        int defDialogImgRes = 0;
        // With a null severity the icon and button keep whatever they already have. A low severity
        // takes the default branch, giving the white tick and the green button. Example: medium
        // with iconRes 0 gives the alert icon and the orange button style.
        if (severity != null) {
            switch (severity) {
            case medium:
                defDialogImgRes = R.drawable.advance_booking_alert;
                resStyle = R.style.OrangeRoundButton;
                break;
            case high:
                defDialogImgRes = R.drawable.advance_booking_error;
                resStyle = R.style.RedRoundButton;
                break;
            default:
                defDialogImgRes = R.drawable.advance_booking_tick_white;
                resStyle = R.style.GreenRoundButton;
                break;
            }
            int imageRes = iconRes == 0 ? defDialogImgRes : iconRes;
            imageView.setImageResource(imageRes);
            // Reads the button background from the chosen style through the app's styleable array.
            // The TypedArray is recycled as soon as the drawable has been read.
            TypedArray ta = getContext().obtainStyledAttributes(resStyle, StyleIds.PanelStyleables.GoCatchStyle);
            Drawable buttonDrawable = ta.getDrawable(1);
            ta.recycle();
            // setBackground exists only from API 16; older releases need the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                dismissButton.setBackground(buttonDrawable);
            } else {
                dismissButton.setBackgroundDrawable(buttonDrawable);
            }
        }
    }

    private static int defaultTheme() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return R.style.GoCatchDialogTheme;
        } else {
            return android.R.style.Theme_Dialog;
        }
    }

    /**
     * Does nothing below API 11, where View.setRotation is not available.
     */
    public void setImageRotation(float rot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageView.setRotation(rot);
        }
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        this.buttonClickListener = listener;
    }

    public static enum Severity {
        low, medium, high;

        /**
         * Matching ignores case, so "HIGH" and "High" both give high. Any other text, including
         * "low" and "", gives low. A null string throws NullPointerException at toLowerCase.
         */
        public static Severity parse(String str) {
            Severity result;
            String part = str.toLowerCase();
            switch (part) {
            case "medium":
                result = medium;
                break;
            case "high":
                result = high;
                break;
            default:
                result = low;
                break;
            }
            return result;
        }
    }
}
