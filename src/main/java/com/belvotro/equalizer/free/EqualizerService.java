/*
 * Keeps a foreground notification showing the selected profile's name and decides whether the
 * service keeps running. A local receiver rebuilds the notification and asks LargeWidget to
 * refresh when profile, status or app settings broadcasts arrive. When ComponentHelper reports
 * that the foreground workaround is needed, the service calls ComponentHelper.disableReceiver and
 * registers its own EqualizerReceiver for session open and close actions. updateNotification runs
 * on every start command and every local broadcast, and it can stop the service.
 */
package com.belvotro.equalizer.free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belvotro.equalizer.R;
import com.belvotro.equalizer.free.library.ComponentHelper;
import com.belvotro.equalizer.free.library.effects.EffectCapabilities;
import com.belvotro.equalizer.free.library.effects.EffectManager;
import com.belvotro.equalizer.free.model.AppSettings;
import com.belvotro.equalizer.free.model.ProfileRepository;

public class EqualizerService extends Service {
	/**
	 * Set only when onCreate registers the receiver at runtime, which is why onDestroy checks it
	 * for null.
	 */
	private EqualizerReceiver receiver;

	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent broadcast) {
			updateNotification();

			Intent intent = new Intent(context, LargeWidget.class)
					.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			context.sendBroadcast(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter filter = new IntentFilter();
		filter.addAction("equalizer.profile.changed");
		filter.addAction("equalizer.status.changed");
		filter.addAction("equalizer.app.settings.changed");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(statusReceiver, filter);

		// A receiver registered here lives only as long as the service, so session broadcasts
		// reach it only while the service runs.
		if (ComponentHelper.needsForegroundWorkaround()) {
			ComponentHelper.disableReceiver(this);

			receiver = new EqualizerReceiver();

			filter = new IntentFilter();
			filter.addAction(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
			filter.addAction(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);

			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateNotification();

		// START_STICKY asks the system to recreate the service after it is killed, and the
		// notification is rebuilt on every start.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(statusReceiver);

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		super.onDestroy();
	}

	private void updateNotification() {
		int sdkVersion = Build.VERSION.SDK_INT;
		// Removing the previous foreground notification first makes each call start afresh, and
		// the early return below leaves the service running in the background.
		stopForeground(true);

		// Only below Android O can show_icon suppress the notification; from O on it is always
		// built.
		if (!AppSettings.getBoolean("show_icon", AppSettings.DEFAULT_SHOW_ICON, getApplicationContext()) &&
				sdkVersion < Build.VERSION_CODES.O) {
			//do not notify
			return;
		}

		Intent intent = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		ProfileRepository.ProfileInfo profile = ProfileRepository.getSelectedProfile(getApplicationContext());

		Notification.Builder _notificationBuilder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_notify)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(profile.name)
				.setOngoing(true)
				.setContentIntent(pi);

		if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			_notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
			_notificationBuilder.setCategory(Notification.CATEGORY_SERVICE);
		}

		if (AppSettings.getBoolean("low_priority", AppSettings.DEFAULT_LOW_PRIORITY, getApplicationContext()) && sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			_notificationBuilder.setPriority(Notification.PRIORITY_MIN);
		}

		// low_priority picks between two channels: "eqmin" at minimum importance, or "eq", created
		// at low importance and raised to default before it is registered.
		if (sdkVersion >= Build.VERSION_CODES.O) {
			final String CHANNEL_ID;
			final int importance;

			if (AppSettings.getBoolean("low_priority", AppSettings.DEFAULT_LOW_PRIORITY, getApplicationContext())) {
				CHANNEL_ID = "eqmin";
				importance = NotificationManager.IMPORTANCE_MIN;
			} else {
				CHANNEL_ID = "eq";
				importance = NotificationManager.IMPORTANCE_LOW;
			}

			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getApplicationContext().getString(R.string.app_name), importance);

			if (!AppSettings.getBoolean("low_priority", AppSettings.DEFAULT_LOW_PRIORITY, getApplicationContext())) {
				notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
			}

			notificationChannel.setShowBadge(false);

			_notificationBuilder.setBadgeIconType(Notification.BADGE_ICON_NONE);

			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// If this throws NullPointerException, the channel id stays unset and the notification
			// is still used below.
			try {
				manager.createNotificationChannel(notificationChannel);

				_notificationBuilder.setChannelId(CHANNEL_ID);
			} catch (NullPointerException ignored) {
			}
		}

		Notification notification = _notificationBuilder.getNotification();
		// Puts the service back in the foreground under id 1 with the freshly built notification.
		startForeground(1, notification);

		// When effects are disabled, the service stops right after going foreground.
		if (! EffectCapabilities.getInstance().isEnabled(getApplicationContext())) {
			stopSelf();
			return;
		}

		// It also stops when auto_start is on, no runtime receiver is needed and EffectManager
		// reports zero open sessions.
		boolean autoStart = AppSettings.getBoolean("auto_start", AppSettings.DEFAULT_AUTO_START, getApplicationContext());

		if (autoStart && ! ComponentHelper.needsForegroundWorkaround() && EffectManager.getSessionCount() == 0) {
			stopSelf();
		}
	}
}
