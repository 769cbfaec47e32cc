/*
 * Lists the apps the database reports as hidden, sorted by title, and restores the one tapped. The
 * launcher activity comes from the Application, and its controller and database do the work, while
 * the adapter drops the row so the list matches what is still hidden.
 */
package com.peldarex.tabletios;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.items.AppItem;

import java.util.Collections;
import java.util.Vector;

/**
 * The hidden apps, by title. Choosing one puts it back at the end of the home screen.
 */
public class ActivityAppManagement extends ListActivity {

	private LauncherActivity launcher;
	private ArrayAdapter adapter;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		launcher = ((Application) getApplication()).getActivity();
		Vector apps = launcher.database.getHiddenApps(launcher, true);
		// Sorted once here; rows are only removed afterwards, so the order holds.
		Collections.sort(apps, new AppTitleComparator(this));
		adapter = new HiddenAppAdapter(apps);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		AppItem item = (AppItem) adapter.getItem(position);
		// addItemAtEnd stores the new location, which takes the app off the hidden list.
		launcher.controller.addItemAtEnd(item);
		launcher.database.restoreApp(item);
		// Removing from the adapter updates the list without reloading the hidden apps.
		adapter.remove(item);
	}

	class HiddenAppAdapter extends ArrayAdapter {
		HiddenAppAdapter(Vector apps) {
			super(ActivityAppManagement.this, R.layout.hidden_app_item, apps);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused, so the layout is inflated only when none is given.
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.hidden_app_item, parent, false);
			AppItem item = (AppItem) getItem(position);
			((ImageView) view.findViewById(R.id.icon)).setImageBitmap(item.getIcon());
			((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
			return view;
		}
	}
}
