/*
 * Asks the held context for the ConnectivityManager on every call, so each answer reflects the
 * network state at that moment.
 */
package com.ixneren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// Tells whether the device has a connected active network
public class ConnectivityTest {
	private Context context;

	public ConnectivityTest(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
