// Stands in for the ROAM unified reader API (com.roam.roamreaderunifiedapi), which no registry
// serves here: a card reader found by a search, known by its name.
package com.roam.roamreaderunifiedapi.data;

/**
 * A card reader, as a search reports it.
 */
public class Device {

	private final String name;

	public Device(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
