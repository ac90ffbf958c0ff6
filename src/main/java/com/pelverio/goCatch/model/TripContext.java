/*
 * Keeps the app-wide state of the current trip in one lazily created instance, which reset
 * discards. update takes the server's context JSON and keeps it for the getters that read it
 * directly. It also refreshes cached fields and collections from the keys it finds: places, rate
 * card, instructions, taxis with per-class counts, tolls, non-exclusive jobs, the booking and the
 * booking ids. Values set by the UI survive an update unless the JSON overrides them. One-shot
 * values are read through take or consume methods that clear them, and setter changes to pickup or
 * destination are pushed to registered PlaceListeners.
 */
package com.pelverio.goCatch.model;

import android.support.v4.util.ArrayMap;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.NotificationMessage;
import com.pelverio.goCatch.services.AppLogger;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;

public class TripContext
{
	private JSONObject				contextJson				= new JSONObject();
	private PushMessage notification;
	private ApiClient.VehicleClass vehicleType = null;
	private NotificationMessage		pendingAction;
	private Booking					booking;
	private Set< Integer >			bookingIds				= new HashSet< Integer >();
	private Integer					rateCardId;
	private String					instructions;
	private String					extraNotes;
	private GoCatchLatLng					location;
	/**
	 * Defaults to STANDARD and is overwritten by update only when the context has a "vehicle-type"
	 * key; isPaymentRequired reads it.
	 */
	private ApiClient.VehicleClass selectedVehicleType		= ApiClient.VehicleClass.STANDARD;
	private boolean					ratingRequired;
	private ApiClient.VehicleClass overrideVehicleType = null;
	private GoCatchPlace			origin;
	private GoCatchPlace			pickup;
	private GoCatchPlace			destination;
	private LocalDateTime						expiryTime;
	private LocalDateTime						bookingTime;
	private boolean					bookingUpdated;
	/**
	 * Toll entries keyed by motorway-id, kept in step with the latest "tolls-breakdown" list by
	 * updateTolls.
	 */
	ArrayMap< String, JSONObject >	tollsByMotorway			= new ArrayMap<>();
	List< JSONObject >				taxis					= new ArrayList<>();
	/**
	 * Per-class taxi counts, rebuilt together with the taxis list; a taxi that lists several
	 * classes in show-when-selected is counted once under each of them.
	 */
	Map< ApiClient.VehicleClass, Integer >			taxiCountByType			= new HashMap<>();
	/**
	 * Non-exclusive job JSON keyed by id; the first object seen for an id is kept until that id
	 * drops out of the list.
	 */
	ArrayMap< Integer, JSONObject >	nonExclusiveJobs		= new ArrayMap<>();
	Set<Integer> knownIds = new HashSet<>();

	private static TripContext		instance;
	/**
	 * A set, so registering the same listener twice notifies it only once; the order of
	 * notification is not defined.
	 */
	private Set< PlaceListener > placeListeners = new HashSet<>();

	private TripContext()
	{

	}

	/**
	 * Returns the message once and clears it, so a second call yields null until setPendingMessage
	 * runs again.
	 */
	public String takePendingMessage()
	{
		String message = pendingMessage;
		pendingMessage = null;
		return message;
	}

	public void setPendingMessage(String pendingMessage)
	{
		this.pendingMessage = pendingMessage;
	}

	private String pendingMessage;
	public GoCatchLatLng getLocation()
	{
		return location;
	}

	public void setLocation(GoCatchLatLng location)
	{
		this.location = location;
	}

	public void setExtraNotes(String extraNotes)
	{
		this.extraNotes = extraNotes;
	}

	public String getExtraNotes()
	{
		return extraNotes;
	}


	public void setInstructions(String instructions)
	{
		this.instructions = instructions;
	}

	public String getInstructions()
	{
		return instructions;
	}

	public void setSelectedVehicleType(ApiClient.VehicleClass selectedVehicleType)
	{
		this.selectedVehicleType = selectedVehicleType;
	}

