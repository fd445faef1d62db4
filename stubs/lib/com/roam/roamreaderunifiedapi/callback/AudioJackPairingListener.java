// Stands in for the ROAM unified reader API (com.roam.roamreaderunifiedapi), which no registry
// serves here: the audio jack pairing callback (the app only names the type).
package com.roam.roamreaderunifiedapi.callback;

/**
 * Callback of an audio jack pairing request.
 */
public interface AudioJackPairingListener {
}
