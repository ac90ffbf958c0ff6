/*
 * Holds a message with a title, body and link, filled from JSON and passed between components as a
 * Parcelable. populate may be called repeatedly and only overwrites fields whose keys are present
 * and non-null. isComplete reports when all three fields are non-empty strings.
 */
package com.pelverio.goCatch.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushMessage implements Parcelable
{
	private String title;
	private String body;
	private String url;

    public PushMessage(){

    }

    /**
     * Absent or JSON-null keys keep the current value, so a partial payload adds to what earlier
     * calls set.
     */
    public void populate(JSONObject jsonObject)
    {
        if ( !jsonObject.isNull( "body" ) )
        {
            setBody( jsonObject.optString( "body" ) );
        }

        if ( !jsonObject.isNull( "title" ) )
        {
            setTitle( jsonObject.optString( "title" ) );
        }

        if ( !jsonObject.isNull( "url" ) )
        {
            setUrl( jsonObject.optString( "url" ) );
        }
    }

    public boolean isComplete(){
        // An empty string counts as missing, just as null does, so a message with all three keys
        // but an empty url is still incomplete.
        if(this.title == null || this.title.isEmpty() || this.body == null || this.body.isEmpty() || this.url == null || this.url.isEmpty()){
            return false;
        }
        return true;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor expects title, body and url in this same order.
        dest.writeString( this.title );
        dest.writeString( this.body );
        dest.writeString( this.url );
    }

    protected PushMessage(Parcel in )
    {
        this.title = in.readString();
        this.body = in.readString();
        this.url = in.readString();
    }

    public static final Creator<PushMessage > CREATOR = new Creator<PushMessage >()
    {
        @Override
        public PushMessage createFromParcel( Parcel source )
        {
            return new PushMessage (source);
        }

        @Override
        public PushMessage[] newArray( int size )
        {
            return new PushMessage [size];
        }
    };
}
