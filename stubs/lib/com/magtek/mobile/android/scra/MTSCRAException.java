// Stand-in for MagTek's MTSCRAException (MagTek SCRA Android SDK), written for this project.
package com.magtek.mobile.android.scra;

/**
 * A reader configuration error.
 */
public class MTSCRAException extends Exception {

	private static final long serialVersionUID = 1L;

	public MTSCRAException(String message) {
		super(message);
	}
}
