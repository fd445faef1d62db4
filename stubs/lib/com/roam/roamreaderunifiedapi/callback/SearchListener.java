// Stands in for the ROAM unified reader API (com.roam.roamreaderunifiedapi), which no registry
// serves here: the callback of a reader search.
package com.roam.roamreaderunifiedapi.callback;

import com.roam.roamreaderunifiedapi.data.Device;

/**
 * Told of each reader a search finds, then once when the search ends.
 */
public interface SearchListener {

	void onDeviceDiscovered(Device device);

	void onDiscoveryComplete();
}
