/*
 * Holds one place's structured address, its coordinates and extra details such as the airport and
 * lockout fields, and builds it from canned JSON, address JSON, an Android Address or an
 * autocomplete result. A place that arrives with only a locator ID is filled in by lookupPlace: an
 * override from PlaceOverrides is tried first, and otherwise a PlaceDetailsRequest calls back
 * onSuccess or onError. onError retries a limited number of times before marking the lookup
 * failed, and any PlaceDelegate set through setDelegate hears the outcome. buildJsonPlace turns
 * the place into Gson JSON, and the Parcel constructor reads the fields in the exact order
 * writeToParcel writes them.
 */
package com.pelverio.goCatch.model;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.location.LocationDetails;
import com.pelverio.goCatch.location.LocationEntryType;
import com.pelverio.goCatch.services.AppLogger;
import com.pelverio.goCatch.services.PlaceDetailsRequest;
import com.pelverio.goCatch.services.PlaceOverrides;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model for a structured address with location
 */
public class GoCatchPlace implements Parcelable, PlaceDetailsRequest.DetailsCallback {

  public interface PlaceDelegate {
    void onPlaceResolved(GoCatchPlace place);
    void onPlaceResolutionFailed(GoCatchPlace failedPlace);
  }

  private String   name;
  private String   streetNumber;
  private String   streetName;
  private String   suburb;
  private String   postCode;
  private String   state;
  private String   countryCode;
  /**
   * The point this place stands for, such as a chosen map position; buildJsonPlace writes it as
   * the top-level location.
   */
  private GoCatchLatLng  location;
  /**
   * The point of the address itself; buildJsonPlace writes it inside the address object, and it
   * stands in for location when location is null.
   */
  private GoCatchLatLng  canonicalLocation;

  // locator ID - used to get address information
  private String   m_placeId;
  /**
   * Set only by onError once retries run out or the request reports a status; it makes waiting()
   * return false.
   */
  private boolean  m_failedLookup;
  private transient PlaceDetailsRequest placeLookup;
  /**
   * Counts retries made by onError. It starts at 0 and limits the requests to the first one plus
   * MAX_PLACE_RESOLUTION_ATTEMPTS retries.
   */
  private transient int m_placeResolutionCount = 0;
  private static final transient int MAX_PLACE_RESOLUTION_ATTEMPTS = 3;

  private transient PlaceDelegate m_delegate;

  private String   m_addressTitle;
  private String   m_addressSubtitle;
  /**
   * The snap center and radius are filled only from the canned snap_lat, snap_lng and radius keys,
   * from setters, or from a parcel.
   */
  private GoCatchLatLng  m_snapCenter;
  private float    m_snapRadius;

  private List<String> types;

  private PlaceSource source;

  private String airportTitle;
  private String airportDescription;
  private String airportFee;
  private boolean lockedOut;
  private String lockoutTitle;
  private String lockoutMessage;

  public GoCatchLatLng getSnapLocation() {
    return m_snapCenter;
  }

  public void setSnapLocation(GoCatchLatLng snapLocation) {
    this.m_snapCenter = snapLocation;
  }


  public float getRadius() {
    return m_snapRadius;
  }

  public String getAirportTitle() {
    return airportTitle;
  }

  public void setAirportTitle(String airportTitle) {
    this.airportTitle = airportTitle;
  }

  public String getAirportDescription() {
    return airportDescription;
  }

  public void setAirportDescription(String airportDescription) {
    this.airportDescription = airportDescription;
  }

  /**
   * Builds "number name, suburb" only when all three parts are defined: "12", "Smith St" and
   * "Newtown" give "12 Smith St, Newtown". If any part is missing it falls back to addressTitle(),
   * which never returns null.
   */
  public String getShortNameAddress(){
    if(isStreetNumberDefined() && isStreetNameDefined() && isSuburbDefined()){
      return String.format(Locale.ENGLISH, "%s %s, %s", getStreetNumber(), getStreetName(), getSuburb());
    }
    return addressTitle();
  }

