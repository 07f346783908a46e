/*
 * Keeps the screen receiver registered and can switch off the system keyguard while the app's own
 * lock is on. onCreate first builds a KeyguardLock and disables the keyguard when the lock_status
 * preference equals "ONN", then registers LockScreenReceiver for screen and boot actions.
 * onDestroy unregisters it and reenables the keyguard.
 */
package com.ixlefen.smiley.locker.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.ixlefen.smiley.locker.util.Utils;

public class LockScreenService extends Service {

	private static final String TAG = "LockScreenService_";

	private BroadcastReceiver    receiver;
	private KeyguardManager      mKeyManager = null;
	private KeyguardManager.KeyguardLock mKeyLock = null;

	@SuppressWarnings("deprecation")
	private void initKeyguardService(){
		if(mKeyManager  != null)
			mKeyManager = null;

		mKeyManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		if(mKeyManager != null){
			if(mKeyLock != null)
				mKeyLock = null;

			// The lock is only created when the keyguard service is returned, so mKeyLock is
			// non-null whenever mKeyManager is.
			mKeyLock = mKeyManager.newKeyguardLock(KEYGUARD_SERVICE);
		}
	}

	private void setLockGuard(){
		initKeyguardService();
		setStandardKeyguardState();
	}

	private void setStandardKeyguardState() {
		final String lock_status = Utils.getPref(getApplicationContext(), "lock_status", "OFF");

		if(lock_status.equals("ONN") && mKeyManager != null){
			mKeyLock.disableKeyguard();
		}
	}

	/**
	 * isKeyguardSecure is true when a PIN, pattern or password protects the device or the SIM is
	 * locked; the result is also false when no manager is returned.
	 */
	public boolean isStandardKeyguardState(){
		boolean bRet = false;
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		if(keyguardManager != null) bRet = keyguardManager.isKeyguardSecure();
		return bRet;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		try {
			setLockGuard();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);

			receiver = new LockScreenReceiver();
			// Screen-off broadcasts reach only receivers registered at run time, so this receiver
			// is registered for as long as the service lives.
			registerReceiver(receiver, filter);

		} catch (Exception e) {
			Log.e(TAG,""+e);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		if(mKeyLock != null) mKeyLock.reenableKeyguard();
		super.onDestroy();
	}

}
