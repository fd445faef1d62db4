// Stand-in for Google Play services' LocationClient (play-services, legacy location API), written
// for this project.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Location client that hands on to android.location.LocationManager. connect() reports its outcome
 * later on the main looper, as the real asynchronous connect does; updates come from the GPS
 * provider when it is enabled, else from the first other enabled provider.
 */
public class LocationClient implements GooglePlayServicesClient {

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Each gms listener with the platform listener that forwards to it. */
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connecting = false;
	private boolean connected = false;

	public LocationClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Posts onConnected(null), or onConnectionFailed when no provider exists, to the main looper.
	 * Calls while connecting or connected do nothing.
	 */
	@Override
	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if (code == ConnectionResult.SUCCESS) {
					connected = true;
					callbacks.onConnected((Bundle) null);
				} else {
					failedListener.onConnectionFailed(new ConnectionResult(code, null));
				}
			}
		});
	}

	/**
	 * Registers a platform listener on the chosen provider that hands every fix to listener, on the
	 * main looper. A second request for the same listener replaces the first. Without an enabled
	 * provider nothing is registered.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener old = listeners.remove(listener);
		if (old != null) {
			locationManager.removeUpdates(old);
		}
		String provider = provider();
		if (provider == null) {
			return;
		}
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, forward);
		locationManager.requestLocationUpdates(provider, request.interval, 0f, forward,
				Looper.getMainLooper());
	}

	/**
	 * The chosen provider's last known location, or null.
	 */
	public Location getLastLocation() {
		String provider = provider();
		return provider == null ? null : locationManager.getLastKnownLocation(provider);
	}

	/**
	 * GPS when enabled, else the first enabled provider other than the passive one, else null.
	 */
	private String provider() {
		if (locationManager == null) {
			return null;
		}
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		List<String> enabled = locationManager.getProviders(true);
		for (String provider : enabled) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				return provider;
			}
		}
		return null;
	}
}
