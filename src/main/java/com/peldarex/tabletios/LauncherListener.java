/*
 * Sets the activity's licenseStatus unless the activity is finishing. a sets it to 1 for any
 * argument, b sets 2 only for 561 and c sets 2 only for 3. Other arguments leave it unchanged.
 */
package com.peldarex.tabletios;

class LauncherListener implements com.google.a.b.a.m {
	final LauncherActivity activity;

	LauncherListener(LauncherActivity launcherActivity) {
		super();
		activity = launcherActivity;
	}

	@Override
	public void b(int i) {
		if (!activity.isFinishing() && i == 561)
			activity.licenseStatus = 2;
	}

	@Override
	public void c(int i) {
		if (!activity.isFinishing() && i == 3)
			activity.licenseStatus = 2;
	}

	@Override
	public void a(int j) {
		if (!activity.isFinishing())
			activity.licenseStatus = 1;
	}
}
