/*
 * Pairs a fixed sensor name with a replaceable array of integer values.
 */
package com.jalvetra;

public class TemperatureSensor {
	public final String name; 
	public int[] values; 
	public TemperatureSensor(String n, int[] v)
	{
		name = n;
		values = v;
	}
}
