/*
 * Smooths a stream of fuel readings over a sliding window of the last mSize values. It returns
 * either their plain mean or a mean weighted toward newer values.
 */
package com.jalvetra;

import java.util.ArrayList;

public class FuelConsumptionSmoother {

	public static final int CONSTANT = 0;
	public static final int LINEAR = 1;
	public static final int LOGARITHMIC = 2;
	
	// Data storage
	private ArrayList<Float> fuelList = new ArrayList<Float>();
	
	// Number of kept values and smoothing type
	private int mSize;
	private int mType;
	
	FuelConsumptionSmoother(int size, int type)
	{
		mSize = size;
		mType = type;
		
		
	}
	

	public float cycle(float value)
	{
		add(value);
		return value();
	}
	

	// Add new value
	public void add(float value)
	{
		// Add value 
		fuelList.add(value);
		
		// Remove oldest if needed
		if (fuelList.size() > mSize)
			fuelList.remove(0);
		
	}
	
	// Return smoothed value
	public float value()
	{
		// An empty window returns 0. With mSize 0 the window is always empty, because add removes
		// the new value at once.
		float fuel = 0;
		float fuelSum = 0;
		int fuelSize = fuelList.size();

		// Compute 'total' fuel consumption
		if (fuelSize != 0)
		{
			switch (mType)
			{
				case FuelConsumptionSmoother.CONSTANT:
					for (int i = 0; i < fuelSize; i++)
					{
						fuelSum = fuelSum + fuelList.get(i);
					}
					fuel = fuelSum / fuelSize;
					break;
					
				case FuelConsumptionSmoother.LINEAR:
					for (int i = 0; i < fuelSize; i++)
					{
						fuelSum += fuelList.get(i) * (i + 1);
					}
					// Weights run from 1 for the oldest value to n for the newest and sum to
					// n(n+1)/2. For [2, 4, 6] that gives (2+8+18)/6 = 4.67, against a plain mean
					// of 4.
					fuel = fuelSum / ((1 + fuelSize) * fuelSize / 2);
					break;
					
				default:
					fuel = fuelSum;
			}
		}
		
		return fuel;
	}
}
