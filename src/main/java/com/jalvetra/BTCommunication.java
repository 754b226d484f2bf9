/*
 * Connects a Bluetooth unit to the UI. BTReciever reads a code byte and its payload from BTHelper
 * and posts it to mHandler, and handleMessage sends it to an update method that converts raw
 * readings and passes the result to UIHandler. The readings are sensor temperature, fuel count and
 * time, mixture, and injector bitmask. Outgoing requests are one code byte through BTHelper,
 * sometimes followed by bytes. resumeCommunication must run before any temperature conversion,
 * because it loads mBorders from the sensor row chosen in preferences. The fuel fields keep the
 * previous sample so the next one can be turned into rates.
 */
package com.jalvetra;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class BTCommunication implements Handler.Callback {
	private Thread mThread = null;
	private BTThread mRunnable = null;

	/**
	 * Temperatures paired by index with mBorders, falling in steps of 10 from 100 to -30.
	 */
	public    int[]       mTemps  = new int[] { 100, 90, 80, 70, 60, 50, 40, 30, 20, 10, 0, -10, -20, -30};
	public    int         temperature = 0;
	/**
	 * Filled by resumeCommunication; updateTemp's search and interpolation treat these as
	 * ascending readings.
	 */
	public    int[]	      mBorders = new int[14];
	private   int         mSensorType = 0;
	private   int         mInjectorFlow = 0;
	private   int         mLastFuelCount = 0;
	private   int         mFuelCount = 0;
	private   int         mFuelStart = 0;
	private   int         mHeatSen = 0;
	private   int         mMixtureVal = -1;
	private   int         mInjectsCnt;
	private   int 		  mInjectsState = 0;
	private   int         mSerialNumber = 0;
	private   int         mUnitVersion = 0;
	/**
	 * -1 means no timed fuel sample has arrived yet; the first code 5 sample sets it.
	 */
	private   long		  mStartTime = -1;
	private   long		  mLastTime = 0;
	private   long		  mTime = 0;
	private DrunkCarActivity mUIClass;
	private UIHandler mUIHandler;
	private BTHelper mBTHelper;
	private Handler  mHandler;
	private FuelConsumptionSmoother mFCSmoother;
	
	//Location stuff
	LocationManager locationManager;

	public void pauseCommunication()
	{
    	mRunnable.stop();
	}
	
	public void resumeCommunication()
	{
		// A new thread is started only when none exists or the last one has ended, so repeated
		// resumes never run two threads on the same runnable.
		if(!(mThread != null && mThread.isAlive()))
		{
			mThread = new Thread(mRunnable);
			mThread.start();
		}
		//Ladda in preferenser
		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(mUIClass.getApplicationContext());
		try{
			// The preference is stored as a string; a value that is not a number falls back to row
			// 0.
			mSensorType = Integer.parseInt(settings.getString("temperatureSensor", "0"));
		}
		catch (NumberFormatException e)
		{
			mSensorType = 0;
		}
		// 140 is the injector flow where none is saved.
		mInjectorFlow = settings.getInt("injectorFlow", 140);
		Database db = new Database(mUIClass);
		Cursor cursor = db.getTempSensors2();
		// The row index is the sensor type, so that row must exist in the table.
		cursor.moveToPosition(mSensorType);
	    for (int i = 0; i < 14; i++)
	    	mBorders[i] = cursor.getInt(i+2);
	    cursor.close();
	}
	public BTCommunication(DrunkCarActivity ui, UIHandler pUIHandler, BTHelper BTHandler)
	{
		mUIClass = ui;
		mUIHandler = pUIHandler;
		mBTHelper = BTHandler;
		// A Handler built without a Looper uses the constructing thread's Looper, so messages
		// posted from BTReciever run handleMessage on that thread.
		mHandler = new Handler(this);
		//Startar tråden om det inte redan skett
		if(mRunnable == null)
			mRunnable = new BTThread(this, mBTHelper, mHandler);
		resumeCommunication();
		mFCSmoother = new FuelConsumptionSmoother(4, 1);
		mStartTime = -1;	
	}
	
	//Vilken kommunikation som ska göras
	public void BTReciever()
	{	   
		// The code decides how many payload bytes are read, and each payload is read in full so
		// the stream stays aligned. An unknown code reads nothing more and posts nothing; it is
		// only logged.
		int initCode = mBTHelper.getInitCode();
        //Skilj mellan de olika sändningarna för BT
        switch(initCode)
        {
        //25 värden till reglagen
        case 1:
        	int[] values = new int[25];
        	for(int i = 0; i < 25; ++i)
        	{
        		values[i] = mBTHelper.readByte();
        	}        	
        	mHandler.sendMessage(mHandler.obtainMessage(1, values));
        	break;
        //Kontroll om injects och vilka
        case 2:
        	mHandler.sendMessage(mHandler.obtainMessage(2, mBTHelper.readByte(), -1));
        	break;
        case 3:
        	mHandler.sendMessage(mHandler.obtainMessage(3, mBTHelper.readByte(), -1));
        	break;
        case 5:
        	// The arrival time in milliseconds travels as obj, and handleMessage's (Long) cast
        	// then picks the long updateFuel overload, which uses it as the clock.
        	mHandler.sendMessage(mHandler.obtainMessage(5, mBTHelper.readInt(), -1, System.currentTimeMillis()));
        	break;
         case 6:
        	mHandler.sendMessage(mHandler.obtainMessage(6, mBTHelper.readInt(), -1));
        	break;
        case 7:
        	mHandler.sendMessage(mHandler.obtainMessage(7, mBTHelper.readShort(), -1));
        	break;
        case 8:
        	mHandler.sendMessage(mHandler.obtainMessage(8, mBTHelper.readByte(), -1));
        	break;
        case 12:
        	mHandler.sendMessage(mHandler.obtainMessage(12, mBTHelper.readByte(), -1));
        	break;
        case 13:
        	mHandler.sendMessage(mHandler.obtainMessage(13, mBTHelper.readByte(), -1));
        	break;
        case 16:
        	// Java evaluates arguments left to right, so the first int read is the fuel count
        	// (arg1) and the second is the time (arg2).
        	mHandler.sendMessage(mHandler.obtainMessage(16, mBTHelper.readInt(), mBTHelper.readInt()));
        }
        Log.d("BTRECIEVED", "some: " + initCode);
	}
	
	
	/**
	 * Only codes 6 to 9 are sent; any other value is ignored.
	 */
	public void BTTransmitter(byte p)
	{
        switch(p)
        {
        case 6:
        	mBTHelper.sendByte(6);
        	break;
        case 7:
        	mBTHelper.sendByte(7);
        	break;
        case 8:
        	mBTHelper.sendByte(8);
        	break;
        case 9:
        	mBTHelper.sendByte(9);
        	break;
        }
	}
	
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		// Code -1 is never posted by BTReciever; it only refreshes the connection details on
		// screen.
		case -1:
			mUIHandler.UpdateUI(mBTHelper.mIsConnected, mBTHelper.mBluetoothAddress, mBTHelper.mBluetoothName, mSerialNumber, mUnitVersion);
			break;
		case 1:
			updateSeekBars(	(int[])msg.obj);
			break;
        case 2:
        	updateInjects(msg.arg1);
        	break;
        case 3:
        	updateTemp(msg.arg1);
        	break;
        case 5:
        	updateFuel(	msg.arg1, (Long)msg.obj);
        	break;
        case 6:
        	updateSN(msg.arg1);
        	break;
        case 7:
        	updateUV(msg.arg1);
        	break;
        case 8:
        	createInjects(msg.arg1);
        	break;
        case 12:
        	updateMixture(msg.arg1);
        	break;
        case 13:
        	updateGain(msg.arg1);
        	break;
        case 16:
        	updateFuel(msg.arg1, msg.arg2);
         	break;
        }
		// Returns true for every code, including unknown ones, so no message falls through to
		// other handling.
		return true;

	}
    //Updatera UIklassen om att inget pågår
    private void idle()
    {
    	mUIHandler.updateFuel(mFuelCount / 300000000f, 0.f, 0.f);
    }
    
    private void updateSN(int sn)
    {
    	mSerialNumber = sn;
    	mUIHandler.UpdateUI(mBTHelper.mIsConnected, mBTHelper.mBluetoothAddress, mBTHelper.mBluetoothName, mSerialNumber, mUnitVersion);
    }
    private void updateUV(int uv)
    {
    	mUnitVersion = uv;
    	mUIHandler.UpdateUI(mBTHelper.mIsConnected, mBTHelper.mBluetoothAddress, mBTHelper.mBluetoothName, mSerialNumber, mUnitVersion);
    }
    private void updateMixture(int mixtureVal)
    {
    	double E0V = 3.59;
    	double E100V = 2.23;
    	double E0;
    	double E100;
    	double delta;
    	int ethanol;
    	int E85;
    	int N95;
    	int E85Val;
    	int N95Val;
    	
    	// -1 from UIHandler means no calibration voltage is set, so the defaults stay.
    	if(mUIHandler.getE0() != -1)
    		E0V = mUIHandler.getE0();
    	if(mUIHandler.getE100() != -1)
    		E100V = mUIHandler.getE100();
    
    	// Turns volts into the reading scale (1023 per 5 V, then /4): 3.59 V gives about 183.6 and
    	// 2.23 V about 114.1, so delta is about 69.6. A reading of 150 then gives ethanol =
    	// 100*33.6/69.6, about 48.
    	E0 = 1023 * E0V/ 5 / 4;
    	E100 = 1023 * E100V/ 5 / 4;
    	delta = E0 - E100;
    	ethanol = (int)(100 * (E0-(double)mixtureVal) / delta);
    	// The E85 share moves linearly from 0 at the 10% point to 100 at the 85% point, with no
    	// clamping. With the defaults, E85Val = 124 and N95Val = 176, so a reading of 150 gives
    	// E85 = 2600/52 = 50 and N95 = 50.
    	E85Val = (int)(E0 - 0.85d*delta);
    	N95Val = (int)(E0 - 0.1d*delta);
    	E85 	= (int)(100 * ((double)N95Val-(double)mixtureVal) / ((double)N95Val - (double)E85Val));
    	N95 	= 100 - E85;
		mUIHandler.updateMixture(ethanol, E85, N95, mixtureVal);
    }
    private void updateGain(int gainPercent)
    {
    	mUIHandler.updateGain(gainPercent);
    }
    private void updateFuel(int fuelCnt, int time)
    {

    	float consumedFuelDeltaL;
    	float consumedFuelL;
    	float openTimeMin;
    	float runTimeHour;
    	float openTimeMinDelta;
    	float runTimeHourDelta;
    	float fuelConsumptionLH = 0;
    	float fuelConsumptionLKm = 0;
    	float avgFuelConsumptionLH = 0;
    	float avgFuelConsumptionLKm = 0;
    	float fanLoad;
    	Log.d("FUEL_CONS", "fuelCnt: " + fuelCnt + " time: " + time);
    	mLastFuelCount = mFuelCount;
    	mFuelCount = fuelCnt;
    	mLastTime = mTime;
    	mTime = time;
    	// Each count is taken as 64 microseconds, so dividing by 60,000,000 gives minutes and,
    	// below, dividing by 3,600,000,000 gives hours.
    	openTimeMin = mFuelCount * 64 / 60000000F;
    	Log.d("xxx", "open(Min) " + openTimeMin);
    	runTimeHour = 64l * mTime / 3600000000F;
    	openTimeMinDelta = (mFuelCount - mLastFuelCount) * 64 / 60000000F;
    	runTimeHourDelta = 64l * (mTime - mLastTime) / 3600000000F;
    	// Flow per minute times open minutes, divided by 1000. For example, 600,000 counts is 0.64
    	// min, and at flow 140 that gives 0.0896.
    	consumedFuelL = mInjectorFlow * openTimeMin / 1000F;
    	consumedFuelDeltaL = mInjectorFlow * openTimeMinDelta / 1000F;

    	// The first sample has no earlier sample to take a difference from, so every rate is
    	// reported as -1 until a second one arrives; so is a current rate when no time has passed.
    	if(mLastTime > 0 && mTime != mLastTime)
    		fuelConsumptionLH = consumedFuelDeltaL / runTimeHourDelta;
    	else fuelConsumptionLH = -1;
    		
    	// The per-distance rate needs a speed above 1 km/h, and the factor 100 makes it per 100
    	// km.
    	if(mLastTime > 0 && mTime != mLastTime && LocationHandler.mSpeedKmH > 1.f)
    		fuelConsumptionLKm = consumedFuelDeltaL * 100 / (runTimeHourDelta * LocationHandler.mSpeedKmH);
    	else fuelConsumptionLKm = -1;
    	
    	if(mLastTime > 0)
    		avgFuelConsumptionLH = consumedFuelL / runTimeHour;
    	else avgFuelConsumptionLH = -1;
    	
    	if(mLastTime > 0 && LocationHandler.mTraveledKm > 0)
    		avgFuelConsumptionLKm = consumedFuelL * 100 / LocationHandler.mTraveledKm;
    		else avgFuelConsumptionLKm = -1.f;
    		
    	// Fuel ticks as a percentage of elapsed time ticks, split evenly over the injectors. For
    	// example, 300 fuel ticks over 1000 time ticks is 30, which with 4 injectors gives 7 after
    	// integer division.
    	fanLoad = mTime != mLastTime ? (100 * (mFuelCount - mLastFuelCount) / (mTime - mLastTime)) : 0;
    	fanLoad = (int)fanLoad / (mInjectsCnt > 0? mInjectsCnt : 1);
    	mUIHandler.updateFuel(consumedFuelL, fuelConsumptionLH, fuelConsumptionLKm, avgFuelConsumptionLH, avgFuelConsumptionLKm, (int)fanLoad);
    }
    private void updateFuel(int fuelCnt, long time)
    {
    	// The first timed sample only sets the baseline and sends nothing to the UI.
    	if(mStartTime == -1)
    		mStartTime = time;
    	else
    	{
    		Log.d("FUEL", "start: " + mStartTime + " time: " + time);
    		// Rescales to the int overload's units: the count is divided by 64, and the
    		// milliseconds since the first sample are multiplied by 16, so 2 s becomes 32000. The
    		// result is cast to int.
    		updateFuel(
    				fuelCnt / 64,
    				(int)(16 * (time - mStartTime))
    				);
    	}
    }
    
    private void updateTemp(int heatSen)
    {
    	int temp;
    	int i = 0;

		// Stops at the first border greater than the reading; i == 14 means the reading is at or
		// above every border.
		for(i = 0; i < 14; ++i)
		{
			if(heatSen >= mBorders[i])
				continue;
			else 
				break;
		}
		// Below the first border gives 100 and at or above the last gives -30. Otherwise the value
		// is interpolated: with borders 300 and 400 at indexes 2 and 3, a reading of 350 gives 80
		// + (70-80)*50/100 = 75.
		if(i == 0)
			temp = 100;
		else if(i == 14)
			temp = -30;
		else
			temp = (int) ((float)mTemps[i-1] + (float)(mTemps[i] - mTemps[i-1]) * (float)(heatSen - mBorders[i-1]) / (float)(mBorders[i] - mBorders[i-1]));
    	mUIHandler.updateTemp(temp);
    }
    
    private void updateInjects(int state)
    {
    	mInjectsState = state;
    	// Bit i of state drives injector i. The count comes from code 8, so before that message
    	// the array is empty.
    	boolean[] states = new boolean[mInjectsCnt];
    	for(int i = 0; i < mInjectsCnt; ++i)
    	{
    		if((mInjectsState & (1 << i)) > 0)
    		{
    			states[i] = true;	
    		}
    		else
    		{
    			states[i] = false;
    		}    		
    	}
    	mUIHandler.updateInjects(states);
    }
    
    
    
    
	    //Skapa injects
		private void createInjects(int pInjectsCnt)
	    {
	    	mInjectsCnt = pInjectsCnt;
	    	mUIHandler.createInjects(pInjectsCnt);
	    }

	    public void updateSeekBars(int[] values)
		{
			mUIHandler.updateSeekBars(values);
		}
		
		public void sendGains(byte[] gains, boolean old)
		{
	    	// The toast shows the code byte about to be sent: 0 when old is true, 15 otherwise.
	    	Toast.makeText(mUIClass, " " + (old ? 0 : 15), Toast.LENGTH_SHORT).show();
		    mBTHelper.sendByte((old ? 0 : 15));
			mBTHelper.sendBytes(gains);
		}

	    public void sendGainsRequest()
	    {
	    	mBTHelper.sendByte(1);
	    }
	    public void sendBorders(int sensorIndex)
	    {
			byte[] message = new byte[12];
			// The spinner lists the sensors in table order, so sensorIndex is the row; its borders
			// are in columns 2 to 15. Sends borders 2 to 13 after code 10, keeping only the low 8
			// bits of each.
			Cursor cursor = new Database(mUIClass).getTempSensors2();
			cursor.moveToPosition(sensorIndex);
			// i from 2 to 13 reads cursor columns 4 to 15.
			for(int i = 2; i<14; i++)
				message[i-2] = (byte)(cursor.getInt(i+2));
			cursor.close();
		    mBTHelper.sendByte(10);
			mBTHelper.sendBytes(message);	    	
	    }
	    public void sendTempRequest()
	    {
	    	mBTHelper.sendByte(3);
	    }
	    public void sendCheckRequest()
	    {
	    	mBTHelper.sendByte(2);
	    }
	    public void sendMixtureRequest()
	    {
	    	mBTHelper.sendByte(12);
	    }
	    
}
