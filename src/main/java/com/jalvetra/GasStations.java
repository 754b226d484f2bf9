package com.jalvetra;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored gas stations nearest first, measured from a single GPS fix.
 */
public class GasStations extends Activity {

	/**
	 * List of gas stations sorted by distance.
	 */
	private ArrayAdapter<String> mStationsArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_stations);
    
        // Initialize array adapter for gas stations
        mStationsArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        
        // Find and set up the ListView for gas stations
        ListView stationsListView = findViewById(R.id.gas_stations);
        stationsListView.setAdapter(mStationsArrayAdapter);
        stationsListView.setOnItemClickListener(mStationClickListener);
        
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 0 ms and 0 m minimums let the first fix arrive as soon as possible. The listener removes
		// itself after that fix, or onDestroy removes it.
		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        
	}

	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_gas_stations, menu);
		// Returning false keeps the menu from being shown.
		return false;
	}
	
	
	
	/**
	 * The on-click listener for the stations ListView.
	 */
	private AdapterView.OnItemClickListener mStationClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		}
	};
	
	LocationManager locationManager;
	
	// Define a listener that responds to location updates
	LocationListener locationListener = new LocationListener() {
		
	    public void onLocationChanged(Location location) {
	    	// We care about only one.
	    	locationManager.removeUpdates(locationListener);
	    	// The progress bar only marks the wait for the first fix.
	    	findViewById(R.id.progressBar2).setVisibility(ProgressBar.GONE);
 	    	makeList(location);
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) {}

	    public void onProviderEnabled(String provider) {}

	    public void onProviderDisabled(String provider) {}
	  };
	  
	  void makeList(Location location)
	  {
		  // Create list of gas stations
		  List<Float> distanceList = new ArrayList<Float>();
		  
		  Database database = new Database(getApplicationContext());
		  Cursor cursor = database.getGasStations();
		  
		  int nameIndex 		= cursor.getColumnIndex("name");
		  int latitudeIndex 	= cursor.getColumnIndex("latitude");
		  int longitudeIndex	= cursor.getColumnIndex("longitude");
		  
		  Toast.makeText(getApplicationContext(), "stations: " + cursor.getCount(), Toast.LENGTH_SHORT).show();
		  cursor.moveToFirst();
		  // Coordinates are stored as strings that Location.convert must accept. A malformed one
		  // makes it throw IllegalArgumentException.
		  for (int i = 0; i < cursor.getCount(); i++)
		  {
			  // Create a GasStation
			  GasStation station = new GasStation(cursor.getString(nameIndex), Location.convert(cursor.getString(latitudeIndex)), Location.convert(cursor.getString(longitudeIndex)));
			  
			  // Find distance to stations in meters
			  float distance = station.distanceTo(location);
			  
			  // Adding distance to correct list position
			  int pos = 0;
			  // Insertion sort: the new distance goes before the first entry that is equal or
			  // larger. With [1200, 3000] m, 2000 goes to position 1. distanceList and the adapter
			  // must stay index-aligned, since pos is used for both.
			  while (pos < distanceList.size())
			  {
				  if (distance <= distanceList.get(pos))
				  {
					  break;
				  }
				  pos++;
			  }
			  distanceList.add(pos, distance);
			  
			  // Add station to array
			  mStationsArrayAdapter.insert(station.name + "\n" + String.format("%.02f", distance / 1000f) + " km", pos);
			  
			  cursor.moveToNext();
		  }
		  cursor.close();


	  }
}
