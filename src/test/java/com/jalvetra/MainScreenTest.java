/*
 * Covers the main screen at start and the picker round trip. With no saved unit, the activity
 * starts SelectDeviceActivity for a result. Robolectric only records that intent, so the tests
 * build the picker from it themselves and hand its result back with receiveResult. The last tests
 * check the picker's list on its own and XmlReader's null result for input that is not its file.
 */
package com.jalvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import com.jalvetra.stubs.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

public class MainScreenTest extends AppTest {

	private static int color(View tab) {
		// The tab backgrounds are expected to be ColorDrawables; any other drawable fails the
		// cast.
		return ((ColorDrawable) tab.getBackground()).getColor();
	}

	@Test
	public void startShowsFourTabsTheSensorsTheDialsAndThePicker() {
		controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		DrunkCarActivity app = controller.get();
		TabHost tabs = app.findViewById(R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getChildCount());
		// The current tab is gray and the others are #202020; making tab 2 current moves the gray
		// to it.
		assertEquals(Color.GRAY, color(tabs.getTabWidget().getChildAt(0)));
		assertEquals(Color.parseColor("#202020"), color(tabs.getTabWidget().getChildAt(2)));
		tabs.setCurrentTab(2);
		assertEquals(Color.GRAY, color(tabs.getTabWidget().getChildAt(2)));
		assertEquals(Color.parseColor("#202020"), color(tabs.getTabWidget().getChildAt(0)));

		Spinner sensors = app.findViewById(R.id.spinner1);
		assertEquals(3, sensors.getCount());
		assertEquals("Sensor 2", sensors.getItemAtPosition(1));
		assertTrue(app.findViewById(R.id.speedometer) instanceof Speedometer);
		ViewGroup smallMeters = app.findViewById(R.id.smallmeters);
		assertTrue(smallMeters.getChildAt(0) instanceof Thermometer);
		assertTrue(smallMeters.getChildAt(1) instanceof Fuelmeter);

		// No unit was saved, so start-up goes straight to the picker.
		ShadowActivity.IntentForResult picking = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(SelectDeviceActivity.class.getName(), picking.intent.getComponent().getClassName());
	}

	@Test
	public void pickedUnitIsConnectedAndSaved() throws Exception {
		// Paired before the picker is built, so it appears among the bonded devices.
		unit = Unit.pair();
		controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		DrunkCarActivity app = controller.get();
		Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(SelectDeviceActivity.class, pick).setup().get();
		ListView devices = picker.findViewById(R.id.new_devices);
		assertEquals("Ethanol unit\n" + Unit.ADDRESS, devices.getItemAtPosition(0));
		devices.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Unit.ADDRESS, shadowOf(picker).getResultIntent().getStringExtra(SelectDeviceActivity.EXTRA_DEVICE_ADDRESS));
		assertTrue(picker.isFinishing());

		// Passes the picker's own result back, as the system would after finish.
		shadowOf(app).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(ShadowToast.showedToast("New unit saved."));
		Cursor units = new Database(app).getUnits();
		assertTrue(units.moveToFirst());
		// Column 0 of getUnits holds the address and column 1 the name.
		assertEquals(Unit.ADDRESS, units.getString(0));
		assertEquals("Ethanol unit", units.getString(1));
		// Connecting runs on the app's unit thread, so the test waits for the state text.
		idleUntil(() -> text(app, R.id.State).startsWith("Connected"));
	}

	@Test
	public void backFromThePickerShowsNoUnitSelected() {
		controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		DrunkCarActivity app = controller.get();
		Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(SelectDeviceActivity.class, pick).setup().get();
		picker.onBackPressed();
		// Back without setResult gives RESULT_CANCELED and a null intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		shadowOf(app).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("No unit selected.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new Database(app).getUnits().getCount());
	}

	@Test
	public void pickerListsDiscoveredDevicesOnceAndHidesItsProgressBarWhenDiscoveryEnds() {
		// Without an enabled adapter, onCreate would list nothing and start no discovery.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Activity picker = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
		View progress = picker.findViewById(R.id.progressBar1);
		assertEquals(View.VISIBLE, progress.getVisibility());
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(found).setName("Other");
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		// The second ACTION_FOUND for the same device must not add a row.
		picker.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Broadcasts are delivered on the main looper, so they land only when it runs.
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = picker.findViewById(R.id.new_devices);
		assertEquals(1, devices.getCount());
		assertEquals("Other\n00:11:22:33:44:55", devices.getItemAtPosition(0));
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void xmlReaderGivesNullForAStreamThatIsNotItsXml() {
		// The cases are no XML at all, a different root, a sensor with 3 borders instead of 14,
		// and a latitude that is not a number, whose NumberFormatException is caught as a
		// RuntimeException.
		assertNull(XmlReader.getTemperatureSensors(stream("not xml")));
		assertNull(XmlReader.getTemperatureSensors(stream("<gasStations></gasStations>")));
		assertNull(XmlReader.getTemperatureSensors(stream("<temperatureSensors><sensor name=\"A\">1 2 3</sensor></temperatureSensors>")));
		assertNull(XmlReader.getGasStations(stream("<gasStations><station name=\"A\" latitude=\"x\" longitude=\"1\"/></gasStations>")));
		// An empty root is a valid file and gives an empty list, not null.
		assertEquals(0, XmlReader.getGasStations(stream("<gasStations/>")).size());
	}

	private static ByteArrayInputStream stream(String text) {
		// getBytes uses the default charset, which does not matter for this ASCII text.
		return new ByteArrayInputStream(text.getBytes());
	}
}
