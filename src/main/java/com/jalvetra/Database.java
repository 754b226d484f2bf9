/*
 * Opens a local SQLite database through the nested SQLiteOpenHelper and exposes cursors over three
 * tables: temperature sensors, saved units keyed by MAC address, and gas stations. When the
 * database file is first created, onCreate builds all three tables and fills sensors and stations
 * from XML assets parsed by XmlReader. The two update methods replace a table's content entirely:
 * they drop and recreate the table, then insert the list with each row's id set to its list
 * position.
 */
package com.jalvetra;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * This class provides access to database
 */
public class Database {
	private static final String DATABASE_NAME = "drunkCar.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on devices that already
	 * have the database.
	 */
	private static final int DATABASE_VERSION = 2;
	
	private DBHelper mDBHelper;
	private Context context;
	
    /**
     * Constructor
     * @param pContext
     */
    Database(Context pContext) {
    	context = pContext;
        mDBHelper = new DBHelper(pContext);    
    }
    
    /**
     * Return a cursor offering access to app's temperature sensors (id and name).
     * @return a cursor
     */
    Cursor getTempSensors() { 
    	String[] columns = { "id", "name"};
    	return mDBHelper.getWritableDatabase().query("temperatureSensors", columns, null, null, null, null, null);
    }
    
    /**
     * Return a cursor offering access to all columns of app's temperature sensors.
     * @return a cursor
     */
    Cursor getTempSensors2() { 
    	// Returns id, name and all fourteen temperature columns t100 to tm30.
    	return mDBHelper.getWritableDatabase().query("temperatureSensors", null, null, null, null, null, null);
    }
    
    /**
     * Return a cursor offering access to app's saved units.
     * @return a cursor
     */
    Cursor getUnits() { 
    	String[] columns = { "MACaddress", "name"};
    	return mDBHelper.getReadableDatabase().query("savedUnits", columns, null, null, null, null, null);
    }
    
    /**
     * Return a cursor offering access to app's saved gas stations.
     * @return a cursor
     */
    Cursor getGasStations() { 
    	String[] columns = { "name", "latitude", "longitude"};
    	return mDBHelper.getReadableDatabase().query("gasStations", columns, null, null, null, null, null);
    }
    
    /**
     * Stores given unit to database.
     * @param MACAddress
     * @param name if null, MAC address is used instead.
     */
    public void addUnit(String MACAddress, String name) {
    	// A null address stores nothing; a null name falls back to the address.
    	if (MACAddress != null) {
    		if(name == null) {
    			name = MACAddress;
    		}
    		Toast.makeText(context, name + " " + MACAddress, Toast.LENGTH_LONG).show();
	    	ContentValues cv = new ContentValues();
	    	cv.put("MACaddress", MACAddress);
	    	cv.put("name", name);
	    	// MACaddress is the primary key, so saving an address already present makes insert
	    	// return -1, the confirmation toast is skipped and the existing row keeps its name.
	    	long insertResult = mDBHelper.getWritableDatabase().insert("savedUnits", null, cv);
	    	if(insertResult != -1) {
	    		Toast.makeText(context, "New unit saved.", Toast.LENGTH_SHORT).show();
	    	}
    	}
    }
    
    /**
     * Null yields false without touching the table; otherwise the whole temperatureSensors table
     * is replaced by the list.
     */
    public boolean updateTemperatureSensors(List<TemperatureSensor> pSensors) {
    	if (pSensors == null) {
    		return false;
    	}
    	return mDBHelper.updateTempSensors(mDBHelper.getWritableDatabase(), pSensors);
    }
    
    public boolean updateGasStations(List<GasStation> pStations) {
    	if (pStations == null) {
    		return false;
    	}
    	return mDBHelper.updateGasStations(mDBHelper.getWritableDatabase(), pStations);
    }
    
    /**
     * Database helper class.
     */
    static class DBHelper extends SQLiteOpenHelper {
    	
    	private Context context;
    	
        /**
         * The context is kept for toasts and for opening assets in onCreate.
         */
        public DBHelper(Context pContext) {
        	super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
        	context = pContext;
        	Log.d("Database", "Constructor");
        }
        
