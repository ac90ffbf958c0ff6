/*
 * A latitude/longitude pair with chainable setters and value equality on both coordinates, passed
 * between Android components as a Parcelable.
 */
package com.pelverio.goCatch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GoCatchLatLng implements Parcelable
{
	public double	lat;
	public double	lng;

	public GoCatchLatLng()
	{
	}

	public GoCatchLatLng( double lat, double lng )
	{
		this.lat = lat;
		this.lng = lng;
	}

	protected GoCatchLatLng(Parcel in)
	{
		lat = in.readDouble();
		lng = in.readDouble();
	}

	public static final Creator<GoCatchLatLng> CREATOR = new Creator<GoCatchLatLng>()
	{
		@Override
		public GoCatchLatLng createFromParcel(Parcel in)
		{
			return new GoCatchLatLng(in);
		}

		@Override
		public GoCatchLatLng[] newArray(int size)
		{
			return new GoCatchLatLng[size];
		}
	};

	/**
	 * Returns this so that calls can chain, as in new GoCatchLatLng().setLat(a).setLng(b).
	 */
	public GoCatchLatLng setLat( double lat )
	{
		this.lat = lat;
		return this;
	}

	public GoCatchLatLng setLng( double lng )
	{
		this.lng = lng;
		return this;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lng;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( obj == null )
		{
			return false;
		}

		if ( !(obj instanceof GoCatchLatLng) )
		{
			return false;
		}

		// Uses exact double comparison: 0.0 and -0.0 compare equal, NaN never equals itself, and
		// coordinates that differ in the last bit count as different points.
		return (lat == ((GoCatchLatLng)obj).getLat() && lng == ((GoCatchLatLng)obj).getLng());
	}

	@Override
	public int hashCode()
	{
		// Adding 0.0 turns -0.0 into 0.0, so values that equals() matches hash alike.
		long bits = Double.doubleToLongBits(lat + 0.0) * 31 + Double.doubleToLongBits(lng + 0.0);
		return (int)(bits ^ (bits >>> 32));
	}

	@Override
	public String toString()
	{
		return "GoCatchLatLng{" + "lat=" + lat + ", lng=" + lng + '}';
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order, lat then lng, must match the Parcel constructor.
		dest.writeDouble(lat);
		dest.writeDouble(lng);
	}
}
