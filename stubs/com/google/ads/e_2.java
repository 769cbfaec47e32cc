// Stands in for the ad SDK's error code (com.google.ads): plain stand-in.
package com.google.ads;

public enum e_2 {
	NO_FILL
}
