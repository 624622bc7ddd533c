package com.dalnenix.flashlite;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

@SuppressLint("NewApi")
public class TorchServos extends Service {

	private int mFlashMode;
	private static final String TAG = "TorchServos";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		int stateRet = 0;

		Log.d(TAG, "Starting TorchClasse");
		// A null intent means the system restarted the service on its own, so it stops itself and
		// asks not to be restarted again.
		if (intent == null) {
			stopSelf();
			stateRet = START_NOT_STICKY;

		} else {
			// Every start command flips the torch, so sending the same start twice turns it on and
			// then off.
			if (Torch.getLightOn()) {
				manageTorch(false);
			} else {
				manageTorch(true);
			}

			// "Turn Off" button, prompts user their flashlite is on. Holds an
			// intent to toggle torch.
			PendingIntent turnOffIntent = PendingIntent.getBroadcast(this, 0,
					new Intent("com.dalnenix.flashlite.togglos"), 0);

			// Holds an intent to start the main activity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, Classe.class), 0);

			// Check settings to ensure user wants a notification
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			if (sp.getBoolean("com.dalnenix.flashlite.notification", true)) 
			{
				// Build and issue the notification for Lollipop apps
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					
					Resources resources = getResources();
					// The saved theme index must be 0 to 8; any other value makes the lookup below
					// throw ArrayIndexOutOfBoundsException.
					int lummaIndex = sp.getInt("com.dalnenix.flashlite.lumma", 0);
					
					int [] colores =
					{
							R.color.arouraxs,
							R.color.sunrisexs,
							R.color.dewxs,
							R.color.blackberryxs,
							R.color.polluxxs,
							R.color.apricotxs,
							R.color.palladiumxs,
							R.color.solaris,
							R.color.oceanaxs
							
					};
					int colore = colores[lummaIndex];
					Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.notification_icon)
					.setTicker(getString(R.string.not_torch_title))
					.setContentTitle(getString(R.string.not_torch_title))
					.setContentIntent(contentIntent)
					.setContentText(getString(R.string.notif_textos))
					.setAutoCancel(true)
					.setOngoing(true)
					.setColor(resources.getColor(colore))
					.addAction(
							R.drawable.ic_appwidget_torch_off,
							getString(R.string.not_torch_toggle),
							turnOffIntent)
							.build();
					// All three branches use the same notification id, so a later start replaces
					// the earlier notification instead of adding a second one.
					startForeground(getString(R.string.app_name).hashCode(),
							notification);
					
				}

				// Build and issue the notification for Jelly Bean apps
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
					Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.notification_icon)
					.setTicker(getString(R.string.not_torch_title))
					.setContentTitle(getString(R.string.not_torch_title))
					.setContentIntent(contentIntent)
					.setContentText(getString(R.string.notif_textos))
					.setAutoCancel(true)
					.setOngoing(true)
					.addAction(
							R.drawable.ic_appwidget_torch_off,
							getString(R.string.not_torch_toggle),
							turnOffIntent).build();
					startForeground(getString(R.string.app_name).hashCode(),
							notification);
				}

				// Build and issue the notification for anything running SDK
				// prior to Jelly Bean
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					// Pre-Jelly Bean notifications have no action buttons, so tapping the whole
					// notification sends the toggle broadcast, and the title shows the toggle
					// text.
					Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.notification_icon)
					.setTicker(getString(R.string.not_torch_title))
					.setContentTitle(getString(R.string.not_torch_toggle))
					.setContentIntent(turnOffIntent)
					.setAutoCancel(false)
					.setOngoing(true)
					.getNotification();
					startForeground(getString(R.string.app_name).hashCode(),
							notification);
				}
				// START_STICKY is returned only when a notification was shown; with notifications
				// turned off the service is never foregrounded and returns 0.
				stateRet = START_STICKY;
			}

		}
		return stateRet;
	}

	@Override
	public void onDestroy() {
		manageTorch(false);

		// Cancel notifications.
		NotificationManagerCompat.from(this).cancelAll();
		// Passing true also removes the foreground notification.
		stopForeground(true);

	}

	private void updateState(boolean on) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Sends commands to the camera to toggle FlashMode
	public void manageTorch(boolean toOn) {
		// Opens the camera when Torch has not opened it yet; the new flash mode takes effect only
		// once the parameters are written back below.
		if (Torch.mCamera == null) Torch.mCamera = Camera.open();
		Camera.Parameters params = Torch.mCamera.getParameters();
		if (toOn)
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		else
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

		Torch.mCamera.setParameters(params);
	}

}
