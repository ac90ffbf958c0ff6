/*
 * Informational dialog with a single "got it" button that closes it, built as an AlertDialog
 * around a custom layout. On devices older than Lollipop, the button is given a white,
 * grey-bordered background drawable. The title image is tinted with the booking-id colour when a
 * context is available.
 */
package com.pelverio.goCatch.ui.dialogs;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.pelverio.goCatch.R;

public class FirstBookingDialog extends DialogFragment implements View.OnClickListener {

    private Button gotItButton;
    private ImageView titleImage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature applies only to the base dialog, which is returned when no activity
        // is attached.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getActivity().getLayoutInflater().inflate(R.layout.advanced_bookings_first_booking_info_fragment, null);
            gotItButton = view.findViewById(R.id.gotItButton);
            titleImage = view.findViewById(R.id.title_image);

            // This branch is for API levels below 21 only; newer devices keep the layout's own
            // button background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                gotItButton.setBackgroundResource(R.drawable.white_button_grey_border);
            }

            if (getContext() != null) {
                int tintColor = ContextCompat.getColor(getContext(), R.color.booking_id_color);
                // ImageViewCompat applies the tint on every supported API level, including those
                // below 21.
                ImageViewCompat.setImageTintList(titleImage, ColorStateList.valueOf(tintColor));
            }

            gotItButton.setOnClickListener(this);
            builder.setView(view);
            return builder.create();
        } else {
            return dialog;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The "got it" button is the only view wired to this listener, and it simply closes the
        // dialog.
        if (v.getId() == R.id.gotItButton) {
            dismiss();
        }
    }
}
