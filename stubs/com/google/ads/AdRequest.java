// Stands in for the ad SDK's AdRequest (com.google.ads): plain stand-in, sends nothing.
package com.google.ads;

public class AdRequest {
	/** The test-device id that names the emulator. */
	public static final String TEST_EMULATOR = "emulator";

	/** Why no ad came. */
	public enum ErrorCode {
		/**
		 * Only NO_FILL exists here; the SDK's ErrorCode also has invalid-request, network and
		 * internal errors.
		 */
		NO_FILL
	}

	/** Marks testDevice as a test device; the stand-in keeps nothing. Returns this. */
	public AdRequest addTestDevice(String testDevice) {
		return this;
	}
}
