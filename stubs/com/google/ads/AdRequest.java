// Stands in for the ad SDK's AdRequest (com.google.ads): plain stand-in, sends nothing.
package com.google.ads;

public class AdRequest {
	/** The test-device id that names the emulator. */
	public static final String a = "emulator";

	/** Marks testDevice as a test device; the stand-in keeps nothing. Returns this. */
	public AdRequest a(String testDevice) {
		return this;
	}
}
