package com.android.yinweidao.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.android.yinweidao.R;

public class NotificationUtil {
	private static NotificationManager mNotificationManager = null;
	private static Notification mNotification = null;

	/**
	 * v11版本以下
	 * @param context
	 * @param title
	 * @param time
	 * @param message
	 * @param startInent
	 */
	public static void setMsgNotification(Context context, String title,
			String time, String message, Intent startInent) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = title;
		long when = System.currentTimeMillis();

		// This path builds the notification with the old Notification constructor and a custom
		// RemoteViews layout.
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_SHOW_LIGHTS;
		mNotification.defaults = Notification.DEFAULT_ALL;
		mNotification.ledARGB = 0xff00ff00;
		mNotification.ledOnMS = 300;
		mNotification.ledOffMS = 1000;

		// The notification's own id is the request code, so a later notification does not replace
		// the extras of an earlier one's pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) when,
				startInent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_layout);
		mNotification.contentView.setTextViewText(R.id.notification_time, time);
		mNotification.contentView.setTextViewText(R.id.notification_message,
				message);
		mNotification.contentView.setTextViewText(R.id.notification_title,
				title);
		// Using the time in ms as the id, cast to int, gives each message its own entry instead of
		// replacing the last one.
		mNotificationManager.notify((int) when, mNotification);
	}
	
	/**
	 * v11版本以上
	 * @param context
	 * @param title
	 * @param time
	 * @param message
	 * @param startInent
	 */
	@SuppressWarnings("deprecation")
	public static void setMsgNotification(Context context, int smallIcon, int largeIcon, String title,
			String time, String message, Intent startInent) {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
		long when = System.currentTimeMillis();
		Notification.Builder b = new Notification.Builder(context);
		b.setAutoCancel(true).setContentText(message).setContentTitle(title)
				.setSmallIcon(smallIcon)
				.setDefaults(Notification.DEFAULT_ALL)
				.setLights(0xff00ff00, 300, 1000);
		// The largeIcon resource is decoded as a bitmap; one that is not a bitmap gives no large
		// icon.
		b.setLargeIcon(
				BitmapFactory.decodeResource(context.getResources(),
						largeIcon));
		b.setContentIntent(PendingIntent.getActivity(context, (int) when, startInent,
				PendingIntent.FLAG_UPDATE_CURRENT));
		
		mNotification = b.build();

		mNotificationManager.notify((int) when, mNotification);
	}

}
