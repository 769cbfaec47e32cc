// Stands in for the ad SDK's AdRequest (com.google.ads): plain stand-in, sends nothing.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
	/** The test-device id that names the emulator. */
	public static final String a = "emulator";

	private final Set testDevices = new LinkedHashSet();

	/** Marks testDevice as a test device; returns this. */
	public AdRequest a(String testDevice) {
		testDevices.add(testDevice);
		return this;
	}

	public Set getTestDevices() {
		return testDevices;
	}
}
