// Stands in for the ROAM unified reader API (com.roam.roamreaderunifiedapi), which no registry
// serves here: the reader's connection status callback.
package com.roam.roamreaderunifiedapi.callback;

/**
 * Told when the selected reader connects, disconnects or fails.
 */
public interface DeviceStatusHandler {

	void onConnected();

	void onDisconnected();

	void onError(String message);
}
