// Stands in for the ad SDK's AdListener (com.google.ads): plain stand-in.
package com.google.ads;

public interface c_2 {
	/** An ad was received. */
	void a(a_2 ad);

	/** No ad was received. */
	void a(a_2 ad, e_2 error);

	/** b, c, d: the ad's screen events; the stand-in raises none. */
	void b(a_2 ad);

	void c(a_2 ad);

	void d(a_2 ad);
}
