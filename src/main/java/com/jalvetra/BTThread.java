/*
 * Runs a polling loop on its own thread that keeps a BTHelper connected, sends the request bytes
 * 8, 9, 7 and 6 once after the first successful connection, and hands waiting input to
 * BTCommunication.BTReciever. After every pass, roughly every 33 ms, it posts a message with what
 * set to -1 and the current time to the handler. Once stop() is called the loop ends, the helper
 * disconnects, and one final message is posted.
 */
package com.jalvetra;

import android.os.Handler;
import android.os.Looper;

public class BTThread implements Runnable {

	/**
	 * Volatile so that a stop() call from another thread is seen by the loop.
	 */
	volatile boolean mRun;
	private BTCommunication mBTCommunication;
	private BTHelper mBTHelper;
	private Handler mHandler;
	
	private boolean mAskedForSNaFW = false;
	private boolean mAskedForInjectsCnt = false;
	
	BTThread(BTCommunication pBTCommunication, BTHelper pBTHelper, Handler pHandler) {
		mBTCommunication = pBTCommunication;
		mBTHelper = pBTHelper;
		mHandler = pHandler;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		mRun = true;

		while (mRun) {
			//case not connected
			if (!mBTHelper.mIsConnected) {
				mBTHelper.BTConnect();
				mHandler.sendMessage(mHandler.obtainMessage(-1, System.currentTimeMillis()));	
			}
			else //if connected
			{
				if (!mAskedForSNaFW) {
					if (!mAskedForInjectsCnt) {
						mBTHelper.sendByte(8);
						mAskedForInjectsCnt = true;
					}
					mBTHelper.sendByte(9);
					mBTHelper.sendByte(7);
					mBTHelper.sendByte(6);
					mAskedForSNaFW = true;
				}
				//comunication
				if (mBTHelper.isAvailable()) {
					mBTCommunication.BTReciever();
					}
			}
			
			mHandler.sendMessage(mHandler.obtainMessage(-1, System.currentTimeMillis()));
			
			// Sleep to prevent busy looping
			try {
				Thread.sleep(33);
			} catch (InterruptedException e) {
				// nothing here
			}
		}	

		//cleanup
		mBTHelper.BTDisconnect();	
		mHandler.sendMessage(mHandler.obtainMessage(-1, System.currentTimeMillis()));	
	}
	
	// Method to allow workerThread to be stopped
	public void stop() {
		mRun = false;
	}
}
