/*
 * Draws a four-step booking progress strip from one booking state: offering, accepting, confirming
 * and picking up, each with a text label and a dot, joined by connecting lines inflated from a
 * layout. Each constructor inflates the layout and looks up the child views. After that,
 * setBookingState stores the state and calls updateProgress, which works out every step's look
 * again from that single field. The views keep whatever the layout defines until setBookingState
 * is first called, because the ACTIVE default is never applied at construction.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.model.Booking;

public class BookingProgressIndicatorView extends ConstraintLayout {

    TextView offeringText;
    TextView acceptingText;
    TextView confirmingText;
    TextView pickingUpText;
    ImageView offeringImage;
    ImageView acceptingImage;
    ImageView confirmingImage;
    ImageView pickingUpImage;
    View offeringToAcceptingLine;
    View acceptingToConfirmingLine;
    View confirmingToPickingUpLine;

    /**
     * The state that updateProgress reads. It starts as ACTIVE but reaches the views only through
     * setBookingState.
     */
    private Booking.BookingState mBookingState = Booking.BookingState.ACTIVE;


    public BookingProgressIndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public BookingProgressIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BookingProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Inflates booking_progress_indicator into this view itself, so the findViewById lookups below
     * resolve against the inflated children. Every constructor calls this, so the fields are set
     * before any public method runs.
     */
    private void initView (Context context) {
        LayoutInflater.from(context).inflate(R.layout.booking_progress_indicator, this);

        // Forces software rendering for this view and its children.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        offeringText = (TextView) findViewById(R.id.offeringText);
        acceptingText = (TextView) findViewById(R.id.acceptingText);
        confirmingText = (TextView) findViewById(R.id.confirmingText);
        pickingUpText = (TextView) findViewById(R.id.pickingUpText);
        offeringImage = (ImageView) findViewById(R.id.offeringImage);
        acceptingImage = (ImageView) findViewById(R.id.acceptingImage);
        confirmingImage = (ImageView) findViewById(R.id.confirmingImage);
        pickingUpImage = (ImageView) findViewById(R.id.pickingUpImage);
        offeringToAcceptingLine = findViewById(R.id.offeringToAcceptingLine);
        acceptingToConfirmingLine = findViewById(R.id.acceptingToConfirmingLine);
        confirmingToPickingUpLine = findViewById(R.id.confirmingToPickingUpLine);
    }

    /**
     * Rebuilds each later step from mBookingState: text colour switch_active_color or g4,
     * highlighted or plain dot, highlighted or plain incoming line, and dot size 20 or 17 through
     * SegmentedViewUtils.setSquareSize. For example, when isAtLeast(ACCEPTED) and
     * isAtLeast(CONFIRMED) both hold but isAtLeast(COMPLETED) does not, offering, accepting and
     * confirming and the two lines between them are lit, while picking up stays at size 17 with a
     * plain dot and line.
     */
    private void updateProgress(){
        // The offering step is highlighted whatever the state, and its dot is never resized here.
        offeringText.setTextColor(ContextCompat.getColor(getContext(),R.color.switch_active_color));
        offeringImage.setImageResource(R.drawable.advance_booking_progress_dot_highlighted);

        acceptingText.setTextColor(mBookingState.isAtLeast(Booking.BookingState.ACCEPTED) ?
                ContextCompat.getColor(getContext(),R.color.switch_active_color) :
                ContextCompat.getColor(getContext(),R.color.g4));
        acceptingImage.setImageResource(mBookingState.isAtLeast(Booking.BookingState.ACCEPTED) ?
                R.drawable.advance_booking_progress_dot_highlighted :
                R.drawable.advance_booking_progress_dot);
        SegmentedViewUtils.setSquareSize(acceptingImage, mBookingState.isAtLeast(Booking.BookingState.ACCEPTED) ? 20 : 17);
        offeringToAcceptingLine.setBackgroundResource( mBookingState.isAtLeast(Booking.BookingState.ACCEPTED) ?
                R.drawable.advance_booking_progress_line_highlighted :
                R.drawable.advance_booking_progress_line);

        confirmingText.setTextColor(mBookingState.isAtLeast(Booking.BookingState.CONFIRMED) ?
                ContextCompat.getColor(getContext(),R.color.switch_active_color) :
                ContextCompat.getColor(getContext(),R.color.g4));
        confirmingImage.setImageResource(mBookingState.isAtLeast(Booking.BookingState.CONFIRMED) ?
                R.drawable.advance_booking_progress_dot_highlighted :
                R.drawable.advance_booking_progress_dot);
        SegmentedViewUtils.setSquareSize(confirmingImage, mBookingState.isAtLeast(Booking.BookingState.CONFIRMED) ? 20 : 17);
        acceptingToConfirmingLine.setBackgroundResource(   mBookingState.isAtLeast(Booking.BookingState.CONFIRMED) ?
                R.drawable.advance_booking_progress_line_highlighted :
                R.drawable.advance_booking_progress_line);

        pickingUpText.setTextColor(mBookingState.isAtLeast(Booking.BookingState.COMPLETED) ?
                ContextCompat.getColor(getContext(),R.color.switch_active_color) :
                ContextCompat.getColor(getContext(),R.color.g4));
        // Follows the same rule as the steps above, but the condition is negated and the branches
        // are swapped, so a state not yet COMPLETED still gets the plain dot, the plain line and
        // size 17.
        pickingUpImage.setImageResource(!mBookingState.isAtLeast(Booking.BookingState.COMPLETED) ?
                R.drawable.advance_booking_progress_dot :
                R.drawable.advance_booking_progress_dot_highlighted);
        confirmingToPickingUpLine.setBackgroundResource(!mBookingState.isAtLeast(Booking.BookingState.COMPLETED) ?
                R.drawable.advance_booking_progress_line :
                R.drawable.advance_booking_progress_line_highlighted);
        SegmentedViewUtils.setSquareSize(pickingUpImage, !mBookingState.isAtLeast(Booking.BookingState.COMPLETED) ? 17 : 20);
    }

    /**
     * Redraws immediately from the new state. A null state would throw at the first isAtLeast
     * call.
     */
    public void setBookingState(Booking.BookingState state) {
        mBookingState = state;
        updateProgress();
    }

}
