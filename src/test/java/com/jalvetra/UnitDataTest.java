/*
 * Checks the State tab's figures and the unit commands against the Unit class from the stubs
 * package. Each test connects through AppTest.connect, then presses a button or pushes a raw
 * message with unit.send. It then waits with idleUntil until the screen, or the unit's recorded
 * requests, gains or borders, change. unit.requests keeps request codes in order, the first four
 * from connecting, so later codes are read from index 4. Tests that must change the unit before
 * the app starts pair it themselves, and connect keeps it.
 */
package com.jalvetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvetra.stubs.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The State tab's live figures and the unit commands, against the unit stand-in. */
public class UnitDataTest extends AppTest {

	private DrunkCarActivity app;

	@Test
	public void connectingAsksForInjectorsReportsVersionAndSerialNumber() throws Exception {
		app = connect();
		// Connecting sends codes 8, 9, 7 and 6 before any command.
		assertEquals(Arrays.asList(8, 9, 7, 6), unit.requests.subList(0, 4));
		assertEquals("Ethanol unit (" + Unit.ADDRESS + ")", text(app, R.id.Info));
	}

	@Test
	public void injectorsAreCreatedAndLitByTheStateBits() throws Exception {
		app = connect();
		// 0x05 is binary 0101: bits 0 and 2 are set, so lamps 1 and 3 of the four light.
		unit.injectorBits = 0x05;
		app.findViewById(R.id.CheckRequest).performClick();
		idleUntil(() -> lamps().equals(Arrays.asList(true, false, true, false)));
	}

	private List<Boolean> lamps() {
		ViewGroup injects = app.findViewById(R.id.Injects);
		List<Boolean> lamps = new ArrayList<Boolean>();
		for (int i = 0; i < injects.getChildCount(); i++) {
			int icon = shadowOf(((ImageView) injects.getChildAt(i)).getDrawable()).getCreatedFromResId();
			// A lamp counts as lit when its image was made from presence_online.
			lamps.add(icon == android.R.drawable.presence_online);
		}
		return lamps;
	}

	@Test
	public void temperatureIsInterpolatedBetweenTwoBorders() throws Exception {
		app = connect();
		// Sensor 1's borders 38 and 51 stand for 70 and 60 degrees.
		unit.temperatureReading = 45;
		app.findViewById(R.id.TempRequest).performClick();
		// (45 − 38) / (51 − 38) × 10 is about 5.4 degrees below 70, which gives 64.6, shown as 64.
		idleUntil(() -> text(app, R.id.Temp).equals("Temp: 64\u00b0C"));
	}

	@Test
	public void temperatureBelowTheFirstBorderIs100AndBeyondTheLastIsMinus30() throws Exception {
		app = connect();
		// 10 lies before the first border and 250 beyond the last, so neither is interpolated.
		unit.temperatureReading = 10;
		app.findViewById(R.id.TempRequest).performClick();
		idleUntil(() -> text(app, R.id.Temp).equals("Temp: 100\u00b0C"));
		unit.temperatureReading = 250;
		app.findViewById(R.id.TempRequest).performClick();
		idleUntil(() -> text(app, R.id.Temp).equals("Temp: -30\u00b0C"));
	}

	@Test
	public void mixtureUsesTheDefaultsOrTheE0AndE100Fields() throws Exception {
		app = connect();
		app.findViewById(R.id.MixtureRequest).performClick();
		// With E0 and E100 empty, the default ends turn the reading 150 into 48%.
		idleUntil(() -> text(app, R.id.Mixture).equals("Sensor: 150 Ethanol: 48%\nE85 50:50 N95"));
		((EditText) app.findViewById(R.id.E0)).setText("4.0");
		((EditText) app.findViewById(R.id.E100)).setText("2.0");
		app.findViewById(R.id.MixtureRequest).performClick();
		// The same reading with the fields' ends gives 53%.
		idleUntil(() -> text(app, R.id.Mixture).equals("Sensor: 150 Ethanol: 53%\nE85 57:43 N95"));
	}

	@Test
	public void engineReportsGiveGainFuelAndConsumption() throws Exception {
		app = connect();
		// The unit's injectors are open a fifth of the time: 140 cc/min * 60 * 0.2 = 1.68 l/h.
		idleUntil(() -> text(app, R.id.CurrentLH).equals(" 1.7") && text(app, R.id.AvgLH).equals(" 1.7"));
		assertEquals("Gain: 20%", text(app, R.id.Gain));
		// " -1.0" is the no-value reading; this test never delivers a GPS fix.
		assertEquals(" -1.0", text(app, R.id.CurrentLKm));
	}

