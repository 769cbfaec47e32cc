// Stands in for the ad SDK's interface of an ad that can be shown (com.google.ads): plain stand-in.
package com.google.ads;

public interface j {
	/** Shows the ad. */
	void a();
}
