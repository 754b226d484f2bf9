/*
 * Turns GPS fixes into speed, travelled distance and average speed, kept in static fields that the
 * caller reads after each updateLocation. The constructor resets them, and -1 means no speed yet.
 */
package com.jalvetra;

import android.location.Location;

public class LocationHandler {

	public static float mAvgSpeedKmH;
	public static float mSpeedKmH;
	public static float mTraveledKm;

	private static Location mFirstLocation;
	private static Location mLastLocation;
	
	public LocationHandler() {
	    mAvgSpeedKmH = 	-1;
	    mSpeedKmH	=	-1;
	    mTraveledKm	=	0;
	    
	    mFirstLocation = null;
	    mLastLocation = null;
	}
	
	public void updateLocation(Location loc)
	{
		mSpeedKmH = loc.getSpeed() * 3.6f;
		
	    	if (mFirstLocation != null)
	    	{
	    		// A leg counts only when more than 3500 ms have passed since the last counted fix.
	    		// For example, 1 km after 120000 ms gives 1 / (120000/3600000) = 30 km/h.
	    		if (loc.getTime() - mLastLocation.getTime() > 3500)
	    		{
	    			mTraveledKm += (mLastLocation.distanceTo(loc) / 1000f);
	    			mAvgSpeedKmH = mTraveledKm / ((loc.getTime() - mFirstLocation.getTime()) / (1000f * 3600f));
	    			
	        		mLastLocation = loc;
	    		}
	    	}
	    	else
	    	{
        		mLastLocation = loc;
        		mFirstLocation = loc;
	    	}
	}
}