	@Test
	public void aSavedInjectorFlowChangesTheConsumption() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("injectorFlow", 280).commit();
		app = connect();
		// Twice the flow: 280 cc/min × 60 × 0.2 = 3.36 l/h, shown as " 3.4".
		idleUntil(() -> text(app, R.id.CurrentLH).equals(" 3.4"));
	}

	@Test
	public void fuelFromCode5CountsFromTheSecondSample() throws Exception {
		// Paired here so that engineRunning can be set before connect starts the app.
		unit = Unit.pair();
		unit.engineRunning = false;
		app = connect();
		// The count is in microseconds of injector open time: one minute, 140 cc at 140 cc/min.
		byte[] sample = Unit.message(5, 4).putInt(60000000).array();
		unit.send(sample);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep gives the first sample time to arrive; that sample alone leaves the fuel text
		// empty.
		assertEquals("", text(app, R.id.Fuel));
		unit.send(sample);
		idleUntil(() -> text(app, R.id.Fuel).equals("0.140 l"));
	}

	@Test
	public void twoFuelSamplesWithTheSameTimeGiveNoCurrentRate() throws Exception {
		unit = Unit.pair();
		unit.engineRunning = false;
		app = connect();
		// Two reports at the same run time, five minutes in 64 us ticks: injectors open one minute, then two.
		unit.send(Unit.message(16, 8).putInt(937500).putInt(4687500));
		// 937500 × 64 us is 60 s of open injectors in 4687500 × 64 us, which is 300 s. The second
		// report doubles the open time to 120 s, or 0.280 l.
		idleUntil(() -> text(app, R.id.Fuel).equals("0.140 l"));
		unit.send(Unit.message(16, 8).putInt(1875000).putInt(4687500));
		idleUntil(() -> text(app, R.id.Fuel).equals("0.280 l"));
		// Both reports share one run time, so there is no elapsed time for a rate and " -1.0"
		// shows.
		assertEquals(" -1.0", text(app, R.id.CurrentLH));
	}

	private List<SeekBar> seekBars() {
		// Bars are collected row by row, so index i is gain i.
		TableLayout table = app.findViewById(R.id.ScrollViewTL);
		List<SeekBar> seekBars = new ArrayList<SeekBar>();
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (row.getChildAt(j) instanceof SeekBar) {
					seekBars.add((SeekBar) row.getChildAt(j));
				}
			}
		}
		return seekBars;
	}

	@Test
	public void uploadedGainsComeBackOnLoad() throws Exception {
		app = connect();
		List<SeekBar> seekBars = seekBars();
		assertEquals(25, seekBars.size());
		((TabHost) app.findViewById(R.id.tabhost)).setCurrentTab(1);
		// Tab 1 is made current and the looper is run so the bars get laid out; the widths show
		// that they were.
		shadowOf(Looper.getMainLooper()).idle();
		for (SeekBar seekBar : seekBars) {
			assertTrue(seekBar.getWidth() > 0);
		}
		byte[] gains = new byte[25];
		for (int i = 0; i < 25; i++) {
			// Values 50 to 74 differ by position, so a shifted or reordered gain would fail.
			gains[i] = (byte) (50 + i);
			seekBars.get(i).setProgress(50 + i);
		}
		app.findViewById(R.id.Upload).performClick();
		idleUntil(() -> Arrays.equals(gains, unit.gains));
		// Upload sends code 15, the first request after the four from connecting.
		assertEquals(15, (int) unit.requests.get(4));
		for (SeekBar seekBar : seekBars) {
			seekBar.setProgress(0);
		}
		app.findViewById(R.id.Load).performClick();
		idleUntil(() -> seekBars.get(24).getProgress() == 74);
		for (int i = 0; i < 25; i++) {
			assertEquals(50 + i, seekBars.get(i).getProgress());
		}
		TableRow lastRow = (TableRow) seekBars.get(24).getParent();
		// The row's third child is the label that shows the bar's value.
		assertEquals("74", text(lastRow.getChildAt(2)));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void uploadOldAndSendGoOutWithTheirCodes() throws Exception {
		app = connect();
		seekBars().get(0).setProgress(99);
		app.findViewById(R.id.UpOld).performClick();
		idleUntil(() -> unit.gains[0] == 99);
		assertEquals(0, (int) unit.requests.get(4));

		((Spinner) app.findViewById(R.id.spinner1)).setSelection(1);
		app.findViewById(R.id.SensorSend).performClick();
		// Sensor 2's borders 2 to 13; 82 and up go out as their low 8 bits.
		byte[] sent = { 17, 24, 33, 45, 61, 82, 108, (byte) 138, (byte) 168, (byte) 196, (byte) 218, (byte) 233 };
		idleUntil(() -> Arrays.equals(sent, unit.borders));
		assertEquals(10, (int) unit.requests.get(5));
	}

	@Test
	public void tempCheckAndMixtureSendOneByteEach() throws Exception {
		app = connect();
		app.findViewById(R.id.TempRequest).performClick();
		app.findViewById(R.id.CheckRequest).performClick();
		app.findViewById(R.id.MixtureRequest).performClick();
		idleUntil(() -> unit.requests.size() == 7);
		// The codes follow the clicks in order: temperature 3, check 2, mixture 12.
		assertEquals(Arrays.asList(3, 2, 12), unit.requests.subList(4, 7));
	}

	@Test
	public void autoconnectConnectsToTheSavedUnitWithoutThePicker() throws Exception {
		unit = Unit.pair();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("autoconnect", true).putString("autoconnectUnit", Unit.ADDRESS).commit();
		controller = Robolectric.buildActivity(DrunkCarActivity.class).setup();
		app = controller.get();
		ShadowActivity.IntentForResult picking = shadowOf(app).getNextStartedActivityForResult();
		// With autoconnect on and a saved address, no picker is started for a result.
		assertNull(picking);
		idleUntil(() -> text(app, R.id.State).equals("Connected SN00004711 v3"));
	}
}
