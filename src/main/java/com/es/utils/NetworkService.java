/*
 * Tracks network connectivity in one static code and reports changes to native game code.
 * initNetwork reads the current network on demand. While the service runs, a receiver registered
 * in onCreate updates the same code on each connectivity broadcast. After a state is already
 * known, each update calls onNetWorkStatusChanged, which hands the new state to native code on the
 * GL thread. Two static helpers open a URL or an email chooser from the Cocos2dx activity.
 */
package com.es.utils;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class NetworkService extends Service {

	/**
	 * Shared by every caller: -1 before any reading, 0 for no usable network, 1 for Wi-Fi or any
	 * other non-mobile type, 2 for mobile.
	 */
	static int networkState = -1;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean notify = false;

				// The first reading from -1 is stored without notifying native code; once
				// initNetwork or an earlier broadcast has set a value, every later broadcast
				// notifies.
				if (networkState != -1) {
					notify = true;
				}

				if (manager == null) {
					networkState = 0;
				}

				NetworkInfo networkinfo = manager.getActiveNetworkInfo();

				if (networkinfo == null || !networkinfo.isAvailable()) {
					networkState = 0;

					if (notify) {
						onNetWorkStatusChanged();
					}

					return;
				}

				int ntype = networkinfo.getType();
				// Same mapping as initNetwork, so an Ethernet network, neither Wi-Fi nor mobile,
				// is reported as 1.
				if (ntype == ConnectivityManager.TYPE_WIFI) {
					networkState = 1;
				} else if (ntype == ConnectivityManager.TYPE_MOBILE) {
					networkState = 2;
				} else {
					networkState = 1;
				}

				if (notify) {
					onNetWorkStatusChanged();
				}
			}

		}
	};

	private static native void nativeOnNetworkON(int network);
	private static native void nativeOnNetworkOFF();

	/**
	 * Returns the fresh code and stores it but never notifies native code, so callers get the
	 * value directly.
	 */
	public static int initNetwork() {

		Activity ctx = Cocos2dxHelper.getActivity();
		ConnectivityManager manager = (ConnectivityManager) ctx.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (manager == null) {
			networkState = 0;
			return networkState;
		}

		NetworkInfo networkinfo = manager.getActiveNetworkInfo();

		if (networkinfo == null || !networkinfo.isAvailable()) {
			networkState = 0;
			return networkState;
		}

		int ntype = networkinfo.getType();
		if (ntype == ConnectivityManager.TYPE_WIFI) {
			networkState = 1;
		} else if (ntype == ConnectivityManager.TYPE_MOBILE) {
			networkState = 2;
		} else {
			networkState = 1;
		}

		return networkState;
	}

	public static int getNetWorkState() {
		return networkState;
	}

	/**
	 * networkState is read when the queued task runs, not when it is queued, so quick changes
	 * report the latest value; nothing is sent when no GL view exists.
	 */
	public static void onNetWorkStatusChanged() {
		if(Cocos2dxGLSurfaceView.getInstance() != null){
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					if (networkState == 0) {
						nativeOnNetworkOFF();
					} else {
						nativeOnNetworkON(networkState);
					}
				}
			});
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Broadcasts are handled only between onCreate and onDestroy, where the receiver is removed.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public static void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		Cocos2dxHelper.getActivity().startActivity(i);
	}

	public static void sendEmail(String recv, String subject, String text) {
		String[] recipients = { recv };

		// The chooser lets the user pick a mail app; the toast covers devices with none.
		Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		email.setType("message/rfc822");

		email.putExtra(Intent.EXTRA_EMAIL, recipients);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, text);

		try {
			Cocos2dxHelper.getActivity().startActivity(Intent.createChooser(email, "Choose an email client"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(Cocos2dxHelper.getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
