package com.jalvetra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.jalvetra.stubs.Phone;
import com.jalvetra.stubs.Unit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** What the tests share: the app started as the phone starts it, and waiting on its threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Unit unit;
	protected ActivityController<DrunkCarActivity> controller;

	/**
	 * Pairs the unit unless a test has, starts the app, picks the unit and waits until the unit is
	 * connected.
	 */
	protected DrunkCarActivity connect() throws Exception {
		if (unit == null) {
			unit = Unit.pair();
		}
		controller = Phone.open();
		DrunkCarActivity app = controller.get();
		idleUntil(() -> text(app, R.id.State).equals("Connected SN00004711 v3"));
		return app;
	}

	/** Stops the app's unit thread, which would run on into the next test. */
	@After
	public void stopApp() {
		if (controller != null) {
			controller.pause();
		}
		if (unit != null) {
			unit.disconnect();
		}
	}

	/** Runs the main looper until the condition holds, ten seconds at most. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
