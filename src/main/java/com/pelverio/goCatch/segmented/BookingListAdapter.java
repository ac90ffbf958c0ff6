/*
 * Shows bookings in a RecyclerView, one row per booking, with a heading only where a new group
 * starts. onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and bindItem,
 * which read the shared bookings list by position. addBookings and clearBookings change that list
 * in place, then redraw every row. Row taps go from each holder to the listener set with
 * setOnItemClickListener, identified by adapter position.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.Booking;

import java.util.List;

public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.BookingViewHolder> {
    private Context context;
    private List<Booking> bookings;

    private OnItemClickListener listener;

    public BookingListAdapter(Context context, List<Booking> bookings) {
        this.context =context;
        // The list is kept by reference, not copied, so addBookings and clearBookings change the
        // caller's list as well.
        this.bookings = bookings;
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BookingViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public BookingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.advanced_booking_available_list_item, parent, false);
        return new BookingViewHolder(view);
    }

    public void bindItem(BookingViewHolder holder, int position) {
        Booking b = bookings.get(position);
        // The heading text is set even when its panel is hidden, so a recycled row always holds
        // the current booking's status.
        holder.headingPanel.setVisibility(shouldShowHeading(position) ? View.VISIBLE : View.GONE);
        holder.headingText.setText(getStatusText(b));
        // Produces "<pickup suburb> to <destination suburb>", for example "Newtown to Bondi".
        holder.pickupDestinationText.setText(b.getPickup().getSuburb()
                + " to "
                +b.getDestination().getSuburb());
        holder.pickupDateTimeText.setText(b.getFormattedDate()+" - "+b.getFormattedTime());
    }

    public void addBookings(List<Booking> newBookings) {
        bookings.addAll(newBookings);
        // A full refresh, so every visible row is rebound and shouldShowHeading is reevaluated
        // against its new neighbour.
        notifyDataSetChanged();
    }

    public void clearBookings() {
        bookings.clear();
        notifyDataSetChanged();
    }

    private String getStatusText(Booking booking) {
        String result;
        // Only in driver mode does an unavailable booking read "UPCOMING". Otherwise the booking's
        // state name is upper-cased, so a state printing as "Confirmed" shows as "CONFIRMED".
        if (Settings.Mode.driverMode.equals(Settings.getInstance().getMode())) {
            if (!booking.isAvailable()) {
                result = "UPCOMING";
            } else {
                result = booking.getState().toString().toUpperCase();
            }
        } else {
            result = booking.getState().toString().toUpperCase();
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    public boolean shouldShowHeading(int i) {
        // Compares each row with the one above it. Two unavailable bookings in a row never get a
        // heading. In any other pair, a heading shows only when isReadOnly differs. Example: an
        // available booking after an unavailable one, both read-only, gets no heading.
        boolean result = true;
        if (i < 1) {
            return true; // First item, no other items above.
        }
        Booking cur = bookings.get(i);
        Booking prev = bookings.get(i - 1);
        if (!cur.isAvailable() && (!cur.isAvailable() == !prev.isAvailable())) {
            result = false; // Same group, no heading
        } else if (cur.isReadOnly() == prev.isReadOnly()) {
            result = false; // Same group, no heading
        }
 return result;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class BookingViewHolder extends RecyclerView.ViewHolder {
        public View headingPanel;
        public TextView
                headingText,
                pickupDestinationText,
                pickupDateTimeText;
        public RelativeLayout bookingPanel;
        public LinearLayout bookingInfoRight;

        public BookingViewHolder(View itemView) {
            super(itemView);
            this.headingPanel = itemView.findViewById(R.id.heading_panel);
            this.headingText = (TextView) itemView.findViewById(R.id.heading_text);
            this.pickupDestinationText = (TextView) itemView.findViewById(R.id.pickupToDestinationText);
            this.pickupDateTimeText = (TextView) itemView.findViewById(R.id.pickupDateTimeText);
            this.bookingPanel = (RelativeLayout) itemView.findViewById(R.id.booking_panel);
            this.bookingInfoRight = (LinearLayout) itemView.findViewById(R.id.booking_info_right);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The adapter position is reported. Taps are ignored while it is not yet
                        // known.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
