package com.jalvetra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.jalvetra.stubs.UpdateServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** The Updates screen against the update server stand-in, reached as the app's HTTPS proxy. */
public class UpdatesTest extends AppTest {

	private ServerSocket server;

	private UpdatesActivity update(File folder) throws Exception {
		server = UpdateServer.start(0, folder);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
		System.setProperty("javax.net.ssl.trustStore", UpdateServer.KEY_STORE);
		System.setProperty("javax.net.ssl.trustStorePassword", UpdateServer.PASSWORD);
		UpdatesActivity updates = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
		idleUntil(() -> text(updates, R.id.log).endsWith("Update completed.\n"));
		return updates;
	}

	@After
	public void stopServer() throws Exception {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		if (server != null) {
			server.close();
		}
	}

	private static Cursor sensors() {
		return new Database(RuntimeEnvironment.getApplication()).getTempSensors();
	}

	@Test
	public void updateReplacesBothTables() throws Exception {
		// The main screen has created the database from the assets before its menu opens Updates.
		assertEquals(3, sensors().getCount());
		UpdatesActivity updates = update(new File("stubs/updates"));
		String step = "Download completed.\nUpdating database.\nUpdate successful.\n";
		assertEquals("Trying to download temperatureSensors file.\n" + step
				+ "Trying to download gasStations file.\n" + step + "Update completed.\n", text(updates, R.id.log));
		Cursor sensors = sensors();
		assertEquals(4, sensors.getCount());
		sensors.moveToLast();
		assertEquals("Sensor 4", sensors.getString(1));
		assertEquals(5, new Database(updates).getGasStations().getCount());
	}

	@Test
	public void noNetworkIsReported() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UpdatesActivity updates = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
		assertEquals("Network connection unavailable.", text(updates, R.id.log));
	}

	@Test
	public void aFileThatIsNotItsXmlFailsAndAMissingFileIsReported() throws Exception {
		assertEquals(3, sensors().getCount());
		File folder = Files.createTempDirectory("updates").toFile();
		Files.write(new File(folder, "temperatureSensorsRes.xml").toPath(), "<html>Not here</html>".getBytes());
		UpdatesActivity updates = update(folder);
		assertEquals("Trying to download temperatureSensors file.\nDownload completed.\nUpdating database.\n"
				+ "Update failed.\nTrying to download gasStations file.\n"
				+ "Unable to retrieve file. URL may be invalid.\nUpdate completed.\n", text(updates, R.id.log));
		assertEquals(3, sensors().getCount());
		assertEquals(4, new Database(updates).getGasStations().getCount());
	}
}
