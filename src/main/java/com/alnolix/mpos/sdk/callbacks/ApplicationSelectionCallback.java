package com.alnolix.mpos.sdk.callbacks;

/**
 * Asked to choose an application on a card that holds several.
 */
public interface ApplicationSelectionCallback {
}
