/*
 * Resolves a free-text address to coordinates on a new thread, since Geocoder lookups block, and
 * reports back through the caller's Handler. Only a found match sends a message; when there is no
 * match or an IOException occurs, the caller hears nothing back.
 */
package com.ixneren.ViewDetails;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

// Turns an address into "lat,long" off the main thread and hands it to the handler (what 1, key "address")
public class GeocodingLocation {

    public void getAddressFromLocation(final String locationAddress, final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // At most one result is requested, and only that best match is used.
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        Message message = Message.obtain(handler, 1);
                        Bundle bundle = new Bundle();
                        // Example: latitude 1.5 and longitude 2.25 give "1.5,2.25".
                        bundle.putString("address", address.getLatitude() + "," + address.getLongitude());
                        message.setData(bundle);
                        // The message is handled on the handler's looper thread, not on this
                        // worker thread.
                        message.sendToTarget();
                    }
                } catch (IOException e) {
                    Log.e("GeocodingLocation", "Unable to connect to Geocoder", e);
                }
            }
        }.start();
    }
}
