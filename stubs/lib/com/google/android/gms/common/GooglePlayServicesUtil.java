// Stand-in for Google Play services' GooglePlayServicesUtil (play-services), written for this
// project.
package com.google.android.gms.common;

import android.content.Context;
import android.location.LocationManager;

/**
 * Availability check. Here the location services are the platform's own, so they count as
 * available when the LocationManager has a GPS or network provider.
 */
public final class GooglePlayServicesUtil {

	/** The code returned when there is no provider to use (Play services' SERVICE_MISSING). */
	private static final int SERVICE_MISSING = 1;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(
				Context.LOCATION_SERVICE);
		if (locationManager != null) {
			for (String provider : locationManager.getAllProviders()) {
				if (LocationManager.GPS_PROVIDER.equals(provider)
						|| LocationManager.NETWORK_PROVIDER.equals(provider)) {
					return ConnectionResult.SUCCESS;
				}
			}
		}
		return SERVICE_MISSING;
	}
}
