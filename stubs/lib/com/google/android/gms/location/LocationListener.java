// Stand-in for Google Play services' location LocationListener (play-services), written for this
// project.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives the fixes requested through LocationClient.requestLocationUpdates.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
