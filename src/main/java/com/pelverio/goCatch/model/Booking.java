/*
 * Holds one booking read from a JSON object and passes it between Android components as a
 * Parcelable. The JSON constructor sets fields only for keys it finds, and it converts server
 * timestamps into the device's zone. The Parcel constructor and writeToParcel must keep the same
 * field order, with enums written as ordinals and -1 standing for null. The read-only and
 * availability checks consult the global Settings mode, so their answers change with the app's
 * mode.
 */
package com.pelverio.goCatch.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.parser.FareParser;
import com.pelverio.goCatch.price.PriceRange;

import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class Booking implements Parcelable
{
	private int			bookingId;
	private ApiClient.VehicleClass vehicleClass;
	private GoCatchPlace pickup;
	private GoCatchPlace destination;
	private LocalDateTime pickupTime;
	private LocalDateTime releaseTime;
	private String		instructions;
	private String		tip;
	private PriceRange	fareEstimate;
	private BookingState state;
	private String supportNumber;
	private LocalDateTime confirmationReleaseTime;
	/**
	 * Stays true unless the JSON carries a non-null "available"; a non-boolean value there becomes
	 * false through optBoolean's default.
	 */
	private boolean available = true;
	/**
	 * gopoints, gocoins and driverShare stay at -1 when the JSON lacks the value or holds null, so
	 * callers can tell a missing value from zero.
	 */
	private long gopoints = -1;
	private double gocoins = -1;
	private long driverShare = -1;

	protected Booking(Parcel in)
	{
		// Reads must follow writeToParcel's order exactly. An ordinal of -1 restores a null enum,
		// and reordering the VehicleClass or BookingState constants changes what a parcelled
		// ordinal decodes to.
		bookingId = in.readInt();
		int ordinal = in.readInt();
		vehicleClass = ordinal == -1 ? null : ApiClient.VehicleClass.values()[ordinal];
		pickup = in.readParcelable(GoCatchPlace.class.getClassLoader());
		destination = in.readParcelable(GoCatchPlace.class.getClassLoader());
		pickupTime = (LocalDateTime) in.readSerializable();
		releaseTime = (LocalDateTime) in.readSerializable();
		instructions = in.readString();
		tip = in.readString();
		ordinal = in.readInt();
		this.state = ordinal == -1 ? null : BookingState.values()[ordinal];

		this.supportNumber = in.readString();
		this.available = (in.readInt() == 1);
	}

	public Booking(JSONObject details)
	{
		if (details.has("id"))
		{
			bookingId = details.optInt("id");
		}
		vehicleClass = ApiClient.VehicleClass.fromJson(details);


		if (details.has("pickup"))
		{
			pickup = new GoCatchPlace(details.optJSONObject("pickup"));
		}
		if (details.has("destination"))
		{
			destination = new GoCatchPlace(details.optJSONObject("destination"));
		}
		if (details.has("pickup-time"))
		{
			// The timestamp is parsed with its own offset, turned into an instant and re-expressed
			// in the device's current zone before the zone is dropped, so the result is
			// device-local wall time.
			pickupTime = LocalDateTime.from(ZonedDateTime.parse(details.optString("pickup-time", ""))
									  .toInstant()
									  .atZone(ZonedDateTime.now()
											  .getZone()
									  ));
		}
		if (details.has("release-time"))
		{
			// Unlike pickup-time, release times are parsed with the pattern from the
			// utc_date_pattern string resource, so AppUtils.getContext() must return a usable
			// Context here.
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(AppUtils.getContext()
															  .getString(R.string.utc_date_pattern));
			releaseTime = LocalDateTime.from(ZonedDateTime.parse(details.optString("release-time", ""), formatter)
									   .toInstant()
									   .atZone(ZonedDateTime.now()
											   .getZone()
									   ));
		}
		if (details.has("instructions"))
		{
			instructions = details.isNull("instructions") ? null : details.optString("instructions");
		}
		// isNull is true both for a missing key and for a JSON null, so either case leaves
		// confirmationReleaseTime unset.
		if (!details.isNull("confirmation-release-time"))
		{
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(AppUtils.getContext()
															  .getString(R.string.utc_date_pattern));
			confirmationReleaseTime = LocalDateTime.from(ZonedDateTime.parse(details.optString("confirmation-release-time", ""), formatter)
									   .toInstant()
									   .atZone(ZonedDateTime.now()
											   .getZone()
									   ));
		}
		if (!details.isNull("fare-estimate"))
		{
			JSONObject estimate = details.optJSONObject("fare-estimate");
			if (estimate != null)
			{
				fareEstimate = new FareParser().parse(estimate);
			}
		}
		if (details.has("tip")) {
			tip = details.optString("tip");
		} if (details.has("state")) {
			state = BookingState.fromKey(details.optString("state"));
		} if (details.has("support-number")) {
			this.supportNumber = details.optString("support-number");
		}
		if (!details.isNull("available"))
		{
			available = details.optBoolean("available", false);
		}
		if(!details.isNull("gopoints")){
			gopoints = details.optLong("gopoints");
		}
		if(!details.isNull("gocoins")){
			gocoins = details.optDouble("gocoins");
		}
		// Only driver-share inside the fixed-fare object is read; a missing, null or non-object
		// fixed-fare leaves driverShare at -1.
		if(!details.isNull("fixed-fare")){
			JSONObject tripBreakdown = details.optJSONObject("fixed-fare");
			if(tripBreakdown != null){
				if(!tripBreakdown.isNull("driver-share")){
					driverShare = tripBreakdown.optLong("driver-share");
				}
			}
		}
	}

	public int getBookingId()
	{
		return bookingId;
	}

	public ApiClient.VehicleClass getVehicleClass()
	{
		return vehicleClass;
	}

	public GoCatchPlace getPickup()
	{
		return pickup;
	}

	public GoCatchPlace getDestination()
	{
		return destination;
	}

	public LocalDateTime getPickupTime()
	{
		return pickupTime;
	}

	public String getFormattedPickupRange()
	{
		// Joins the date and time forms; for example, a pickup at 21:05 gives the date text
		// followed by " - 9:05 PM".
		return getFormattedDate() + " - " + getFormattedTime();
	}

	public String getFormattedDate()
	{
		// Needs pickupTime to be set, and the JSON constructor leaves it null when "pickup-time"
		// is absent. Day and month names come from the default locale.
		return pickupTime.format(DateTimeFormatter.ofPattern("EEE, d MMM"));
	}

	public String getFormattedTime()
	{
		return pickupTime.format(DateTimeFormatter.ofPattern("h:mm a"))
				.toUpperCase();
	}

	public String getInstructions()
	{
		// A missing instruction comes back as an empty string, so callers can display it directly.
		return instructions == null ? "" : instructions;
	}

	public BookingState getState()
	{
		return state;
	}

	public String getSupportNumber() {
		return supportNumber;
	}

	public boolean isReadOnly()
	{
		// In passenger mode a booking is always read-only; otherwise only an ACTIVE booking can be
		// edited.
		if (Settings.Mode.passengerMode.equals(Settings.getInstance()
															 .getMode()))
		{
			return true;
		}
		return state != BookingState.ACTIVE;
	}

	public boolean isAvailable()
	{
		// Passenger mode always reports available and ignores the stored flag.
		if (Settings.Mode.passengerMode.equals(Settings.getInstance()
															 .getMode()))
		{
			return true;
		}
		return available;
	}

	public void setAvailable(boolean available)
	{
		this.available = available;
	}

	public static final Creator<Booking> CREATOR = new Creator<Booking>()
	{
		@Override
		public Booking createFromParcel(Parcel in)
		{
			return new Booking(in);
		}

		@Override
		public Booking[] newArray(int size)
		{
			return new Booking[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(bookingId);
		dest.writeInt(vehicleClass == null ? -1 : vehicleClass.ordinal());
		dest.writeParcelable(pickup, flags);
		dest.writeParcelable(destination, flags);
		dest.writeSerializable(pickupTime);
		dest.writeSerializable(releaseTime);
		dest.writeString(instructions);
		dest.writeString(tip);
		dest.writeInt(state != null
					  ? state.ordinal()
					  : -1);
		dest.writeString(this.supportNumber);
		dest.writeInt(available ? 1 : 0);
	}

	public enum BookingState
	{
		ACTIVE,
		ACCEPTED,
		CONFIRMED,
		COMPLETED,
		FAILED;

		@Override
		public String toString()
		{
			switch (this)
			{
				case ACTIVE:
					return "Active";
				case ACCEPTED:
					return "Accepted";
				case CONFIRMED:
					return "Confirmed";
				case COMPLETED:
					return "Completed";
				case FAILED:
					return "Failed";
			}
			// Unreachable for the five declared constants, but the compiler still needs a return
			// after the switch.
			return null;
		}

		/**
		 * Compares by declaration order ACTIVE < ACCEPTED < CONFIRMED < COMPLETED < FAILED. So
		 * COMPLETED.isAtLeast(CONFIRMED) is true, ACCEPTED.isAtLeast(CONFIRMED) is false, and
		 * FAILED counts as past every other state.
		 */
		public boolean isAtLeast(BookingState state){
			return this.ordinal() >= state.ordinal();
		}

		public static BookingState fromKey(String state)
		{
			// A null key makes the string switch throw NullPointerException. Any unmatched key,
			// including "confirmed", falls through to CONFIRMED.
			switch (state)
			{
				case "active":
					return ACTIVE;
				case "accepted":
					return ACCEPTED;
				case "completed":
					return COMPLETED;
				case "failed":
					return FAILED;
				default:
					return CONFIRMED;
			}
		}
	}
}
