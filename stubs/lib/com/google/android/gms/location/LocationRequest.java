// Stand-in for Google Play services' LocationRequest (play-services), written for this project.
package com.google.android.gms.location;

/**
 * How often and how precisely updates are wanted. The setters return this request.
 */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/** Balanced power, the real default. Kept only: LocationClient always prefers GPS. */
	int priority = 102;
	/** Milliseconds between updates; LocationClient passes it on as the provider's minimum time. */
	long interval = 3600000;
	/** Kept only; the platform providers take one minimum time. */
	long fastestInterval = 600000;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		this.fastestInterval = millis;
		return this;
	}
}
