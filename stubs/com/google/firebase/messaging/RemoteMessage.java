// Stand-in for the Firebase class com.google.firebase.messaging.RemoteMessage: a message as the
// device delivers it to the app, a Bundle whose string entries are the sender's data, besides the
// delivery's own keys (from, google.*, gcm.*, message_type, collapse_key).
package com.google.firebase.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import java.util.Map;

public final class RemoteMessage implements Parcelable {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        // build the data map from the message bundle on first access
        if (data == null) {
            Map<String, String> toPutBundle = new ArrayMap<>();
            for(String key : bundle.keySet())
            {
                Object value = bundle.get(key);
                if(value instanceof String) {
                    String valueAsString = (String) value;
                    // The below keys we will be just ignoring
                    if( key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("message_type") || key.equals("collapse_key") ) {
                        continue; // we are not putting these keys in a bundle .
                    }
                    toPutBundle.put(key,valueAsString);
                }
            }
            data = toPutBundle;
        }
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(bundle);
    }

    public static final Parcelable.Creator<RemoteMessage> CREATOR = new Parcelable.Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            return new RemoteMessage(in.readBundle(RemoteMessage.class.getClassLoader()));
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
