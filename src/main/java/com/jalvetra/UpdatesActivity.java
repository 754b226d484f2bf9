/*
 * Downloads two XML resource files in a background task, loads each into the local database and
 * appends every step to an on-screen log. onCreate starts the task only when a network is
 * connected, otherwise it writes a message instead. The two downloads run one after the other,
 * each in its own try block, so a failure in the first does not skip the second. Messages from
 * publishProgress are appended on the UI thread by onProgressUpdate, and the final result by
 * onPostExecute.
 */
package com.jalvetra;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdatesActivity extends Activity
{	
	private TextView mLog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updates);
		
		mLog = findViewById(R.id.log);
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			new PerformUpdates().execute();
		}
		else
		{
			mLog.setText(mLog.getText()+"Network connection unavailable.");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_updates, menu);
		// Returning false means the inflated menu is not shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
	        case android.R.id.home:
	        {
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        }
		}
		return super.onOptionsItemSelected(item);
	}
	private class PerformUpdates  extends AsyncTask<Object, String, String> 
	{
		@Override
		protected void onProgressUpdate(String... progress)
		{
			mLog.setText(mLog.getText()+progress[0]+"\n");
		}
		@Override
		protected void onPostExecute(String result)
		{
			mLog.setText(mLog.getText()+result+"\n");
		}
		@Override
		protected String doInBackground(Object... args)
		{
			Database database = new Database(getApplicationContext());
			InputStream stream = null;
			String urlString;
			try
			{
				publishProgress("Trying to download temperatureSensors file.");
				urlString="https://updates.example/temperatureSensorsRes.xml";
				stream = downloadUrl(urlString);
				publishProgress("Download completed.");
				
				publishProgress("Updating database.");
				// The parsed list goes straight into the database, and the boolean that update
				// returns picks the message.
				if(!database.updateTemperatureSensors(XmlReader.getTemperatureSensors(stream))){publishProgress("Update failed.");}
				else{publishProgress("Update successful.");}
			}
			catch (IOException e)
			{
				publishProgress("Unable to retrieve file. URL may be invalid.");
			}
			finally {if (stream != null){try{stream.close();}catch (IOException e){e.printStackTrace();}}}
			// Clearing the stream here means the second finally block sees null, rather than
			// closing the first stream again, if the second download throws before assigning it.
			stream = null;
			try
			{
				publishProgress("Trying to download gasStations file.");
				urlString="https://updates.example/gasStationsRes.xml";
				stream = downloadUrl(urlString);
				publishProgress("Download completed.");
				
				publishProgress("Updating database.");
				if(!database.updateGasStations(XmlReader.getGasStations(stream))){publishProgress("Update failed.");}
				else{publishProgress("Update successful.");}
			}
			catch (IOException e)
			{
				publishProgress("Unable to retrieve file. URL may be invalid.");
			}
			finally {if (stream != null){try {stream.close();} catch (IOException e) {e.printStackTrace();}}}
			return "Update completed.";
		}
	}
	/**
	 * Connects with a 15 s connect timeout and a 10 s read timeout. The response code is only
	 * logged, not checked; for error statuses getInputStream throws an IOException, which the
	 * callers report as a retrieval failure. The caller owns the returned stream and must close
	 * it.
	 */
	private InputStream downloadUrl(String urlString) throws IOException
	{
		int response=1;
	    URL url = new URL(urlString);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setReadTimeout(10000 /* milliseconds */);
	    conn.setConnectTimeout(15000 /* milliseconds */);
	    conn.setRequestMethod("GET");
	    conn.setDoInput(true);
	    // Starts the query
	    conn.connect();
	    response = conn.getResponseCode();
	    Log.d("Download " + urlString, "The response is: " + response);
	    return conn.getInputStream();
	}	
}
