/*
 * Main screen of the app. onCreate builds four tabs. It then either reconnects to the Bluetooth
 * unit whose address is saved in the autoconnect preferences, or opens SelectDeviceActivity and
 * finishes the connection in onActivityResult. While the activity is resumed, every GPS fix goes
 * to LocationHandler, and the resulting distance and speeds are pushed to UIHandler. When
 * setGpsListener turns logging on, each fix is also written to six files in a new numbered
 * directory, one file per sampling interval. onCreate creates both handlers because the listener
 * that onResume registers uses them.
 */
package com.jalvetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DrunkCarActivity extends Activity {
	
	/**
	 * Static so that the static setTabColor can reach it. It is null until onCreate assigns it, so
	 * setTabColor must not run earlier.
	 */
	private  static TabHost mTabs;
	
	/** Bluetooth device to communicate with. */
	private BTHelper mBTHelper;
	private BTCommunication mBTCommunication;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int REQUEST_SELECT_DEVICE = 1;
	
	/** Graphical user interface handler. */
	private UIHandler mUIHandler;
	
	/** Temperature value from unit. */
	public int temperature = 0;
	
	/** Database helper. */
	private Database mDatabaseHelper;

	/** Main menu gas station item. */
	private final static int MENU_GAS_STATIONS = 0;
	
	/** Main menu application settings item. */
	private final static int MENU_SETTINGS = 1;

	private final static int MENU_UPDATES = 2;
	
	/** Keeps track of how many GPS measuring steps. */
	private static int locationCnt = 0;
	
	/**
	 * Paints every tab indicator dark grey, then repaints the current one grey, so after each
	 * change exactly one tab looks selected.
	 */
	public static void setTabColor()
	{
	  for(int i=0;i<mTabs.getTabWidget().getChildCount();i++)
	    {
	    mTabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#202020"));
	    }
	  mTabs.getTabWidget().getChildAt(mTabs.getCurrentTab()).setBackgroundColor(Color.GRAY);
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drunk_car);

		mTabs = findViewById(R.id.tabhost);
		// setup() must run before addTab when the TabHost is found in the layout rather than
		// hosted by a TabActivity.
		mTabs.setup();
		
		mTabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged(String tabId) {
				setTabColor();
			}
		});
		
		TextView tabTitle;
		// Each of the four tabs pairs a content view from the layout with a centred white 16sp
		// TextView as its indicator.
		TabHost.TabSpec spec = mTabs.newTabSpec("tab1");
		spec.setContent(R.id.tab1);
		tabTitle = new TextView(getApplicationContext());
		tabTitle.setText("State");
		tabTitle.setGravity(Gravity.CENTER);
		tabTitle.setTextColor(Color.WHITE);
		tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		spec.setIndicator(tabTitle);
		mTabs.addTab(spec);

		spec = mTabs.newTabSpec("tab2");
		spec.setContent(R.id.tab2);
		tabTitle = new TextView(getApplicationContext());
		tabTitle.setText("Settings");
		tabTitle.setGravity(Gravity.CENTER);
		tabTitle.setTextColor(Color.WHITE);
		tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		spec.setIndicator(tabTitle);
		mTabs.addTab(spec);

		spec = mTabs.newTabSpec("tab3");
		spec.setContent(R.id.tab3);
		tabTitle = new TextView(getApplicationContext());
		tabTitle.setText("Analog");
		tabTitle.setGravity(Gravity.CENTER);
		tabTitle.setTextColor(Color.WHITE);
		tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		spec.setIndicator(tabTitle);
		mTabs.addTab(spec);

		spec = mTabs.newTabSpec("tab4");
		spec.setContent(R.id.tab4);
		tabTitle = new TextView(getApplicationContext());
		tabTitle.setText("GPS");
		tabTitle.setGravity(Gravity.CENTER);
		tabTitle.setTextColor(Color.WHITE);
		tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		spec.setIndicator(tabTitle);
		mTabs.addTab(spec);
		
		// The change listener fires only on later tab switches, so the first tab is highlighted
		// here by hand.
		setTabColor();

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    		
		mDatabaseHelper = new Database(getApplicationContext());
		
		mUIHandler = new UIHandler(this);
		// locationListener uses both handlers, and onResume registers that listener right after
		// onCreate. The LocationHandler constructor also resets the shared distance and speed
		// totals.
		mLocationHandler = new LocationHandler();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Device selection opens when autoconnect is off or no unit address was saved. The
		// connection starts directly only when both are present.
		if (!sp.getBoolean("autoconnect", false)) 
		{
			Intent serverIntent = new Intent(this, SelectDeviceActivity.class);
			startActivityForResult(serverIntent, REQUEST_SELECT_DEVICE);		
		} else {
			String addr = sp.getString("autoconnectUnit", null);
			if (addr == null)
			{
				Intent serverIntent = new Intent(this, SelectDeviceActivity.class);
				startActivityForResult(serverIntent, REQUEST_SELECT_DEVICE);		
			} else {
				mBTHelper = new BTHelper(addr);
				// mUIHandler must already exist because it is passed in here, and the handler is
				// then given the connection in return.
				mBTCommunication = new BTCommunication(this, mUIHandler, mBTHelper);
				mUIHandler.setBTCommunication(mBTCommunication);
				mDatabaseHelper.addUnit(mBTHelper.mBluetoothAddress, mBTHelper.mBluetoothName);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Zero minimum time and distance deliver every GPS fix. onPause removes the listener, so
		// updates arrive only while the activity is in the foreground.
		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		if (mBTCommunication != null)
			mBTCommunication.resumeCommunication();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	protected void onPause() {
		// Undoes onResume: the screen-on flag is cleared, GPS updates are removed and Bluetooth
		// communication is paused.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		locationManager.removeUpdates(locationListener);
		
		if (mBTCommunication != null)
			mBTCommunication.pauseCommunication();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mBTHelper != null)
			mBTHelper.BTQuit();
		// Log files are open only while mGpsLog is true, so they are closed here only in that
		// case.
		if (mGpsLog)
			closeGpsLogFiles();
				
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_GAS_STATIONS, 0, "Find gas station");
		menu.add(0, MENU_SETTINGS, 0, "Settings");
		menu.add(0, MENU_UPDATES, 0, "Updates");

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent = null;		
		Toast.makeText(getApplicationContext(), ""+item.getItemId(), Toast.LENGTH_SHORT).show();
		switch (item.getItemId())
		{
			case MENU_GAS_STATIONS:
				intent = new Intent(this, GasStations.class);
				break;
			case MENU_SETTINGS:
				intent = new Intent(this, SettingsActivity.class);
				break;
			case MENU_UPDATES:
				intent = new Intent(this, UpdatesActivity.class);
				break;
		}
		startActivity(intent);
		return super.onOptionsItemSelected(item);		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode)
		{
			case REQUEST_SELECT_DEVICE:
				// On success, the returned MAC address builds the same BTHelper, BTCommunication
				// and UIHandler link that the autoconnect path in onCreate builds, and the unit is
				// recorded in the database.
				if (resultCode == Activity.RESULT_OK)
				{
					// Get the device MAC address
					String address = data.getExtras().getString(SelectDeviceActivity.EXTRA_DEVICE_ADDRESS);
					mBTHelper = new BTHelper(address);
					mBTCommunication = new BTCommunication(this, mUIHandler, mBTHelper);
					mUIHandler.setBTCommunication(mBTCommunication);
					// Save to database if not exists
					mDatabaseHelper.addUnit(mBTHelper.mBluetoothAddress, mBTHelper.mBluetoothName);
				}
				else if (resultCode == Activity.RESULT_CANCELED)
				{
					// On cancel no connection exists, so mBTCommunication stays null and onResume
					// and onPause skip it.
					Toast.makeText(getApplicationContext(), "No unit selected.", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
		
	/**
	 * Toast test thread.
	 */
	Thread t = null;
	
	/**
	 * Shows the state of the test thread.
	 */
	public void threadState()
	{
		// Reports in a toast whether t is unset, still alive or finished, together with its
		// Thread.State.
		if (t != null)
		{
			if (t.isAlive())
			{
				Toast.makeText(getApplicationContext(), "Thread t(alive, " + t.getState().toString() + ")", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Thread t(died, " + t.getState().toString() + ")", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
				Toast.makeText(getApplicationContext(), "Thread t(null)", Toast.LENGTH_SHORT).show();
		}
	}
	
	LocationManager locationManager;
	
	// Define a listener that responds to location updates
	LocationListener locationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	// The handler is updated first, so the static totals read on the next lines already
	    	// include this fix.
	    	mLocationHandler.updateLocation(location);
	    	mUIHandler.updateTotalDistance(LocationHandler.mTraveledKm);
	    	mUIHandler.updateSpeed(LocationHandler.mSpeedKmH);
	    	mUIHandler.updateAvgSpeed(LocationHandler.mAvgSpeedKmH);
	    	if (mGpsLog)
	    	{
	    		addGpsLog(location);
	    	}
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {}

	    public void onProviderEnabled(String provider) {
	    	Toast.makeText(getApplicationContext(), "Provider enabled.", Toast.LENGTH_SHORT).show();
	    }

	    public void onProviderDisabled(String provider) {}
	  };
	
	  /** Location handler. */
	  private LocationHandler mLocationHandler;
	  
	  /** Protect from null pointer error. */
	  private boolean mGpsLog = false;
	  
	  /**
	   * Start/stop a GPS logging.
	   * @param start True: Start, False: Stop
	   */
	  public void setGpsListener(boolean start, long updatesEvery)
	  {
		  // mGpsLog is set before the files are created because createGpsLogFiles clears it again
		  // on an IOException.
		  mGpsLog = start;
		  if (start)
		  {
			  createGpsLogFiles();
		  }
		  else
		  {
			  closeGpsLogFiles();
		  }
		  String toast = "stopped";
		  // Read after createGpsLogFiles, so a start that failed is reported as stopped.
		  if (mGpsLog) toast = "started";
    	  Toast.makeText(this, "GPS " + toast, Toast.LENGTH_SHORT).show();
	  }
	  
	    private ArrayList<File> mFiles;
	    /**
	     * Starts as an empty list, so closeGpsLogFiles closes nothing if it runs before any log
	     * files were created.
	     */
	    private ArrayList<OutputStream> mOss = new ArrayList<OutputStream>();
	    private ArrayList<Location> mPrevLocations;
	    private ArrayList<Float> mDistance;
	    
	    void createGpsLogFiles()
	    {
	    	// Picks the first number that has no directory under the app's external files dir. For
	    	// example, if 1 and 2 exist, cnt ends at 3 and the logs go to /3.
	    	int cnt = 1;
			File dir = new File (this.getExternalFilesDir(null) + "/" + cnt);
			while (dir.isDirectory())
			{
				cnt++;
				dir = new File(this.getExternalFilesDir(null) + "/" + cnt);
			}
			
	    	Toast.makeText(getApplicationContext(), "Creating dir " + dir.getPath(), Toast.LENGTH_LONG).show();
	    	dir.mkdir();
	    	
	    	try 
			{
		    	mFiles = new ArrayList<File>();
		    	mOss = new ArrayList<OutputStream>();
		    	mPrevLocations = new ArrayList<Location>();
		    	mDistance = new ArrayList<Float>();
		    	
		    	// Creates six files, output0.txt to output5.txt. The four lists share one index,
		    	// so entry i of each list belongs to the log for an interval of i seconds.
		    	for (int i = 0; i <= 5; i++)
		    	{
		    		mFiles.add(new File(this.getExternalFilesDir(null) + "/" + cnt, "output" + i + ".txt"));
		    		mOss.add(new FileOutputStream(mFiles.get(i)));
		    		mPrevLocations.add(null);
		    		mDistance.add(0f);

		    		mOss.get(i).write(("Logs for GPS trace every " + i + "s.\n").getBytes());
		    	}
			}
			catch (IOException e)
			{
	        	// After an IOException the lists stay only partly filled, so logging stays off.
	        	mGpsLog = false;
	        	Toast.makeText(getApplicationContext(), "Error writing files to " + this.getExternalFilesDir(null) + ".", Toast.LENGTH_SHORT).show();
			}
	    }
	    
	    void closeGpsLogFiles()
	    {
			for (int i = 0; i < mOss.size(); i++)
			{
				try {
					mOss.get(i).close();
				} catch (IOException e) {
					Log.w("File closing", "Could not close file.");
				}
			}
	    }
	    
	    void addGpsLog(Location loc)
	    {

	    	locationCnt++;
	    	
	    	for (int i = 0; i <= 5; i++)
	    	{
	    		// The first fix for each log only marks a start and becomes that log's reference
	    		// point.
	    		if (mPrevLocations.get(i) == null)
	    		{
	    			try {
						mOss.get(i).write((locationCnt + " start\n").getBytes());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					mPrevLocations.set(i, loc);
	    		}
	    		else
	    		{
	    			// These are the meters and milliseconds since this log's reference fix. For
	    			// log i above 0, a line is written only when timeDiff reaches i*1000-500. Log
	    			// 2 needs 1500 ms, so with one fix per second it writes every second fix.
	    			float distDiff = loc.distanceTo(mPrevLocations.get(i));
	    			long timeDiff = loc.getTime() - mPrevLocations.get(i).getTime();
	    			float accuracy = loc.getAccuracy();
	    			
	    			// Log 0 has no threshold: every fix is written to it and also shown on screen
	    			// through UIHandler.
	    			if (i == 0)
	    			{
	   					mUIHandler.printGpsLog(loc.getProvider(), timeDiff, distDiff, loc.getAccuracy());

	    				String toLog = String.format("%d GPS %dms %.2fm (%.0fm)\n", locationCnt, timeDiff, distDiff, accuracy);
	    				
	    				try {
							mOss.get(i).write(toLog.getBytes());
						} catch (IOException e) {
							e.printStackTrace();
						}
	    				mPrevLocations.set(i, loc);
	    			}
	    			else if (timeDiff >= (i * 1000 - 500))
	    			{
	    				// mDistance sums only the legs between written fixes, giving the distance
	    				// travelled along that log's sampling.
	    				mDistance.set(i, mDistance.get(i) + distDiff);
	    				
	    				String toLog = String.format("%d GPS %.0fm - %dms %.2fm (%.0fm)\n", locationCnt, mDistance.get(i), timeDiff, distDiff, accuracy);
	    				try {
							mOss.get(i).write(toLog.getBytes());
						} catch (IOException e) {
							e.printStackTrace();
						}
	    				// The reference moves only when a line is written, so the next timeDiff
	    				// counts from the last logged fix, not the last received one.
	    				mPrevLocations.set(i, loc);
	    			}
	    		}
	    	}
	    }
}
