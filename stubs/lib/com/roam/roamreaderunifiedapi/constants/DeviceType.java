// Stands in for the ROAM unified reader API (com.roam.roamreaderunifiedapi), which no registry
// serves here: the reader models the app selects.
package com.roam.roamreaderunifiedapi.constants;

/**
 * Reader models.
 */
public enum DeviceType {
	RP350x
}
