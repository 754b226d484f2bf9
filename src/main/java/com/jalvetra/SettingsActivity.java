/*
 * Shows the preference screen from R.xml.preferences and fills two list preferences from the
 * database: temperature sensors keyed by id and units keyed by MAC address. Each list displays
 * names but stores the matching key, with both arrays filled from the same cursor row. The menu is
 * inflated, but returning false keeps it from being shown; the home button navigates up.
 */
package com.jalvetra;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);         
    addPreferencesFromResource(R.xml.preferences);
    //fill temperature sensors name list and id  values
    Database database = new Database(getApplicationContext());
    // Columns are found by name; getColumnIndex returns -1 if a column is missing.
    Cursor sensors = database.getTempSensors();
    int colId = sensors.getColumnIndex("id");
    int colName = sensors.getColumnIndex("name");
    int rowCnt = sensors.getCount();
    String[] sensorsId = new String[rowCnt];
    String[] sensorsName = new String[rowCnt];
    int j;
	// Row j of the cursor fills slot j of both arrays, so name j always pairs with id j. For an
	// empty cursor, rowCnt is 0 and the loop never reads.
	sensors.moveToFirst();
	for (j=0; j< rowCnt; j++) 
	  {
		sensorsId[j] = sensors.getString(colId);
		sensorsName[j] = sensors.getString(colName);
		sensors.moveToNext(); 
	  }
	sensors.close();
	// The key "temperatureSensor" must exist in the XML loaded above; the saved value is the
	// sensor id, not its name.
	ListPreference lp = (ListPreference) findPreference("temperatureSensor");
	lp.setEntries(sensorsName);
	lp.setEntryValues(sensorsId);	
	//fill drunkUnits list and values
    Cursor units = database.getUnits();
    // The units pass reuses colId, colName, rowCnt and j, and here the stored value is the unit's
    // MAC address.
    colId = units.getColumnIndex("MACaddress");
    colName = units.getColumnIndex("name");
    rowCnt = units.getCount();
    String[] unitAddress = new String[rowCnt];
    String[] unitName = new String[rowCnt];
	units.moveToFirst();
	for (j=0; j< rowCnt; j++) 
	  {
		unitAddress[j] = units.getString(colId);
		unitName[j] = units.getString(colName);
		units.moveToNext(); 
	  }
	units.close();
	lp = (ListPreference) findPreference("autoconnectUnit");
	lp.setEntries(unitName);
	lp.setEntryValues(unitAddress);
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_settings, menu);
        return false;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	// Goes up to the parent activity declared for this one, instead of just finishing this
        	// screen.
        	NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
    
}
