package com.jalvetra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round dial whose needle shows the value given to setSpeed, sweeping 270 degrees from the low
 * end of its scale to the high end. Thermometer and Fuelmeter are the same dial on other scales.
 */
public class Speedometer extends View
{
	private final float mMin;
	private final float mMax;
	private final String mUnit;
	private float mSpeed;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Speedometer(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0, 200, "km/h");
	}

	protected Speedometer(Context context, AttributeSet attrs, float min, float max, String unit)
	{
		super(context, attrs);
		mMin = min;
		mMax = max;
		mUnit = unit;
	}

	public void setSpeed(float speed)
	{
		mSpeed = speed;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.9f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(r / 20);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, mPaint);

		// Values off the scale rest the needle at its nearest end.
		float share = Math.max(0, Math.min(1, (mSpeed - mMin) / (mMax - mMin)));
		double angle = Math.toRadians(135 + 270 * share);
		mPaint.setColor(Color.RED);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * r * 0.85f, cy + (float) Math.sin(angle) * r * 0.85f, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(r / 5);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.format("%.0f %s", mSpeed, mUnit), cx, cy + r / 2, mPaint);
	}
}
