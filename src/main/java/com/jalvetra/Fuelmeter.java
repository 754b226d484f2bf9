package com.jalvetra;

import android.content.Context;

/** Dial for the fuel consumption, 0 to 20 l/h. */
public class Fuelmeter extends Speedometer
{
	public Fuelmeter(Context context)
	{
		super(context, null, 0, 20, "l/h");
	}
}
