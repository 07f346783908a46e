/*
 * Raises the lock screen activity on screen-off or boot, and tracks call-state broadcasts through
 * shared preference flags so that the lock stays away during a call and returns after a ringing
 * call ends.
 */
package com.ixlefen.smiley.locker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixlefen.smiley.locker.activity.LockScreenActivity;
import com.ixlefen.smiley.locker.util.Utils;

public class    LockScreenReceiver extends BroadcastReceiver {
	private final static String TAG = "LockScreenReceiver_";

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			String action = intent.getAction();
			String extra_state = intent.getStringExtra("state");
			if (action.equals(Intent.ACTION_SCREEN_OFF) || action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				final boolean is_offhook = Utils.getPref(context, "is_offhook", false);

				// is_offhook stays true from the off-hook state until idle, so a screen-off during
				// a call starts no lock.
				if (!is_offhook) {
					Intent lockIntent = new Intent(context, LockScreenActivity.class);
					// A receiver context is not an activity, so starting one from here needs
					// FLAG_ACTIVITY_NEW_TASK.
					lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(lockIntent);
				}
			} else {
				// Any action other than screen-off or boot lands here; without a state extra,
				// extra_state is null and the exception is logged below.
				if (extra_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					final boolean is_lockactivity = Utils.getPref(context, "is_lockactivity", false);

					if (is_lockactivity) {
						Utils.setPref(context, "is_ringing", true);

						Intent broadCastIntent = new Intent("broadCastName");
						broadCastIntent.putExtra("call_state", TelephonyManager.CALL_STATE_RINGING);
						context.sendBroadcast(broadCastIntent);
					}

				} else if (extra_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					Utils.setPref(context, "is_offhook", true);
				} else if (extra_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					final boolean is_ringing = Utils.getPref(context, "is_ringing", false);

					// Example: a call rings while the lock is shown, which sets is_ringing, then
					// answering sets is_offhook; hanging up reaches here, relaunches the lock and
					// clears both flags.
					if (is_ringing) {
						Intent lockIntent = new Intent(context, LockScreenActivity.class);
						lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(lockIntent);

					}
					Utils.setPref(context, "is_offhook", false);
					Utils.setPref(context, "is_ringing", false);
				}
			}
		} catch (Exception e) {
			Log.e(TAG,""+e);
		}
	}

}
