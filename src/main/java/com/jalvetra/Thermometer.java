package com.jalvetra;

import android.content.Context;

/** Dial for the engine temperature, -40 to 120 degrees C. */
public class Thermometer extends Speedometer
{
	public Thermometer(Context context)
	{
		super(context, null, -40, 120, "\u00b0C");
	}
}
