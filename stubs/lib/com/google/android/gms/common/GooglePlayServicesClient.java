// Stand-in for Google Play services' GooglePlayServicesClient (play-services, legacy location API),
// written for this project.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of Google Play services, with the listeners that hear how its connection goes.
 */
public interface GooglePlayServicesClient {

	/**
	 * Starts connecting; the outcome arrives later through the client's listeners.
	 */
	void connect();

	public interface ConnectionCallbacks {
		/**
		 * The client is connected. The bundle may be null.
		 */
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
