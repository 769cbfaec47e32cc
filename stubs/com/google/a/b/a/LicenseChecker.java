// Stands in for the licence library's checker: a stand-in that always refuses. There is no key,
// server or setting; nothing makes it allow.
package com.google.a.b.a;

import android.content.Context;

public class LicenseChecker {
	/** The reason a refusal carries: not licensed. */
	private static final int NOT_LICENSED = 561;

	public LicenseChecker(Context context) {
	}

	/**
	 * The callback hears 561 before checkAccess returns, with no call to a licensing service as
	 * the library's checker makes.
	 */
	public void checkAccess(m callback) {
		callback.b(NOT_LICENSED);
	}
}