	public ApiClient.VehicleClass getSelectedVehicleType()
	{
		return selectedVehicleType;
	}



	public void setRateCardId(Integer rateCardId)
	{
		this.rateCardId = rateCardId;
	}

	public Integer getRateCardId()
	{
		return rateCardId;
	}

	public PushMessage getNotification()
	{
		return this.notification;
	}

	/**
	 * Listeners hear only about changes made through this setter; pickup values assigned by update
	 * are not announced.
	 */
	public void setPickup(GoCatchPlace place)
	{
		this.pickup = place;
		for (PlaceListener listener: placeListeners) {
			listener.onPickupChanged(place);
		}
	}

	public GoCatchPlace getPickup()
	{
		return this.pickup;
	}

	public void setDestination(GoCatchPlace place)
	{
		this.destination = place;
		for (PlaceListener listener: placeListeners) {
			listener.onDestinationChanged(place);
		}
	}

	public GoCatchPlace getDestination()
	{
		return destination;
	}

	public void setOrigin(GoCatchPlace origin)
	{
		this.origin = origin;
	}

	public GoCatchPlace getOrigin()
	{
		return origin;
	}

	public void setExpiryTime(LocalDateTime expiryTime)
	{
		this.expiryTime = expiryTime;
	}

	public LocalDateTime getExpiryTime()
	{
		return expiryTime;
	}

	public void setOverrideVehicleType(ApiClient.VehicleClass vehicleType)
	{
		this.overrideVehicleType = vehicleType;
	}

	public ApiClient.VehicleClass getOverrideVehicleType()
	{
		return overrideVehicleType;
	}

	/**
	 * Creates the instance on first call. After reset, the next call builds a fresh one with all
	 * defaults, so listeners and cached data are gone.
	 */
	public static TripContext getInstance()
	{
		if (instance == null)
		{
			instance = new TripContext();
		}
		return instance;
	}

	public void update(JSONObject bookingContext)
	{
		// A null context becomes an empty object. That clears booking and vehicleType below but
		// leaves the other cached fields as they were.
		contextJson = bookingContext == null
					  ? new JSONObject()
					  : bookingContext;
		// Keys guarded by has() cover three cases: an absent key keeps the old value, a JSON null
		// clears it, and an object replaces it.
		if (contextJson.has("origin"))
		{
			origin = contextJson.isNull("origin")
					 ? null
					 : new GoCatchPlace(contextJson.optJSONObject("origin"));
		}
		if (contextJson.has("pickup"))
		{
			pickup = contextJson.isNull("pickup")
					 ? null
					 : new GoCatchPlace(contextJson.optJSONObject("pickup"));
		}
		if (contextJson.has("destination"))
		{
			destination = contextJson.isNull("destination")
						  ? null
						  : new GoCatchPlace(contextJson.optJSONObject("destination"));
		}
		if (contextJson.has("rate-card-id"))
		{
			rateCardId = contextJson.isNull("rate-card-id")
						 ? null : contextJson.optInt("rate-card-id");
		}
		if (contextJson.has("instructions"))
		{
			// A null instruction is stored as an empty string rather than as null.
			instructions = contextJson.isNull("instructions")
						   ? ""
						   : contextJson.optString("instructions");
		}
		if (contextJson.has("non-exclusive-jobs"))
		{
			updateNonExclusiveJobs();
		}
		// isNull is true for missing and null keys alike, so these sections run only when a real
		// value is present.
		if ( !contextJson.isNull("communication") )
		{
			updateCommunication( contextJson.optJSONObject( "communication" ) );
		}

		if (!contextJson.isNull("taxis"))
		{
			updateTaxis();
		}
		if (contextJson.has("booking"))
		{
			// getJSONObject throws when the value is not an object; the error is logged and the
			// previous booking stays in place.
			try
			{
				booking = new Booking(contextJson.getJSONObject("booking"));
			} catch (JSONException e)
			{
				AppLogger.getInstance()
						 .logError("Unable to create Booking object from Context booking data :: " + e.getLocalizedMessage());
			}
		} else {
			booking = null;
		}

		if ( !contextJson.isNull("booking-ids") )
		{
			updateBookingIds(contextJson.optJSONArray("booking-ids"));
		}
		// Both fields take the parsed type, but only vehicleType is cleared when the key is
		// absent, so selectedVehicleType keeps the last choice.
		if ( contextJson.has("vehicle-type") )
		{
			selectedVehicleType = ApiClient.VehicleClass.fromJson( contextJson );
			vehicleType = ApiClient.VehicleClass.fromJson( contextJson );
		} else {
			vehicleType = null;
		}
		if ( !contextJson.isNull("tolls-breakdown") )
		{
			updateTolls();
		}
	}