  public boolean isStreetNameDefined(){
    // Treats the literal string "null" as undefined, as well as null and empty. The two checks
    // below do the same.
    return getStreetName() != null && !getStreetName().isEmpty() && !"null".equals(getStreetName());
  }

  public boolean isSuburbDefined(){
    return getSuburb() != null && !getSuburb().isEmpty() && !"null".equals(getSuburb());
  }

  public boolean isStreetNumberDefined(){
    return getStreetNumber() != null && !getStreetNumber().isEmpty() && !"null".equals(getStreetNumber());
  }

  public String getAirportFee() {
    return airportFee;
  }

  public void setAirportFee(String airportFee) {
    this.airportFee = airportFee;
  }

  public void setRadius(float radius){
    m_snapRadius = radius;
  }

  public PlaceSource getSource() {
    return source;
  }

  public void setSource(PlaceSource source) {
    this.source = source;
  }

  public GoCatchLatLng getLocation() {
    return location;
  }

  public void setLocation(GoCatchLatLng location) {
    this.location = location;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStreetNumber() {
    return streetNumber;
  }

  public void setStreetNumber(String streetNumber) {
    this.streetNumber = streetNumber;
  }

  public String getStreetName() {
    return streetName;
  }

  public void setStreetName(String streetName) {
    this.streetName = streetName;
  }

  public String getSuburb() {
    return suburb;
  }

  public void setSuburb(String suburb) {
    this.suburb = suburb;
  }

  public String getPostCode() {
    return postCode;
  }

  public void setPostCode(String postCode) {
    this.postCode = postCode;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public GoCatchLatLng getCanonicalLocation() {
    return canonicalLocation;
  }

  public void setCanonicalLocation(GoCatchLatLng canonicalLocation) {
    this.canonicalLocation = canonicalLocation;
  }

  public List<String> getTypes() {
    return types;
  }

  public void setTypes(final List<String> types) {
    this.types = types;
  }

  /**
   * The first entry of types counts as the primary type. A null or empty list gives the name of
   * LocationEntryType.unknown.
   */
  public String getPrimaryType() {
    String type = LocationEntryType.unknown.name();
    final List<String> arr = getTypes();
    if (arr != null && arr.size() > 0) {
      type = arr.get(0);
    }
    return type;
  }

  public String getPlaceId() {
    return m_placeId;
  }

  public void setPlaceId(final String placeId) {
    this.m_placeId = placeId;
  }

  public boolean isFailedLookup() {
    return m_failedLookup;
  }

  public boolean isLockedOut() {
    return lockedOut;
  }

  public String getLockoutTitle() {
    return lockoutTitle;
  }

  public String getLockoutMessage() {
    return lockoutMessage;
  }

  public void setDelegate(final PlaceDelegate delegate) {
    m_delegate = delegate;
  }

  // PlaceSource codes are read from and written to the JSON place format
  public enum PlaceSource {
    /**
     * Each value equals the constant's declaration position. The parcel stores ordinal() while the
     * JSON format stores getValue(), so reordering or renumbering the constants would make the two
     * formats disagree.
     */
    UnknownSource(0),
    Canned(1),
    GooglePlaces(2),
    GoogleGeo(3),
    AppleGeo(4),
    CorrectedGeo(5),
    HereMapsPlace(6);

    PlaceSource(int value) { this.value = value; }
    int value;
    public int getValue() { return value; }
    /**
     * Maps a stored code back to a constant by a linear search. Any code not listed, such as 9,
     * becomes UnknownSource.
     */
    public static PlaceSource getEnum(int value) {
      for (PlaceSource source : PlaceSource.values()) {
        if (source.getValue() == value) {
          return source;
        }
      }
      return UnknownSource;
    }
  }

  /**
   * An empty place whose fields are filled through the setters (e.g. from a map search result).
   */
  public GoCatchPlace() {
    this.types = new ArrayList<>();
  }

  /**
   * Load place for a canned address
   * @param cannedPlaceJSON canned place information
   * @param source specify source when cannedPlaceJSON is for a different address format
   */
  public GoCatchPlace(JSONObject cannedPlaceJSON, PlaceSource source) {
    // The canned format is used only when source is exactly Canned. Any other value, including
    // null, reads the address/location format in the else branch.
    if (PlaceSource.Canned.equals(source)) {
      this.source = PlaceSource.Canned;
      m_addressTitle = cannedPlaceJSON.optString("name", null);
      m_addressSubtitle = cannedPlaceJSON.optString("description", null);
      if ((cannedPlaceJSON.has("snap_lat") && cannedPlaceJSON.has("snap_lng"))) {

        final double snapLat = cannedPlaceJSON.optDouble("snap_lat");
        final double snapLng = cannedPlaceJSON.optDouble("snap_lng");
        m_snapCenter = new GoCatchLatLng(snapLat, snapLng);
      }
      if (cannedPlaceJSON.has("radius")) {

        m_snapRadius = (float)cannedPlaceJSON.optDouble("radius");
      }
      if (cannedPlaceJSON.has("lat") && cannedPlaceJSON.has("lng")) {

        final double lat = cannedPlaceJSON.optDouble("lat");
        final double lng = cannedPlaceJSON.optDouble("lng");
        location = new GoCatchLatLng(lat, lng);
        // In a canned place the address point and the place point are the same object.
        canonicalLocation = location;
      }
      // Canned places always get country code "AU", whatever the JSON holds.
      countryCode = "AU";

      this.streetNumber = cannedPlaceJSON.optString("street_number", null);
      this.postCode = cannedPlaceJSON.optString("postcode", null);
      // In a canned place the name copies the title and the street name copies the description, so
      // addressTitle and addressSubtitle read the same text either way.
      this.name = m_addressTitle;
      this.streetName = m_addressSubtitle;
      this.suburb = cannedPlaceJSON.optString("suburb", null);
      this.state = cannedPlaceJSON.optString("state", null);
      this.types = new ArrayList<>();
      // optString without a default returns "" when "type" is absent, so a canned place always has
      // exactly one entry in types, and it may be empty.
      String loc_type = cannedPlaceJSON.optString("type");
      if(cannedPlaceJSON.has("airport_details")) {
        final JSONObject airportDetails = cannedPlaceJSON.optJSONObject("airport_details");
        this.airportTitle = airportDetails.optString("title", null);
        this.airportDescription = airportDetails.optString("description", null);
        this.airportFee = airportDetails.optString("fee");
      }
      this.types.add(loc_type);
      // The lockout title and message are read only when "lockout" is true, and otherwise stay
      // null.
      this.lockedOut = cannedPlaceJSON.optBoolean("lockout", false);
      if (lockedOut) {
        this.lockoutTitle = cannedPlaceJSON.optString("lockout_title", null);
        this.lockoutMessage = cannedPlaceJSON.optString("lockout_message", null);
      }
    }
    else {
      JSONObject locationJSON = cannedPlaceJSON.optJSONObject("location");
      JSONObject addressJSON = cannedPlaceJSON.optJSONObject("address");

      // Both the "location" and "address" objects must be present; if either is missing, the
      // constructor throws an AssertionError instead of building a partial place.
      if (locationJSON == null || addressJSON == null) {

        throw new AssertionError();
      }

      if (locationJSON.has("lat") && locationJSON.has("lng")) {
        final double lat = locationJSON.optDouble("lat");
        final double lng = locationJSON.optDouble("lng");
        location = new GoCatchLatLng(lat, lng);
      }

      this.name = addressJSON.optString("name", null);
      this.streetNumber = addressJSON.optString("street-number", null);
      this.streetName = addressJSON.optString("route", null);
      this.suburb = addressJSON.optString("locality", null);
      this.postCode = addressJSON.optString("postal-code", null);
      this.state = addressJSON.optString("administrative-area-level-1", null);
      this.countryCode = addressJSON.optString("iso-country-code", null);

      // An explicit source argument wins. Otherwise the "source" code is read, and optInt gives 0
      // when it is absent, which maps to UnknownSource.
      this.source = source != null ? source : PlaceSource.getEnum(addressJSON.optInt("source"));

      JSONArray destArray;
      this.types = new ArrayList<>();
      if (addressJSON.has("types")) {
        destArray = addressJSON.optJSONArray("types");
      } else {
        destArray = new JSONArray();
      }

      for (int i = 0; i < destArray.length(); i++) {
        String loc_type = destArray.optString(i);
        if (loc_type != null) {
          types.add(loc_type);
        }
      }
      // The nested address.location becomes the canonical point. The top-level location read above
      // becomes the place point, matching the layout buildJsonPlace writes.
      JSONObject pickupJson = addressJSON.optJSONObject("location");
      if (pickupJson != null && pickupJson.has("lat") && pickupJson.has("lng")) {
        final double lat = pickupJson.optDouble("lat");
        final double lng = pickupJson.optDouble("lng");
        canonicalLocation = new GoCatchLatLng(lat, lng);
      }
    }
  }

  /**
   * Passing null as the source selects the address/location format and takes the source code from
   * the JSON.
   */
  public GoCatchPlace(JSONObject cannedPlaceJSON) {
    this(cannedPlaceJSON, null);
  }

  public GoCatchPlace(Address apAddress, GoCatchLatLng latLng) {
    this.source = PlaceSource.HereMapsPlace;
    name = apAddress.getAddressLine(0);
    streetNumber = apAddress.getSubThoroughfare();
    streetName = apAddress.getThoroughfare();
    // The sub-locality is preferred as the suburb, with the locality used only when there is no
    // sub-locality.
    suburb = apAddress.getSubLocality() != null ? apAddress.getSubLocality() : apAddress.getLocality();
    postCode = apAddress.getPostalCode();
    state = apAddress.getAdminArea();
    countryCode = apAddress.getCountryCode();
    types = new ArrayList<>();
    // Places built from an Address always get the single type "route".
    types.add("route");

    location = latLng;

    StringBuilder counter = new StringBuilder();
    int i = 0;

    // Joins every address line, each followed by a space: the lines "1 A St" and "Sydney NSW" give
    // "1 A St Sydney NSW ". When there are no lines, getMaxAddressLineIndex() returns -1 and the
    // loop does not run.
    while(i < apAddress.getMaxAddressLineIndex() + 1) {
      counter.append(apAddress.getAddressLine(i)).append(" ");
      ++i;
    }
    m_addressSubtitle = counter.toString();
    try {
      // Android's Address throws IllegalStateException when no coordinates are set. In that case
      // canonicalLocation stays null, and location keeps whatever latLng was passed, possibly
      // null.
      canonicalLocation = new GoCatchLatLng(apAddress.getLatitude(), apAddress.getLongitude());
      if (this.location == null)
        this.location = canonicalLocation;
    }catch (IllegalStateException e)
    {
      // address has no latitude/longitude set
    }
  }

  /**
   * Translates a locator LocationDetails to GoCatchPlace
   * @param autocompletePlace
   */
  public GoCatchPlace(LocationDetails autocompletePlace) {
    // An autocomplete place has a name, description and locator ID but no coordinates or address
    // parts; lookupPlace fills in the address parts.
    source = PlaceSource.GooglePlaces;
    name = autocompletePlace.name;
    m_addressSubtitle = autocompletePlace.description;
    m_placeId = autocompletePlace.placeId;
    types = new ArrayList<>();
  }

  /**
   * @return the title to display for this place, or an empty string
   */
  public String addressTitle() {
    // Tries, in order, the canned title, then the name, then the street name, and returns ""
    // instead of null.
    if (!TextUtils.isEmpty(m_addressTitle)) {
      return m_addressTitle;
    }
    if (!TextUtils.isEmpty(name)) {
      return name;
    }
    return !TextUtils.isEmpty(streetName) ? streetName : "";
  }

  /**
   * @return the subtitle to display for this place, or an empty string
   */
  public String addressSubtitle() {
    if (!TextUtils.isEmpty(m_addressSubtitle)) {
      return m_addressSubtitle;
    }
    return !TextUtils.isEmpty(suburb) ? suburb : "";
  }

  /**
   * Return place title and subtitle concatenated
   */
  public String addressFull() {
    // Avoids repeating text. Equal strings, ignoring case, give one copy. If the subtitle starts
    // with the title minus its last three characters, the subtitle alone is used: "Central
    // Station" trims to "Central Stat", which "Central Station, Sydney" starts with.
    String title = addressTitle();
    String subtitle = addressSubtitle();
    if (title.equalsIgnoreCase(subtitle)) {
      return title;
    }
    // Titles of three characters or fewer are compared whole. An empty title gives an empty
    // prefix, which every subtitle starts with, so the subtitle is returned. This prefix test is
    // case-sensitive, unlike the equality test above.
    if (subtitle.startsWith(title.substring(0, title.length() > 3 ? title.length() - 3 : title.length()))) {
      return subtitle;
    }

    return title + " " + subtitle;
  }

  /**
   * Start building place information from locator request
   */
  public void lookupPlace() {
    // Does nothing without a locator ID. When an override fills the place, no request is made and
    // placeLookup stays null, so waiting() reports false.
    if (!TextUtils.isEmpty(m_placeId)) {
      if (PlaceOverrides.getInstance().applyOverride(this)) {
        return;
      }
      placeLookup = new PlaceDetailsRequest();
      // The callback is registered before the request starts, so a result that arrives at once
      // still reaches onSuccess or onError.
      placeLookup.addCallback(this);
      placeLookup.requestDetails(m_placeId);
    }
  }
  /**
   * @return true while a place lookup has been started, has not failed and no location is set
   */
  public boolean waiting() {
    // True only between starting a request and getting a location or a failure. A place that never
    // called lookupPlace, or has no locator ID, is not waiting.
    return location == null && !m_failedLookup && !TextUtils.isEmpty(m_placeId) && placeLookup != null;
  }

  public static boolean isValid(GoCatchPlace place) {

    // A zero latitude or a zero longitude on its own makes the place invalid: (0.0, 151.2) is
    // rejected. Double.compare tells -0.0 apart from 0.0, so a negative zero passes.
    if(place.getLocation() == null || Double.compare(place.getLocation().lat, 0.0)==0  || Double.compare(place.getLocation().lng, 0.0)==0)
    {
      return false;
    }
    return true;
  }

  @Override
  public void onSuccess(final String name, final String streetNumber, final String streetName, final String suburb, final String postCode, final String state, final String countryCode, Location location) {
    // A name from autocomplete is kept unless it is empty or AppUtils.startsWithDigit reports true
    // for it, in which case the looked-up name replaces it. The other address parts are always
    // overwritten, even with null.
    if (TextUtils.isEmpty(this.name) || AppUtils.startsWithDigit(this.name)) {
      this.name = name;
    }
    this.streetNumber = streetNumber;
    this.streetName = streetName;
    this.suburb = suburb;
    this.postCode = postCode;
    this.state = state;
    this.countryCode = countryCode;

    // The delegate hears about the result only after every field is assigned.
    if (m_delegate != null) m_delegate.onPlaceResolved(this);
  }

  @Override
  public void onError(final String message) {
    // A request with a status, or a retry count that has reached the limit, ends the lookup. With
    // the count starting at 0, errors one to three each start a new request and the fourth error
    // reports failure.
    if (placeLookup.status != null || m_placeResolutionCount >= MAX_PLACE_RESOLUTION_ATTEMPTS) {
      m_failedLookup = true;
      if (m_delegate != null) m_delegate.onPlaceResolutionFailed(this);
      return;
    }
    // A fresh request is built for each retry, and this place registers as its callback again.
    placeLookup = new PlaceDetailsRequest();
    placeLookup.addCallback(this);
    placeLookup.requestDetails(m_placeId);
    ++m_placeResolutionCount;
    AppLogger.getInstance().logWarning("GoCatchPlace (%s) resolution failed - error(%s) - retrying %d", m_placeId, message, m_placeResolutionCount);
  }

  /**
   * Create a JSON object of location data
   * @param place - place of location to build JSON from
   * @return JSON object representing input place
   */

  public static JsonObject buildJsonPlace(final GoCatchPlace place) {

    JsonObject resultJson = new JsonObject();
    JsonObject addressJson = new JsonObject();


    // A null field becomes "" here, so readers of this JSON always find every key. The name comes
    // from getShortNameAddress, not from the name field.
    addressJson.addProperty("source", place.source.getValue());
    addressJson.addProperty("name", place.getShortNameAddress() != null ? place.getShortNameAddress() : "");
    addressJson.addProperty("street_number", place.streetNumber != null ? place.streetNumber : "");
    addressJson.addProperty("route", place.streetName != null ? place.streetName : "");
    addressJson.addProperty("locality", place.suburb != null ? place.suburb : "");
    addressJson.addProperty("postal_code", place.postCode != null ? place.postCode : "");
    addressJson.addProperty("administrative_area_level_1", place.state != null ? place.state : "");
    addressJson.addProperty("iso_country_code", place.countryCode != null ? place.countryCode : "");
    JsonArray typesArray = new JsonArray();
    for (String type : place.types) {
      typesArray.add(new JsonPrimitive(type));
    }
    addressJson.add("types", typesArray);

    JsonObject locationJson = null;

    if (place.canonicalLocation != null) {
      locationJson = new JsonObject();
      locationJson.addProperty("lat", place.canonicalLocation.getLat());
      locationJson.addProperty("lng", place.canonicalLocation.getLng());
      addressJson.add("location", locationJson);

    }
    resultJson.add("address", addressJson);
    // The top-level location prefers the place point. Without one it reuses the same canonical
    // object already placed under address.location.
    if (place.location != null) {
      JsonObject actualLocationJson = new JsonObject();
      actualLocationJson.addProperty("lat", place.location.getLat());
      actualLocationJson.addProperty("lng", place.location.getLng());
      resultJson.add("location", actualLocationJson);
    } else  if (locationJson != null) {
      resultJson.add("location", locationJson);
    }
    return resultJson;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GoCatchPlace place = (GoCatchPlace) o;

    // Equality covers the locator ID, the address parts, the canonical point, types and source.
    // The place point, snap data, titles and airport and lockout fields are ignored.
    if (m_placeId != null ? !m_placeId.equals(place.m_placeId) : place.m_placeId != null) return false;
    if (name != null ? !name.equals(place.name) : place.name != null) return false;
    // A null street number here matches an empty one on the other place, so a place compares equal
    // to its own parcelled copy. The same tolerance applies to streetName, suburb and state. It is
    // one-directional: "" here against null there is still unequal.
    if (streetNumber != null ? !streetNumber.equals(place.streetNumber) : place.streetNumber != null && !TextUtils.isEmpty(place.streetNumber)) return false;
    if (streetName != null ? !streetName.equals(place.streetName) : place.streetName != null && !TextUtils.isEmpty(place.streetName)) return false;
    if (suburb != null ? !suburb.equals(place.suburb) : place.suburb != null && !TextUtils.isEmpty(place.suburb)) return false;
    if (postCode != null ? !postCode.equals(place.postCode) : place.postCode != null) return false;
    if (state != null ? !state.equals(place.state) : place.state != null && !TextUtils.isEmpty(place.state)) return false;
    if (countryCode != null ? !countryCode.equals(place.countryCode) : place.countryCode != null) return false;
    if (canonicalLocation != null ? !canonicalLocation.equals(place.canonicalLocation) : place.canonicalLocation != null) return false;
    if (types != null ? !types.equals(place.types) : place.types != null) return false;
    return source == place.source;

  }

  @Override
  public int hashCode() {
    // Combines the same fields that equals compares, each with the usual 31-multiplier scheme and
    // 0 for null.
    int result = m_placeId != null ? m_placeId.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (streetNumber != null ? streetNumber.hashCode() : 0);
    result = 31 * result + (streetName != null ? streetName.hashCode() : 0);
    result = 31 * result + (suburb != null ? suburb.hashCode() : 0);
    result = 31 * result + (postCode != null ? postCode.hashCode() : 0);
    result = 31 * result + (state != null ? state.hashCode() : 0);
    result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
    result = 31 * result + (canonicalLocation != null ? canonicalLocation.hashCode() : 0);
    result = 31 * result + (types != null ? types.hashCode() : 0);
    result = 31 * result + (source != null ? source.hashCode() : 0);
    return result;
  }

  /**************************************************************
   *
   * Required for parcel
   *
   **************************************************************/

  protected GoCatchPlace(Parcel in) {
    // Each read must match writeToParcel in order and type. Adding a field means inserting it at
    // the same position in both methods.
    m_placeId = in.readString();
    m_failedLookup = in.readByte() != 0;
    m_addressTitle = in.readString();
    m_addressSubtitle = in.readString();
    m_snapCenter = in.readParcelable(GoCatchLatLng.class.getClassLoader());
    m_snapRadius = in.readFloat();
    location = in.readParcelable(GoCatchLatLng.class.getClassLoader());
    name = in.readString();
    streetNumber = in.readString();
    streetName = in.readString();
    suburb = in.readString();
    postCode = in.readString();
    state = in.readString();
    countryCode = in.readString();
    canonicalLocation = in.readParcelable(GoCatchLatLng.class.getClassLoader());
    types = new ArrayList<>();
    // types is rebuilt as a new list, so an unparcelled place never has null types.
    in.readList(types, LocationEntryType.class.getClassLoader());
    int tmpSource = in.readInt();
    // -1 marks a null source. Any other number is an ordinal, not the JSON value.
    source = tmpSource == -1 ? null : PlaceSource.values()[tmpSource];
    airportTitle = in.readString();
    airportDescription = in.readString();
    airportFee = in.readString();
    lockedOut = in.readByte() != 0;
    lockoutTitle = in.readString();
    lockoutMessage = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(m_placeId);
    dest.writeByte((byte) (m_failedLookup ? 1 : 0));
    dest.writeString(m_addressTitle);
    dest.writeString(m_addressSubtitle);
    dest.writeParcelable(m_snapCenter, flags);
    dest.writeFloat(m_snapRadius);
    dest.writeParcelable(location, flags);
    dest.writeString(name);
    // These three fields alone are written as "" when null, so on the unparcelled copy they read
    // as empty strings, which the is...Defined checks still treat as undefined.
    dest.writeString(streetNumber != null ? streetNumber : "");
    dest.writeString(streetName != null ? streetName : "");
    dest.writeString(suburb != null ? suburb : "");
    dest.writeString(postCode);
    dest.writeString(state);
    dest.writeString(countryCode);
    dest.writeParcelable(canonicalLocation, flags);
    dest.writeList(types);
    // The ordinal is written here, while buildJsonPlace writes getValue(). Both hold the same
    // number only while the enum keeps its current order.
    dest.writeInt(source == null ? -1 : source.ordinal());
    dest.writeString(airportTitle);
    dest.writeString(airportDescription);
    dest.writeString(airportFee);
    dest.writeInt(lockedOut ? 1 : 0);
    dest.writeString(lockoutTitle);
    dest.writeString(lockoutMessage);
  }

  /**
   * Android uses this creator to rebuild places from a Parcel and to size arrays of them.
   */
  public static final Parcelable.Creator<GoCatchPlace> CREATOR = new Parcelable.Creator<GoCatchPlace>() {
    @Override
    public GoCatchPlace createFromParcel(Parcel in) {
      return new GoCatchPlace(in);
    }

    @Override
    public GoCatchPlace[] newArray(int size) {
      return new GoCatchPlace[size];
    }
  };

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }
}