        /**
         * Runs onCreate again, which drops and rebuilds all three tables, so saved units are lost
         * and sensors and stations are reloaded from the assets.
         */
        public void reCreate() {
        	onCreate(this.getWritableDatabase());
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
        	Log.d("Database", "onCreate() start");
        	Toast.makeText(context, "onCreate DB", Toast.LENGTH_SHORT).show();
        	createTableTemperatureSensors(db);
        	createTableSavedUnits(db);
        	createTableGasStations(db);
        	
        	//load data from xml file in assets
        	InputStream is = null;
        	AssetManager am = context.getAssets();
        	// Each asset is loaded in its own try block, so a missing or unreadable first file
        	// does not prevent loading the second; when loading fails the table already exists but
        	// stays empty.
        	try {
				is = am.open("temperatureSensorsRes.xml");
				List<TemperatureSensor> tempSensors = XmlReader.getTemperatureSensors(is);
				boolean ret = updateTempSensors(db, tempSensors);
				Toast.makeText(context, "Storing to database " + (ret ? "successful." : "failed."), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        	
        	//load data from xml file in assets
        	is = null;
        	try {
				is = am.open("gasStationsRes.xml");
				List<GasStation> gasStations = XmlReader.getGasStations(is);
				boolean ret = updateGasStations(db, gasStations);
				Toast.makeText(context, "Storing to database " + (ret ? "successful." : "failed."), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        	
        	Log.d("Database", "onCreate() end");
        	
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {   
        }
        
        /**
         * SQL errors are logged and shown as a toast, not rethrown, so a failed create shows up
         * later only as inserts returning -1.
         */
        private void createTableGasStations(SQLiteDatabase db) {
        	try {
        		db.execSQL("DROP TABLE IF EXISTS gasStations");
        		db.execSQL("CREATE TABLE gasStations" + 
        				" (id INTEGER PRIMARY KEY" +
        				", name TEXT" +	
        				", latitude TEXT" +
        				", longitude TEXT" +
        				");");
        	} catch (SQLException e) {
        		Log.d("Database", e.toString());
        		Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        	}
        }
        
     /**
      * Temperatures in descending order, one per column t100 to tm30; updateTempSensors uses its
      * length to decide how many values it stores per sensor.
      */
     public int[] mTemps = {100, 90, 80, 70, 60, 50, 40, 30, 20, 10, 0, -10, -20, -30};
     /**
      * Three rows, each holding one entry per mTemps temperature.
      */
     public int[][] mBorders = {{16, 21, 28, 38, 51, 68, 89, 114, 142, 170, 196, 216, 232, 242},
    	 						{10, 13, 17, 24, 33, 45, 61, 82, 108, 138, 168, 196, 218, 233},
    	 						{15, 24, 35, 47, 60, 75, 95, 118, 145, 169, 194, 212, 228, 241}};
        
        private void createTableTemperatureSensors(SQLiteDatabase db) {
        	try {
        		db.execSQL("DROP TABLE IF EXISTS temperatureSensors");
        		db.execSQL("CREATE TABLE temperatureSensors" + 
        				" (id INTEGER PRIMARY KEY" +
        				", name TEXT" +	
        				", t100 INTEGER, t90 INTEGER, t80 INTEGER, t70 INTEGER, t60 INTEGER, t50 INTEGER, t40 INTEGER, t30 INTEGER, t20 INTEGER, t10 INTEGER" + 
        				", t0 INTEGER, tm10 INTEGER, tm20 INTEGER, tm30 INTEGER" +
        				");");
        	} catch (SQLException e) {
        		Log.d("Database", e.toString());
        		Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        	}
        }
        
        private void createTableSavedUnits(SQLiteDatabase db) {
        	try {
	         	db.execSQL("DROP TABLE IF EXISTS savedUnits");
	        	// Only MACaddress is constrained, so names may repeat.
	        	db.execSQL("CREATE TABLE savedUnits (MACaddress TEXT PRIMARY KEY, name TEXT);");
        	} catch (SQLException e) {
        		Log.d("Database", e.toString());
        		Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        	}
        }
        
        /**
         * 
         * @param db
         * @param pGasStations
         * @return false if there was an error inserting records
         */
        public boolean updateGasStations(SQLiteDatabase db, List<GasStation> pGasStations) {
        	boolean res = true;
 
        	// Dropping and recreating first means rows from earlier calls are gone before
        	// inserting, even if later inserts fail.
        	createTableGasStations(db);
        	
        	ContentValues cv = new ContentValues();    	
        	for (int i = 0; i < pGasStations.size(); i++) {
        		GasStation gasStation = pGasStations.get(i);
        		
        		cv.clear();
        		// The id is the list position, so ids run from 0 to size minus 1 whatever the list
        		// content.
        		cv.put("id", i);
        		cv.put("name", gasStation.name);
        		cv.put("latitude", gasStation.getLatitude());
        		cv.put("longitude", gasStation.getLongitude());
        		
            	long insertResult = db.insert("gasStations", "", cv);
            	// A failed insert only clears the result flag; the loop goes on with the remaining
            	// stations.
            	if(insertResult == -1) {
            		res = false;
            	}
            }
        	
        	return res;
        }
        
        /**
         * 
         * @param db
         * @param pTempSensors
         * @return false if there was an error inserting records
         */
        public boolean updateTempSensors(SQLiteDatabase db, List<TemperatureSensor> pTempSensors) {
        	boolean res = true;
        	
        	// Same drop-and-recreate as for stations, so afterwards the table holds only the given
        	// list.
        	createTableTemperatureSensors(db);
        	
        	ContentValues cv = new ContentValues();    	
        	for (int i = 0; i < pTempSensors.size(); i++) {
        		TemperatureSensor tempSensor = pTempSensors.get(i);
        		
        		cv.clear();
        		cv.put("id", i);
        		cv.put("name", tempSensor.name);
        		// Column names come from the index: j = 0 gives t100, j = 10 gives t0, j = 11
        		// gives tm10 because abs((10 - 11) * 10) is 10, and j = 13 gives tm30. Each
        		// sensor's values array must hold at least mTemps.length, that is 14, entries.
        		for (int j = 0; j < mTemps.length; j++) {
        			cv.put((j <= 10 ? "t" : "tm") + Math.abs((10 - j) * 10), tempSensor.values[j]);
        		}
        		
            	long insertResult = db.insert("temperatureSensors", "", cv);
            	if(insertResult == -1) {
            		res = false;
            	}
            }
        	
        	return res;
        }
        
    }
}
