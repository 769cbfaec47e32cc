// Stands in for the separate status bar program (a host): the service the launcher binds to.
package iandroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class StatusBarService extends Service {
	private final StatusBarServiceStub binder = new StatusBarServiceStub();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
