/*
 * Binds the activity's dashboard widgets once in the constructor and keeps them in static fields.
 * Update methods then format incoming readings into text views and gauge widgets. Button listeners
 * read state back from the UI, such as seek bar positions and the spinner selection, and forward
 * it through the Bluetooth object. That object is supplied later by setBTCommunication, so it must
 * be set before any request button is pressed. Temperature sensor names come from the database
 * when the spinner is built, and GPS log start and stop go back to the activity.
 */
package com.jalvetra;

import android.database.Cursor;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

public class UIHandler
{
	/**
	 * The activity whose layout supplies every view looked up here; it also receives the GPS
	 * logging toggle.
	 */
	private DrunkCarActivity mUIClass;
	private Database mDatabase;
	/**
	 * Null until setBTCommunication is called; every request listener dereferences it, so that
	 * call must come before the buttons are used.
	 */
	private BTCommunication mBTCommunication;
	/**
	 * These view fields are static and shared by all instances, so each new UIHandler rebinds them
	 * to its own activity's views.
	 */
	private static TextView mFuel;
	private static TextView mDistance;
	private static TextView mInfo;
	private static TextView mState;
	private static Button mLoad;
	private static Button mUpload;
	private static Button mUpOld;
	private static Button mSensorSend;
	private static Button mTempRequest;
	private static Button mCheckRequest;
	private static Button mMixtureRequest;
	private static TextView mGain;
	private static TextView mMixture;
	private static TextView mSpeed;
	private static TextView mTemp;
	private static TextView mCurrentKmH;
	private static TextView mCurrentLH;
	private static TextView mCurrentLKm;
	private static TextView mAvgKmH;
	private static TextView mAvgLH;
	private static TextView mAvgLKm;
	private static ProgressBar mInjectorLoad;
	private static LinearLayout mInjectsParent;
	private static EditText mE0;
	private static EditText mE100;
	private static EditText mGpsTime;
	private static TextView mGpsLog;
	private static Button mGpsLogStart;
	private static Button mGpsLogStop;
	/**
	 * Filled by createSeekBoxes in layout order; the array index is the gain slot that
	 * updateSeekBars writes and the upload listeners read.
	 */
	private static SeekBar[] mSeekBars;
	private static Speedometer mSpeedometer;
	private static Thermometer mThermometer;
	private static Fuelmeter mFuelmeter;
	private static Spinner mSensorsSpinner;
	/**
	 * The lookups must run before the helper calls, because createSensorsSpinner uses
	 * mSensorsSpinner and the database created just before it. Listeners are attached last, once
	 * every view they touch is bound.
	 */
	public UIHandler(DrunkCarActivity UIClass)
	{
		mUIClass = UIClass;
		mFuel = mUIClass.findViewById(R.id.Fuel);
		mDistance = mUIClass.findViewById(R.id.Distance);
		mInfo = mUIClass.findViewById(R.id.Info);
		mState = mUIClass.findViewById(R.id.State);
		mLoad = mUIClass.findViewById(R.id.Load);
		mUpload = mUIClass.findViewById(R.id.Upload);
		mUpOld = mUIClass.findViewById(R.id.UpOld);
		mSensorSend = mUIClass.findViewById(R.id.SensorSend);
		mTempRequest = mUIClass.findViewById(R.id.TempRequest);
		mCheckRequest = mUIClass.findViewById(R.id.CheckRequest);
		mMixtureRequest = mUIClass.findViewById(R.id.MixtureRequest);
		mMixture = mUIClass.findViewById(R.id.Mixture);
		mGain = mUIClass.findViewById(R.id.Gain);
		mSpeed = mUIClass.findViewById(R.id.Speed);
		mTemp = mUIClass.findViewById(R.id.Temp);
		mCurrentKmH = mUIClass.findViewById(R.id.CurrentKmH);
		mCurrentLH = mUIClass.findViewById(R.id.CurrentLH);
		mCurrentLKm = mUIClass.findViewById(R.id.CurrentLKm);
		mAvgKmH = mUIClass.findViewById(R.id.AvgKmH);
		mAvgLH = mUIClass.findViewById(R.id.AvgLH);
		mAvgLKm = mUIClass.findViewById(R.id.AvgLKm);
		mInjectorLoad = mUIClass.findViewById(R.id.InjectorLoad);
		mInjectsParent = mUIClass.findViewById(R.id.Injects);
		mE0 = mUIClass.findViewById(R.id.E0);
		mE100 = mUIClass.findViewById(R.id.E100);
		mGpsTime = mUIClass.findViewById(R.id.gpsTime);
		mGpsLog = mUIClass.findViewById(R.id.gpsLog);
		mGpsLogStart = mUIClass.findViewById(R.id.gpsLogStart);
		mGpsLogStop = mUIClass.findViewById(R.id.gpsLogStop);
		mSensorsSpinner = mUIClass.findViewById(R.id.spinner1);
		mDatabase = new Database(mUIClass.getApplicationContext());
		createSensorsSpinner();
		loadMeters();
		createSeekBoxes();
		mUpload.setOnClickListener(mUploadListener);
		mUpOld.setOnClickListener(mUploadOldListener);
		mLoad.setOnClickListener(mLoadListener);
		mSensorSend.setOnClickListener(mSensorSendListener);
		mTempRequest.setOnClickListener(mTempRequestListener);
		mCheckRequest.setOnClickListener(mCheckRequestListener);
		mMixtureRequest.setOnClickListener(mMixtureRequestListener);
		mGpsLogStart.setOnClickListener(mGpsLogListener);
		mGpsLogStop.setOnClickListener(mGpsLogListener);
	}
	public void setBTCommunication(BTCommunication BTCommunication)
	{
		mBTCommunication = BTCommunication;
	}
	/**
	 * The speedometer comes from the layout, while the thermometer and fuel meter are built in
	 * code as squares of half the screen width. For example, a 1080 px wide display gives each
	 * meter 540×540. The thermometer starts at -40 and the fuel meter ends at 0.
	 */
	private void loadMeters()
	{
		LinearLayout smallMeters = mUIClass.findViewById(R.id.smallmeters);
        DisplayMetrics metrics = new DisplayMetrics();
        mUIClass.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width/2, width/2);
        mSpeedometer=mUIClass.findViewById(R.id.speedometer);
        mSpeedometer.setSpeed(0);
        mThermometer=new Thermometer(mUIClass);
        mThermometer.setLayoutParams(layoutParams);
        smallMeters.addView(mThermometer);
        mThermometer.setSpeed(-40);
        mFuelmeter=new Fuelmeter(mUIClass);
        mFuelmeter.setLayoutParams(layoutParams);
        smallMeters.addView(mFuelmeter);
        mFuelmeter.setSpeed(1);
        mFuelmeter.setSpeed(0);
	}
	/**
	 * The serial is zero-padded to eight digits, and a serial or version of zero or less is left
	 * out. For example, connected with SN 1234 and version 3 gives "Connected SN00001234 v3". The
	 * info line shows name and address in both states.
	 */
	public void UpdateUI(boolean connected, String address, String name, int SN, int version)
	{
		String state = "";
		if(connected)
		{
			state = "Connected";
			if(SN>0)
			{
				state += String.format(" SN%08d", SN);
			}
			if(version>0)
			{
				state += " v"+version;
			}
		}
		else
		{
			state = "Disconnected";
		}
		mInfo.setText(name + " (" + address + ")");
		mState.setText(state);
	}
	/**
	 * Each icon is inserted at index 0 with weight 1, so the icons share the row width equally.
	 * Calling this again adds more icons rather than replacing the existing ones.
	 */
	public void createInjects(int count)
	{
		LinearLayout list = mUIClass.findViewById(R.id.Injects);
		for (int i = 0; i < count; i++)
		{
			ImageView injectIcon = new ImageView(mUIClass);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
			lp.gravity = Gravity.CENTER_VERTICAL;
			injectIcon.setLayoutParams(lp);
			injectIcon.setImageResource(android.R.drawable.presence_invisible);
			list.addView(injectIcon, 0);
		}
		list.setVisibility(View.VISIBLE);
	}
	/**
	 * Refreshes only the current consumption values and the fuel gauge. Total fuel uses three
	 * decimals, so 12.3456 shows as "12.346 l".
	 */
	public void updateFuel(float fuelL, float currConsLH, float currConsL100Km)
	{
		mFuel.setText(String.format("%.3f l", fuelL));
		mCurrentLH.setText(String.format(" %.1f", currConsLH));
		mCurrentLKm.setText(String.format(" %.1f", currConsL100Km));
		mFuelmeter.setSpeed(currConsLH);
	}
	/**
	 * Same as the shorter overload, but also fills in the averages and the injector load progress
	 * bar.
	 */
	public void updateFuel(float fuelL, float currConsLH, float currConsL100Km, float avgConsLH, float avgConsL100Km, int injectorLoad)
	{
		mFuel.setText(String.format("%.3f l", fuelL));
		mCurrentLH.setText(String.format(" %.1f", currConsLH));
		mCurrentLKm.setText(String.format(" %.1f", currConsL100Km));
		mAvgLH.setText(String.format(" %.1f", avgConsLH));
		mAvgLKm.setText(String.format(" %.1f", avgConsL100Km));
		mInjectorLoad.setProgress(injectorLoad);
		mFuelmeter.setSpeed(currConsLH);
	}
	public void updateTemp(int temp)
	{
		mTemp.setText("Temp: " + temp + "\u00b0C");
		mThermometer.setSpeed(temp);
	}
	/**
	 * Entry i drives child i of the Injects layout, so the array must not be longer than the
	 * number of icons created by createInjects. A true entry shows the online icon and a false
	 * entry shows the busy icon.
	 */
	public void updateInjects(boolean[] injects)
	{
		for (int i = 0; i < injects.length; i++)
		{
			if (injects[i])
			{
				((ImageView)mInjectsParent.getChildAt(i)).setImageResource(android.R.drawable.presence_online);
			}
			else
			{
				((ImageView)mInjectsParent.getChildAt(i)).setImageResource(android.R.drawable.presence_busy);
			}
		}
	}
	/**
	 * gain[i] goes to mSeekBars[i], so at most 25 values fit. Each setProgress also fires
	 * mSeekBarListener, which refreshes the row's number label.
	 */
	public void updateSeekBars(int[] gain)
	{
		for(int cnt = 0; cnt<gain.length; cnt++)
		{
			mSeekBars[cnt].setProgress(gain[cnt]);
		}
	}
	/**
	 * For example, sensor 512, 85%, 3 and 1 gives "Sensor: 512 Ethanol: 85%" and, on a second
	 * line, "E85 3:1 N95".
	 */
	public void updateMixture(int ethPerc, int e85, int n95, int sensorValue)
	{
		mMixture.setText("Sensor: "+ sensorValue + " " + "Ethanol: "+ ethPerc + "%\n"+ "E85 "+ e85 + ":" + n95 + " N95");
	}
	public void updateGain(int gain)
	{
		mGain.setText("Gain: "+ gain + "%");
	}
	public void updateSpeed(float speed)
	{
		mCurrentKmH.setText(String.format("%.1f", speed));
		mSpeedometer.setSpeed(speed);
	}
	public void updateAvgSpeed(float speed)
	{
		mAvgKmH.setText(String.format("%.1f", speed));
	}
	public void updateTotalDistance(float distance)
	{
		mDistance.setText(String.format("%.2f", distance));
	}
	public void updateInjectorLoad(int load)
	{
		
	}
	/**
	 * Returns -1 for an empty field so callers can tell it is unset. Text that is not a number
	 * makes Double.valueOf throw NumberFormatException.
	 */
	public double getE0()
	{
		String val = mE0.getText().toString();
		double ret;
		if(val.isEmpty()){ret=-1;} else {ret=Double.valueOf(val);}
		return ret;
	}
	/**
	 * Same rules as getE0: -1 when empty, and an exception on text that does not parse.
	 */
	public double getE100()
	{
		String val = mE100.getText().toString();
		double ret;
		if(val.isEmpty()){ret=-1;} else {ret=Double.valueOf(val);}
		return ret;
	}
	/**
	 * Mirrors a seek bar's progress into the number label of its table row. The fromUser flag is
	 * ignored, so changes made in code update the label too.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			TableRow parent = (TableRow)seekBar.getParent();
			TextView gainAmount;
			// Rows with three children keep the label at index 2; other rows keep it at index 1.
			if(parent.getChildCount()==3)
			{
				gainAmount = (TextView)parent.getChildAt(2);
			}
			else
			{
				gainAmount = (TextView)parent.getChildAt(1);
			}
			String text = String.valueOf(progress);
			gainAmount.setText(text);
		}
	};
	/**
	 * Walks the rows of ScrollViewTL in order, so row position decides the gain slot. The array
	 * has a fixed size of 25, so the layout may hold at most 25 rows with bars besides the three
	 * skipped ones.
	 */
	private void createSeekBoxes()
	{
		mSeekBars = new SeekBar[25];
		int cnt = 0;
		LinearLayout tableLayout = mUIClass.findViewById(R.id.ScrollViewTL);
		for(int i = 0; i<tableLayout.getChildCount(); i++)
		{
			// rows 0, 2 and 15 hold no seek bar
			if(i==0 || i==2 || i==15){continue;}
			TableRow tableRow = (TableRow)tableLayout.getChildAt(i);
			SeekBar seekBar;
			// Row 1 has its seek bar first, while every other used row has it at index 1.
			if(i==1)
			{
				seekBar = (SeekBar)tableRow.getChildAt(0);
			}
			else
			{
				seekBar = (SeekBar)tableRow.getChildAt(1);
			}
			seekBar.setOnSeekBarChangeListener(mSeekBarListener);
			mSeekBars[cnt++] = seekBar;
		}
	}
	/**
	 * The adapter is attached before it is filled. Each sensor's position in the spinner equals
	 * its row order in the cursor, and that position is what sendBorders later receives. An empty
	 * cursor leaves the spinner empty because the loop runs zero times.
	 */
	private void createSensorsSpinner()
	{
		ArrayAdapter<String> sensorsArrayAdapter = new ArrayAdapter<String>(mUIClass, android.R.layout.simple_spinner_item);
		sensorsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSensorsSpinner.setAdapter(sensorsArrayAdapter);
		Cursor sensors = mDatabase.getTempSensors();
		int colID = sensors.getColumnIndex("name");
		int rowCnt = sensors.getCount();
		sensors.moveToFirst();
		for(int row=0; row<rowCnt; row++)
		{
			sensorsArrayAdapter.add(sensors.getString(colID));
			sensors.moveToNext();
		}
		sensors.close();
	}
	View.OnClickListener mUploadListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			byte[] gains;
			gains = new byte[mSeekBars.length];
			for(int cnt = 0; cnt < mSeekBars.length; cnt++)
			{
				// The byte cast keeps the low eight bits, so a progress of 200 becomes -56 in Java
				// while the byte sent is still 0xC8.
				gains[cnt] = (byte) mSeekBars[cnt].getProgress();
			}
			mBTCommunication.sendGains(gains, false);
		}
	};
	View.OnClickListener mUploadOldListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			byte[] gains;
			gains = new byte[mSeekBars.length];
			for(int cnt = 0; cnt < mSeekBars.length; cnt++)
			{
				gains[cnt] = (byte) mSeekBars[cnt].getProgress();
			}
			// Builds the same gain array as mUploadListener; only the second argument to sendGains
			// differs.
			mBTCommunication.sendGains(gains, true);
		}
	};
	View.OnClickListener mLoadListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			mBTCommunication.sendGainsRequest();
		}
	};
	View.OnClickListener mSensorSendListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			// Sends the spinner's position index, or AdapterView.INVALID_POSITION (-1) when
			// nothing is selected.
			mBTCommunication.sendBorders(mSensorsSpinner.getSelectedItemPosition());
		}
	};
	View.OnClickListener mTempRequestListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			mBTCommunication.sendTempRequest();
		}
	};
	View.OnClickListener mCheckRequestListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			mBTCommunication.sendCheckRequest();
		}
	};
	View.OnClickListener mMixtureRequestListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			mBTCommunication.sendMixtureRequest();
		}
	};
	/**
	 * One listener serves both buttons: the start button passes true and the stop button passes
	 * false.
	 */
	View.OnClickListener mGpsLogListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			mUIClass.setGpsListener(v.equals(mGpsLogStart), 0);
		}
	};
	/**
	 * The newest entry is prepended, so the log reads newest first. Any provider other than GPS is
	 * labelled NET. For example, gps, 1000, 12.345 and 4.6 gives "GPS 1000ms 12.35m (5m)".
	 */
	public void printGpsLog(String provider, long timeDiff, float distDiff, float acc)
	{
		String data = "";
		if(provider.equals(LocationManager.GPS_PROVIDER))
		{
			data += "GPS";
		}
		else
		{
			data += "NET";
		}
		data += String.format(" %dms %.2fm (%.0fm)\n", timeDiff, distDiff, acc);
		mGpsLog.setText(data+mGpsLog.getText());
	}
}