    public JSONObject getContextJson() {
        return contextJson;
    }

    public void setRatingRequired(boolean ratingRequired)
	{
		this.ratingRequired = ratingRequired;
	}

	public String getAuthorityNumber()
	{
		// getDriver returns an empty object when there is no driver, so this yields null rather
		// than failing.
		if(!getDriver().isNull("authority-number")) {
			return getDriver().optString("authority-number");
		}

		return null;
	}

	/**
	 * Returns -1 when the breakdown or its gocoins value is missing or null, the same "not given"
	 * sentinel Booking uses.
	 */
	public double getPassengerGoCoins() {
		if(!contextJson.isNull("passenger-breakdown-obj")) {
			JSONObject tripBreakdown = contextJson.optJSONObject("passenger-breakdown-obj");
			if(!tripBreakdown.isNull("gocoins")){
				return tripBreakdown.optDouble("gocoins");
			}
		}
		return -1;
	}

	public long getPassengerGoPoints() {
		if(!contextJson.isNull("passenger-breakdown-obj")) {
			JSONObject tripBreakdown = contextJson.optJSONObject("passenger-breakdown-obj");
			if(!tripBreakdown.isNull("gopoints")){
				return tripBreakdown.optLong("gopoints");
			}
		}
		return -1;
	}

	public boolean isRatingRequired()
	{
		return ratingRequired;
	}

	public void setPendingAction(NotificationMessage pendingAction)
	{
		this.pendingAction = pendingAction;
	}

	public boolean hasPendingAction()
	{
		return pendingAction != null;
	}

	public NotificationMessage takePendingAction()
	{
		NotificationMessage action = pendingAction;
		pendingAction = null;
		return action;
	}

	public boolean isHailAndPay()
	{
		if ( !contextJson.isNull("hail-and-pay") ){
			return contextJson.optBoolean( "hail-and-pay" );
		}

		return false;
	}

	public ApiClient.VehicleClass getDriverVehicleClass()
	{
		JSONObject driver = getDriver();

		if ( driver == null )
		{
			return null;
		}

		if ( !driver.isNull( "vehicle-class" ) )
		{
			// A wire class of "TAXI", in any letter case, is read as STANDARD before the lookup.
			return ApiClient.VehicleClass.fromWireName("TAXI".equalsIgnoreCase(driver.optString("vehicle-class"))
										? "STANDARD"
										: driver.optString( "vehicle-class" ) );
		}

		return null;
	}

	public Booking getBooking()
	{
		return booking;
	}

	public void setBookingTime(LocalDateTime d)
	{
		this.bookingTime = d;
	}

	public LocalDateTime getBookingTime()
	{
		return bookingTime;
	}

	public void setBookingUpdated(boolean updated)
	{
		this.bookingUpdated = updated;
	}

	/**
	 * Reads and then clears the flag, so only the first caller after setBookingUpdated(true) sees
	 * true.
	 */
	public boolean consumeBookingUpdated()
	{
		boolean updated = bookingUpdated;
		bookingUpdated = false;
		return updated;
	}

	public void addPlaceListener(PlaceListener listener)
	{
		placeListeners.add(listener);
	}

	public interface PlaceListener {
		void onPickupChanged(GoCatchPlace place);
		void onDestinationChanged(GoCatchPlace place);
	}

	public void removePlaceListener(PlaceListener listener)
	{
		placeListeners.remove(listener);
	}

