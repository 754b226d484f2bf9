/*
 * Exercises the GPS side without a unit: LocationHandler's distance and fix spacing,
 * DrunkCarActivity's speed, distance and average readouts and its log files, and the GasStations
 * list. fix builds a GPS-provider Location. deliver feeds it through the shadow LocationManager
 * and then runs the main looper, so the listeners' screen updates are done before the assertions
 * read them.
 */
package com.jalvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class GpsTest extends AppTest {

	/**
	 * Base fix time in milliseconds; the tests use only offsets from it.
	 */
	private static final long T0 = 1700000000000L;

	private static Location fix(double latitude, double longitude, long time, float speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(time);
		fix.setSpeed(speed);
		fix.setAccuracy(5);
		return fix;
	}

	private static void deliver(Activity activity, Location fix) {
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void twoFixesGiveDistanceSpeedAndAverage() {
		controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		DrunkCarActivity app = controller.get();
		deliver(app, fix(59.0, 18.0, T0, 10));
		// 10 m/s times 3.6 is 36.0 km/h; with only one fix there is nothing to measure, so the
		// distance stays 0.00.
		assertEquals("36.0", text(app, R.id.CurrentKmH));
		assertEquals("0.00", text(app, R.id.Distance));
		// 0.01 degrees of latitude, 1.11 km, in a minute.
		deliver(app, fix(59.01, 18.0, T0 + 60000, 20));
		assertEquals("72.0", text(app, R.id.CurrentKmH));
		assertEquals("1.11", text(app, R.id.Distance));
		// 66.8 fits the distance over the minute between the fixes, about 1.113 km times 60, while
		// the distance display rounds that to 1.11.
		assertEquals("66.8", text(app, R.id.AvgKmH));
	}

	@Test
	public void locationHandlerSkipsAFixWithin3500MsOfTheLastCountedOne() {
		Location first = fix(59.0, 18.0, T0, 0);
		Location skipped = fix(59.05, 18.0, T0 + 3500, 0);
		Location counted = fix(59.01, 18.0, T0 + 3501, 0);
		LocationHandler handler = new LocationHandler();
		handler.updateLocation(first);
		handler.updateLocation(skipped);
		// The fix at exactly 3500 ms is not counted, even though it is 0.05 degrees away.
		assertEquals(0f, LocationHandler.mTraveledKm, 0f);
		handler.updateLocation(counted);
		// The distance is measured from the first fix, so the skipped fix did not become the point
		// that later distances start from.
		assertEquals(first.distanceTo(counted) / 1000f, LocationHandler.mTraveledKm, 1e-6f);
	}

	@Test
	public void gpsLogWritesEachLogByItsIntervalIntoANewFolder() throws Exception {
		controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		DrunkCarActivity app = controller.get();
		// Stop before any start has nothing to close.
		app.findViewById(R.id.gpsLogStop).performClick();
		app.findViewById(R.id.gpsLogStart).performClick();
		assertEquals("GPS started", ShadowToast.getTextOfLatestToast());
		deliver(app, fix(59.0, 18.0, T0, 5));
		deliver(app, fix(59.0001, 18.0, T0 + 1000, 5));
		deliver(app, fix(59.0002, 18.0, T0 + 3000, 5));
		app.findViewById(R.id.gpsLogStop).performClick();
		assertEquals("GPS stopped", ShadowToast.getTextOfLatestToast());

		// The first start after launch writes into folder "1" of the app's external files
		// directory.
		File folder = new File(app.getExternalFilesDir(null), "1");
		List<String> log0 = Files.readAllLines(new File(folder, "output0.txt").toPath());
		assertEquals("Logs for GPS trace every 0s.", log0.get(0));
		assertEquals("1 start", log0.get(1));
		// 0.0001 degrees of latitude is about 11.1 m, so each step prints 11.xx m.
		assertTrue(log0.get(2), log0.get(2).matches("2 GPS 1000ms 11\\.\\d\\dm \\(5m\\)"));
		assertTrue(log0.get(3), log0.get(3).matches("3 GPS 2000ms 11\\.\\d\\dm \\(5m\\)"));
		// Log i takes a fix once about i seconds have passed since its last one.
		int[] lines = { 4, 4, 3, 3, 2, 2 };
		// With fixes at 0, 1000 and 3000 ms, logs 0 and 1 take both later fixes, logs 2 and 3 take
		// only the one at 3000 ms, and logs 4 and 5 take none; each log also has its header and
		// start line.
		for (int i = 0; i <= 5; i++) {
			assertEquals("output" + i, lines[i], Files.readAllLines(new File(folder, "output" + i + ".txt").toPath()).size());
		}
		List<String> log2 = Files.readAllLines(new File(folder, "output2.txt").toPath());
		assertTrue(log2.get(2), log2.get(2).matches("3 GPS 22m - 3000ms 22\\.\\d\\dm \\(5m\\)"));
		// The screen log lists the newest fix first and leaves out the numbering and start line
		// that the files have.
		assertTrue(text(app, R.id.gpsLog).matches("GPS 2000ms 11\\.\\d\\dm \\(5m\\)\nGPS 1000ms 11\\.\\d\\dm \\(5m\\)\n"));

		app.findViewById(R.id.gpsLogStart).performClick();
		assertTrue(new File(app.getExternalFilesDir(null), "2/output5.txt").isFile());
		app.findViewById(R.id.gpsLogStop).performClick();
	}

	@Test
	public void aLogThatCannotBeCreatedLeavesLoggingOff() throws Exception {
		controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		DrunkCarActivity app = controller.get();
		// A plain file where the first log folder would go.
		assertTrue(new File(app.getExternalFilesDir(null), "1").createNewFile());
		app.findViewById(R.id.gpsLogStart).performClick();
		// The folder "1" cannot be made, so start reports that logging is stopped, and the next
		// fix still updates the speed.
		assertEquals("GPS stopped", ShadowToast.getTextOfLatestToast());
		deliver(app, fix(59.0, 18.0, T0, 10));
		assertEquals("36.0", text(app, R.id.CurrentKmH));
	}

	@Test
	public void gasStationsAreListedNearestFirstFromTheFirstFix() {
		Activity stations = Robolectric.buildActivity(GasStations.class).setup().get();
		assertEquals(View.VISIBLE, stations.findViewById(R.id.progressBar2).getVisibility());
		// This position gives the Huddinge station a distance of 0.00 km. As the first fix, it
		// also hides the progress bar.
		deliver(stations, fix(59.2370, 17.9819, T0, 0));
		assertEquals(View.GONE, stations.findViewById(R.id.progressBar2).getVisibility());
		ListView list = stations.findViewById(R.id.gas_stations);
		assertEquals(4, list.getCount());
		assertEquals("Huddinge\n0.00 km", list.getItemAtPosition(0));
		for (int i = 1; i < 4; i++) {
			assertTrue(km(list, i - 1) <= km(list, i));
		}
		assertEquals("Centrum", ((String) list.getItemAtPosition(1)).split("\n")[0]);
	}

	@Test
	public void leavingGasStationsBeforeAFixStopsItsGps() {
		ActivityController<GasStations> stations = Robolectric.buildActivity(GasStations.class).setup();
		LocationManager locations = (LocationManager) stations.get().getSystemService(Context.LOCATION_SERVICE);
		// There is one GPS request while the screen is open and none after destroy, even though no
		// fix ever came.
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		stations.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	private static float km(ListView list, int position) {
		String row = (String) list.getItemAtPosition(position);
		// Cuts out the number between the newline and the trailing " km", e.g. "Huddinge\n0.00 km"
		// gives 0.00.
		return Float.parseFloat(row.substring(row.indexOf('\n') + 1, row.length() - 3));
	}
}
