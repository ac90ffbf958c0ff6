/*
 * Shows a single-value input dialog with an icon and title, using either a free-text field whose
 * right-hand drawable clears it or a spinner of preset items. The constructor builds all views at
 * once. The Save button dismisses the dialog and hands the value to the listener set through
 * setOnSaveListener, which must be set before Save is pressed.
 */
package com.pelverio.goCatch.airport.pickup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.util.DrawableRightTouchListener;

/**
 * A plain Dialog whose contents are fixed when it is constructed.
 */
public class JobInputDialog extends Dialog {

    private ImageView dialogImage;
    private TextView titleText;
    private EditText inputText;
    private Spinner inputSpinner;
    private Button saveButton;

    private Activity ownerActivity;
    /**
     * Chooses between spinner and text field. setupViews reads it, so it has to be set before
     * setupViews runs.
     */
    private boolean useSpinner = false;

    private int iconResId;
    private String title;
    private String hint;

    private String initialValue;
    private String[] spinnerItems;

    private OnSaveListener saveListener;

    public interface OnSaveListener {
        void onSave(String newValue);
    }

    /**
     * The fields are stored before setupViews because setupViews reads them to fill the views.
     */
    public JobInputDialog(Activity activity, int iconResId, String title, String hint, String initialValue) {
        super(activity);
        this.ownerActivity = activity;
        this.iconResId = iconResId;
        this.title = title;
        this.hint = hint;
        this.initialValue = initialValue;
        this.useSpinner = false;
        setupViews(activity);
    }

    private void setupViews(final Context context) {
        // The no-title feature must be requested before setContentView, and both must come before
        // any findViewById.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.job_input_dialog);
        // A transparent window background lets the layout's own background show, and the width is
        // stretched to the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        dialogImage = (ImageView) findViewById(R.id.dialog_image);
        dialogImage.setImageResource(iconResId);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(title);
        inputText = (EditText) findViewById(R.id.input_text);

        inputSpinner = (Spinner) findViewById(R.id.input_spinner);

        saveButton = (Button) findViewById(R.id.dialog_button_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (saveListener == null) {
                    throw new RuntimeException("No onSaveListener");
                }
                if (useSpinner) {
                    String selected = (String) inputSpinner.getSelectedItem();
                    // In spinner mode an empty or "None" selection is delivered as null. Text mode
                    // delivers the text as typed, including an empty string.
                    saveListener.onSave(TextUtils.isEmpty(selected) || "None".equals(selected) ? null : selected);
                } else {
                    saveListener.onSave(inputText.getText().toString());
                }
            }
        });

        if (useSpinner) {
            inputText.setVisibility(View.GONE);
            inputSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextColor(context.getResources().getColor(R.color.gocatch_grey));
                    return v;
                }
            };
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            inputSpinner.setAdapter(spinnerAdapter);
            // getPosition returns -1 when initialValue is not among the items, so the first item
            // is selected instead.
            int position = spinnerAdapter.getPosition(initialValue);
            inputSpinner.setSelection(position == -1 ? 0 : position);
        } else {
            inputSpinner.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            inputText.setHint(hint);
            inputText.setText(initialValue);
            // Tapping the drawable on the field's right edge clears the text.
            inputText.setOnTouchListener(new DrawableRightTouchListener() {
                @Override
                public boolean onDrawableClick(MotionEvent event) {
                    inputText.setText("");
                    return false;
                }
            });
        }
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.saveListener = listener;
    }
}
