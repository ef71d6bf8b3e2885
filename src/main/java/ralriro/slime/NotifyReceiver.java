/*
 * Turns an alarm broadcast into a status-bar notification, showing the intent's message under the
 * app name. Tapping the notification opens the game, and the notification then clears itself.
 */
package ralriro.slime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ローカル通知の受信.
 * slime.setNotificationのアラームで呼ばれ、通知を表示する.
 */
public class NotifyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("tag", 0);				// 通知ID
		String message = intent.getStringExtra("message");	// メッセージ本文

		// タップでゲームを開く
		Intent i = new Intent(context, slime.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification ID doubles as the request code, so each ID gets its own PendingIntent
		// rather than sharing one for the same activity intent.
		PendingIntent content = PendingIntent.getActivity(context, id, i, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(content)
				.setAutoCancel(true)
				.build();

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}
}
