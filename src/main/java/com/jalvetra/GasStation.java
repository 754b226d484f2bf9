/*
 * Pairs a station name with a Location so that distances to it, in meters, can be measured with
 * Location.distanceTo.
 */
package com.jalvetra;

import android.location.Location;

public class GasStation
{
	public final String name;
	private final Location location;

	public GasStation(String name, double latitude, double longitude)
	{
		this.name = name;
		// A Location needs a provider name; this one only carries the given coordinates.
		this.location = new Location("Unknown");
		this.location.setLatitude(latitude);
		this.location.setLongitude(longitude);
	}

	public GasStation(String name, Location location)
	{
		this.name = name;
		this.location = location;
	}

	public float distanceTo(Location destination)
	{
		return location.distanceTo(destination);
	}
	
	public double getLatitude()
	{
		return location.getLatitude();
	}
	
	public double getLongitude()
	{
		return location.getLongitude();
	}
}
