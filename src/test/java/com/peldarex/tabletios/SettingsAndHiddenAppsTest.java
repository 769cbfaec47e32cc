/*
 * Tests the settings screen reached by tapping the launcher's settings item, the preferences it
 * writes, and the hidden-apps list. openSettings builds the PreferenceActivity from the intent the
 * tap started, after pausing the launcher as the system would. A test resumes the controller to
 * come back. Font colour takes effect while the launcher is paused, whereas grid size, stretch and
 * locale take effect only after restart. ActivityAppManagement lists hidden apps by their stored
 * titles and shows one again when it is chosen.
 */
package com.peldarex.tabletios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.iophpe.launchios.R;
import com.peldarex.tabletios.items.AppItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The settings screen opened from the settings item, its preferences taking
 * effect, and the hidden apps list.
 */
public class SettingsAndHiddenAppsTest extends LauncherTestBase {

	/** Taps the settings item and opens the screen its intent names, the launcher paused below. */
	PreferenceActivity openSettings() {
		tap(find(activity.getString(R.string.launcher_settings)));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		return Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
	}

	@Test
	public void settingsItemOpensAPreferenceForEveryKeyAndFontColorRethemesAtOnce() {
		start();
		AppPreferences prefs = activity.controller.getSettings();
		// Read before the screen opens, so the later compare shows that opening it changes none of
		// the values the launcher uses.
		List before = Arrays.asList(prefs.isStretchEnabled(), prefs.getTabletLayout(), prefs.isShortcutAllowed(), prefs.getGridRows(),
				prefs.isHidingEnabled(), prefs.isAnimationOnResume(), prefs.isTransitionAnimationEnabled(), prefs.getFontColor(), prefs.getLocale());
		PreferenceActivity settings = openSettings();
		// the screen's defaults are the values the launcher reads
		assertEquals(before, Arrays.asList(prefs.isStretchEnabled(), prefs.getTabletLayout(), prefs.isShortcutAllowed(), prefs.getGridRows(),
				prefs.isHidingEnabled(), prefs.isAnimationOnResume(), prefs.isTransitionAnimationEnabled(), prefs.getFontColor(), prefs.getLocale()));
		for (String key : Arrays.asList("enableStretch", "tabletLayout", "allowShortcut", "5rows", "enableHiding",
				"animationOnResume", "lowQualityAnimation", "fontColor", "locale"))
			assertNotNull(key, settings.findPreference(key));
		assertEquals(ActivityAppManagement.class.getName(), hiddenAppsEntry(settings).getComponent().getClassName());

		ListPreference fontColor = (ListPreference) settings.findPreference("fontColor");
		// The three values in order; only black and white are checked below.
		assertEquals(Arrays.asList("auto", "white", "black"), Arrays.asList(fontColor.getEntryValues()));
		fontColor.setValue("black");
		idle(10);
		// Black text is theme mode 1 and white is 0, and the folder title changes colour at once,
		// without a restart.
		assertEquals(1, activity.controller.getThemeMode());
		assertEquals(Color.BLACK, activity.folderTitle.getCurrentTextColor());
		fontColor.setValue("white");
		idle(10);
		assertEquals(0, activity.controller.getThemeMode());
		assertEquals(Color.WHITE, activity.folderTitle.getCurrentTextColor());
	}

	@Test
	public void gridSizeAndLocaleApplyOnTheNextStart() {
		start();
		PreferenceActivity settings = openSettings();
		((CheckBoxPreference) settings.findPreference("5rows")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("tabletLayout")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("enableStretch")).setChecked(false);
		((ListPreference) settings.findPreference("locale")).setValue("de");
		// The new row count is not applied on resume; 4 rows remain until the activity is built
		// again.
		controller.resume();
		assertEquals(4, activity.getRowCount());
		// Measured while stretch is still on, for comparison after the restart.
		int stretchedGap = activity.profile.pageColumnGap;

		restart();
		DeviceProfile profile = activity.profile;
		assertEquals(5, activity.getRowCount());
		assertEquals(5, activity.getColumnCount());
		// 5 rows by 5 columns give a capacity of 25.
		assertEquals(25, activity.controller.getPageLayout().getCapacity());
		// not stretched: narrower gaps and the grid in the middle of the page
		assertTrue(profile.pageColumnGap < stretchedGap);
		// Without stretch the grid is centred: two equal margins, five icons and four gaps make
		// the screen width, within 1 pixel.
		assertEquals(profile.screenWidth, profile.pageLeft * 2 + 5 * profile.iconWidth + 4 * profile.pageColumnGap, 1);
		// the locale is set when the application starts
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("de", Locale.getDefault().getLanguage());
		assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void hiddenAppsListByTitleAndComeBackWhenChosen() {
		// package names in the reverse order of the titles
		install("com.example.a", "com.example.a.Main", "Gamma");
		install("com.example.b", "com.example.b.Main", "Beta");
		install("com.example.c", "com.example.c.Main", "Alpha");
		AppDatabase db = database();
		// A location of -1 hides an app, so the apps titled Gamma and Alpha start out hidden.
		db.setAppLocation("com.example.a", "com.example.a.Main", -1);
		db.setAppLocation("com.example.c", "com.example.c.Main", -1);
		// the user renamed Gamma before hiding it
		db.updateAppTitle("com.example.a", "com.example.a.Main", "Able", -1);
		start();
		assertNull(find("Alpha"));
		assertNull(find("Able"));

		Intent intent = hiddenAppsEntry(openSettings());
		ActivityAppManagement hidden = Robolectric.buildActivity(ActivityAppManagement.class, intent).setup().get();
		// Sorted by shown title: Able (the renamed Gamma) comes before Alpha. Sorting by installed
		// label would give Alpha before Gamma instead.
		assertEquals(Arrays.asList("Able", "Alpha"), titles(hidden.getListAdapter()));
		// Clicking entry 0 unhides Able and drops it from the list.
		shadowOf(hidden.getListView()).performItemClick(0);
		assertEquals(Arrays.asList("Alpha"), titles(hidden.getListAdapter()));
		controller.resume();
		idle(50);

		assertNotNull(find("Able"));
		// After the restart Able is still shown, so unhiding was stored; Gamma is never found
		// because it now shows as Able.
		restart();
		assertNotNull(find("Able"));
		assertNotNull(find("Beta"));
		assertNull(find("Alpha"));
		assertNull(find("Gamma"));
	}

	static Intent hiddenAppsEntry(PreferenceActivity settings) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The hidden-apps entry is the last preference at the top level of the screen.
		return screen.getPreference(screen.getPreferenceCount() - 1).getIntent();
	}

	static List titles(ListAdapter adapter) {
		List titles = new ArrayList();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((AppItem) adapter.getItem(i)).title);
		return titles;
	}
}