	public String getTripId()
	{
		// optString with a null fallback returns null when the context has no id.
		return contextJson.optString("id", null);
	}

	private void updateCommunication( JSONObject communicationObject )
	{
		// The message is created once and then filled in across updates. Once it is complete,
		// later communication objects no longer change it.
		if ( notification == null)
		{
			notification = new PushMessage();
		}

		if ( !notification.isComplete() )
		{
			notification.populate( communicationObject );
		}
	}

	public boolean isPaymentRequired()
	{
		// Payment is needed when the context names a payment method, or when the selected type is
		// GOCAR or PREMIUM_GOCAR whatever the context says.
		return !contextJson.isNull( "payment-method-id" ) || getSelectedVehicleType().equals(ApiClient.VehicleClass.GOCAR) || getSelectedVehicleType().equals(ApiClient.VehicleClass.PREMIUM_GOCAR);
	}

	public JSONObject getDriver()
	{
		JSONObject obj = contextJson.optJSONObject("driver");
		return obj == null ? new JSONObject() : obj;
	}

	public String getPassengerFailureBreakdown()
	{
		return contextJson.optString("passenger-failure-breakdown");
	}

	public long getPassengerTotal()
	{
		if(!contextJson.isNull("passenger-breakdown-obj")) {
			JSONObject tripBreakdown = contextJson.optJSONObject("passenger-breakdown-obj");
			if(!tripBreakdown.isNull("total")){
				return tripBreakdown.optLong("total");
			}
		}

		return 0;
	}



