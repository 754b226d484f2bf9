/*
 * Tests SettingsActivity's preferences and how their saved values reach the rest of the app. It
 * covers list entries filled from Database, the chosen sensor used for temperature, the number
 * dialogs that save only valid input, and Up from settings and updates. JUnit makes a new test
 * instance for each test, so the settings field is a fresh activity each time.
 */
package com.jalvetra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.jalvetra.stubs.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTest {

	private final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	/**
	 * The default preferences, the same store the app reads the injector flow and autoconnect
	 * settings from.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);

	/** Opens the preference's dialog, types the values and presses OK. */
	private void enter(String key, String... values) {
		// Calls the preference's onClick through reflection to open its dialog as a tap would.
		ReflectionHelpers.callInstanceMethod(Preference.class, settings.findPreference(key), "onClick");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(values[0]);
		// Only two-number preferences such as mixtureSensor get a second value.
		if (values.length > 1) {
			((EditText) dialog.findViewById(R.id.editText2)).setText(values[1]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the OK press, such as a toast, run before the test reads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sensorAndUnitListsShowTheDatabaseRows() {
		// Added to the database before a new activity is built, because the field's activity
		// filled its lists earlier.
		new Database(RuntimeEnvironment.getApplication()).addUnit(Unit.ADDRESS, "Ethanol unit");
		SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference sensors = (ListPreference) reopened.findPreference("temperatureSensor");
		assertArrayEquals(new CharSequence[] { "Sensor 1", "Sensor 2", "Sensor 3" }, sensors.getEntries());
		assertArrayEquals(new CharSequence[] { "0", "1", "2" }, sensors.getEntryValues());
		ListPreference units = (ListPreference) reopened.findPreference("autoconnectUnit");
		assertArrayEquals(new CharSequence[] { "Ethanol unit" }, units.getEntries());
		// A unit's entry shows its name and stores its address.
		assertArrayEquals(new CharSequence[] { Unit.ADDRESS }, units.getEntryValues());
	}

	@Test
	public void theChosenSensorIsWhatTheTemperatureUses() throws Exception {
		((ListPreference) settings.findPreference("temperatureSensor")).setValue("1");
		// Connected only after the choice is saved, so the app reads Sensor 2.
		DrunkCarActivity app = connect();
		// Reading 45 is Sensor 2's border for 50 degrees; Sensor 1 would give 64.
		unit.temperatureReading = 45;
		app.findViewById(R.id.TempRequest).performClick();
		idleUntil(() -> text(app, R.id.Temp).equals("Temp: 50\u00b0C"));
	}

	@Test
	public void injectorFlowDialogSavesAnIntegerAndRefusesOtherText() {
		enter("injectorFlow", "200");
		// Saved as an int, not as the typed string.
		assertEquals(200, preferences.getInt("injectorFlow", 0));
		enter("injectorFlow", "abc");
		assertEquals("Not saved, unknown value.", ShadowToast.getTextOfLatestToast());
		// The refused text leaves the earlier 200 in place.
		assertEquals(200, preferences.getInt("injectorFlow", 0));
	}

	@Test
	public void mixtureSensorDialogSavesTwoNumbersAndRefusesOtherText() {
		enter("mixtureSensor", "0.5", "4.5");
		// The two numbers are stored as one string joined by an underscore.
		assertEquals("0.5_4.5", preferences.getString("mixtureSensor", null));
		enter("mixtureSensor", "0.6", "x");
		assertEquals("Not saved, unknown value.", ShadowToast.getTextOfLatestToast());
		// One bad field refuses both, so neither half changes.
		assertEquals("0.5_4.5", preferences.getString("mixtureSensor", null));
	}

	private static boolean showsUp(Activity activity) {
		return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	@Test
	public void upReturnsToTheMainScreen() {
		assertTrue(showsUp(settings));
		// android.R.id.home is the item the Up button sends.
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent up = shadowOf(settings).getNextStartedActivity();
		assertEquals(DrunkCarActivity.class.getName(), up.getComponent().getClassName());

		ConnectivityManager network = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Takes the network away before UpdatesActivity is created.
		shadowOf(network).setActiveNetworkInfo(null);
		UpdatesActivity updates = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
		assertTrue(showsUp(updates));
		updates.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		up = shadowOf(updates).getNextStartedActivity();
		assertEquals(DrunkCarActivity.class.getName(), up.getComponent().getClassName());
	}
}
