/*
 * The phone: a stand-in for an Android phone, with Robolectric as its host. It is the app's start,
 * not a test. It pairs the unit stand-in, starts DrunkCarActivity as a launcher would (create,
 * start, resume), taps the unit in the picker that the app opens, asks the unit for the
 * temperature and the mixture, runs the main looper a few seconds, prints the State tab and
 * writes a screenshot to target/screen.png. With -Dphone.menu=Updates (or another item of the
 * main menu) it then opens that item and prints it.
 */
package com.jalvetra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvetra.DrunkCarActivity;
import com.jalvetra.R;
import com.jalvetra.SelectDeviceActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Phone.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric's main thread keeps the JVM alive.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Unit.pair();
		DrunkCarActivity app = open().get();
		run(1000);
		app.findViewById(R.id.TempRequest).performClick();
		app.findViewById(R.id.MixtureRequest).performClick();
		run(2000);
		System.out.println("State tab:");
		print(app.findViewById(R.id.tab1));
		screenshot(app, "target/screen.png");

		String menu = System.getProperty("phone.menu");
		if (menu != null) {
			app.onOptionsItemSelected(new RoboMenuItem(menuItem(menu)));
			Intent next = shadowOf(app).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			run(5000);
			System.out.println(menu + ":");
			print(screen.getWindow().getDecorView());
		}
	}

	/**
	 * Starts the app as a launcher would (create, start, resume). Where it opens the unit picker,
	 * the app pauses, the first unit listed is tapped, and the app gets the result and resumes.
	 */
	public static ActivityController<DrunkCarActivity> open() {
		ActivityController<DrunkCarActivity> controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		DrunkCarActivity app = controller.get();
		ShadowActivity.IntentForResult picking = shadowOf(app).getNextStartedActivityForResult();
		if (picking != null) {
			controller.pause();
			Activity picker = Robolectric.buildActivity(SelectDeviceActivity.class, picking.intent).setup().get();
			ListView devices = picker.findViewById(R.id.new_devices);
			devices.performItemClick(null, 0, 0);
			shadowOf(app).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			controller.resume();
		}
		return controller;
	}

	private static int menuItem(String title) {
		return title.equals("Updates") ? 2 : title.equals("Settings") ? 1 : 0;
	}

	/** Runs what the app's threads post to the main looper, for the given milliseconds. */
	private static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Prints the texts a user reads, a table row on one line, and the injector lamps. */
	private static void print(View view) {
		if (view instanceof TableRow) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < ((TableRow) view).getChildCount(); i++) {
				line.append(((TextView) ((TableRow) view).getChildAt(i)).getText()).append("  ");
			}
			System.out.println(line.toString().trim());
		} else if (view.getId() == R.id.Injects) {
			StringBuilder line = new StringBuilder("Injectors:");
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				int lamp = shadowOf(((ImageView) ((ViewGroup) view).getChildAt(i)).getDrawable()).getCreatedFromResId();
				line.append(lamp == android.R.drawable.presence_online ? " on" : " off");
			}
			System.out.println(line);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		}
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