	private void updateTolls()
	{
		JSONArray array = contextJson.optJSONArray("tolls-breakdown");
		// An empty list clears any stored tolls. Otherwise each listed toll replaces the entry for
		// its motorway-id, and entries missing from this list are removed. Example: stored {A,B}
		// and list [B,C] leave {B,C}, with B's object replaced.
		if (array.length() == 0 && tollsByMotorway.isEmpty())
		{
			return;
		} else if (array.length() == 0 && !tollsByMotorway.isEmpty()) {
			tollsByMotorway.clear();
			return;
		}
		Set< String > knownIds = new HashSet< String >();
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject toll = array.optJSONObject(i);
			if ( !toll.isNull("motorway-id"))
			{
				String id = toll.optString("motorway-id");
				tollsByMotorway.put(id, toll);
				knownIds.add(id);
			}
		}
		Iterator< String > iterator = tollsByMotorway.keySet().iterator();
		while ( iterator.hasNext() )
		{
			String id = iterator.next();
			if(!knownIds.contains(id))
			{
				iterator.remove();
			}
		}
	}

	public String getFeedbackMessage()
	{
		JSONObject banners = contextJson.optJSONObject("feedback-banners");
		if(banners != null)
		{
			return banners.optString("passenger", "This trip has finished");
		} else {
			return "This trip has finished";
		}
	}

	public ApiClient.VehicleClass getVehicleType()
	{
		return vehicleType;
	}

	private void updateTaxis()
	{
		JSONArray array = contextJson.optJSONArray("taxis");
		// The list and the counts are rebuilt from scratch on each update that includes taxis.
		taxis.clear();
		taxiCountByType.clear();
		for (int i = 0; i < array.length(); i++)
		{
			JSONObject taxi = array.optJSONObject(i);
			// Example: a taxi with show-when-selected ["STANDARD","GOCAR"] adds 1 to both counts,
			// while a taxi without that key counts under its own vehicle-class.
			if ( taxi.has( "show-when-selected" ) && taxi.optJSONArray( "show-when-selected" ).length() > 0)
			{
				JSONArray vehicleClasses = taxi.optJSONArray( "show-when-selected" );
				for ( int j = 0; j < vehicleClasses.length(); j++ )
				{
                    countTaxi( ApiClient.VehicleClass.fromWireName(vehicleClasses.optString(j)));
				}
			} else {
            countTaxi( ApiClient.VehicleClass.fromWireName(taxi.optString("vehicle-class")));
			}
			taxis.add(taxi);
		}
	}

	private void countTaxi( ApiClient.VehicleClass key )
	{
		 if ( !taxiCountByType.containsKey( key ) )
		 {
			 taxiCountByType.put( key, 1 );
		 } else {
			 taxiCountByType.put( key, taxiCountByType.get( key ) + 1 );
		 }
	}

	public List< JSONObject > getTaxisOfType( final ApiClient.VehicleClass vehicleType )
	{

		// Matching compares this upper-cased enum text with the raw strings in the taxi JSON, so a
		// taxi matches only when the enum's toString gives the wire spelling.
		final String type = vehicleType.toString().toUpperCase();
		final Predicate<JSONObject> predicate = new Predicate<JSONObject>()
		{
			@Override
			public boolean apply( final JSONObject input )
			{
				if ( input == null )
				{
					return false;
				}
				else if ( input.has( "show-when-selected" ) && input.optJSONArray( "show-when-selected" ).length() > 0)
				{
					final JSONArray vehicleClasses = input.optJSONArray( "show-when-selected" );

					for ( int j = 0; j < vehicleClasses.length(); j++ )
					{
						final String selectedVehicle = vehicleClasses.optString( j );

						if ( type.equals( selectedVehicle ) )
						{
							return true;
						}
					}
				}
				else
				{
					String vehicleClass = input.optString( "vehicle-class" );
					return type.equals( vehicleClass );
				}

				return false;
			}
		};
		// Returns a new list, so callers can change it without touching the stored taxis.
		return Lists.newArrayList( Iterables.filter( taxis, predicate ) );
	}

	public int getTaxiCount( ApiClient.VehicleClass vehicleType )
	{
		// A class that was never counted reports 0 rather than null.
		if ( taxiCountByType.containsKey( vehicleType ) )
		{
			return taxiCountByType.get( vehicleType );
		} else {
			return 0;
		}
	}

	public Set<Integer> getNonExclusiveJobIds()
	{
		return nonExclusiveJobs.keySet();
	}

	private void updateNonExclusiveJobs()
	{

		// A JSON null here leaves the stored jobs untouched.
		if ( !contextJson.isNull("non-exclusive-jobs") )
		{
			JSONArray array = contextJson.optJSONArray( "non-exclusive-jobs" );
			// Unlike tolls, an id already stored keeps its first JSON object; new ids are added
			// and ids missing from this list are dropped. Example: stored {1,2} and list [2,3]
			// leave {2,3}, with 2's original object.
			if ( array.length() == 0 && nonExclusiveJobs.isEmpty() )
			{
				return;
			}
			else if ( array.length() == 0 && !nonExclusiveJobs.isEmpty() )
			{
				nonExclusiveJobs.clear();
				return;
			}

			Set< Integer > knownIds = new HashSet< Integer >();
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject job = array.optJSONObject(i);
				if ( !job.isNull("id"))
				{
					Integer id = job.optInt("id");
					if ( nonExclusiveJobs.get(id) == null)
					{
						nonExclusiveJobs.put(job.optInt("id"), job);
					}

					knownIds.add(id);
				}
			}
			Iterator< Integer > iterator = nonExclusiveJobs.keySet().iterator();
			while ( iterator.hasNext() )
			{
				Integer id = iterator.next();
				if(!knownIds.contains(id))
				{
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Callers that still hold the old instance keep using it; only later getInstance calls see the
	 * new one.
	 */
	public static void reset()
	{
		instance = null;
	}

	private void updateBookingIds( JSONArray array )
	{
		// full update by default.
		if ( array.length() == 0 )
		{
			bookingIds.clear();
			return;
		}

		// Any non-empty array replaces the whole set. Duplicate ids collapse, and entries that are
		// not numbers read as 0 through optInt.
		List< Integer > ids = new ArrayList<>();
		for ( int i = 0; i < array.length(); i++ )
		{
			ids.add( array.optInt( i ) );
		}

		for( int i = 0; i < array.length(); i++ )
		{
			bookingIds = new HashSet< Integer >( ids );
		}
	}
}
