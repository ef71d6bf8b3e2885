package ralriro.slime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/** What the game's native code asks of slime, from the app's start in its host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SlimeTest {
	private ActivityController<slime> controller;
	private slime activity;

	@Before
	public void launch() {
		// These values are fixed so that getDeviceName, getSystemName and the support mail body
		// have known results: Maker M1 and Android 4.4.
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("M1");
		ShadowBuild.setVersionRelease("4.4");
		controller = Robolectric.buildActivity(slime.class).setup();
		activity = controller.get();
	}

	private AdfurikunLayout banner() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Taking the last child of the content view assumes slime adds the ad layer after the game
		// view.
		LinearLayout layer = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, layer.getGravity());
		return (AdfurikunLayout) layer.getChildAt(0);
	}

	private int bannerColor() {
		return ((ColorDrawable) banner().getBackground()).getColor();
	}

	@Test
	public void start() {
		// 1280 px tall screen: the banner is 133 px high, over the game at the top centre, rotating.
		AdfurikunLayout banner = banner();
		// xhdpi is 2 px per dp, so the 640 dp height is the 1280 px named above.
		assertEquals(133, banner.getLayoutParams().height);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(AdfurikunLayout.COLOR_ROTATING, bannerColor());
		assertSame(activity, slime.mInstance);

		// Pausing and resuming the activity is passed on to the banner, which stops and restarts
		// its rotation.
		controller.pause();
		assertEquals(AdfurikunLayout.COLOR_STOPPED, bannerColor());
		controller.resume();
		assertEquals(AdfurikunLayout.COLOR_ROTATING, bannerColor());
		slime.setupIab("KEY");
		// Destroying the activity drops the billing helper and clears the setup flag that setupIab
		// set.
		controller.pause().stop().destroy();
		assertNull(activity.mBillingHelper);
		assertFalse(activity.mIsIabSetupDone);
	}

	@Test
	public void openUrl() {
		slime.openUrl("https://example.com/slime");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/slime"), intent.getData());
	}

	@Test
	public void versionDeviceAndSystem() {
		assertEquals("1.0", slime.getAppVersion());
		assertEquals("Maker M1", slime.getDeviceName());
		assertEquals("Android 4.4", slime.getSystemName());
	}

	@Test
	public void createUUID() {
		String first = slime.createUUID();
		String second = slime.createUUID();
		// Round-tripping through UUID.fromString checks that the text is a canonical UUID string.
		assertEquals(first, UUID.fromString(first).toString());
		assertNotEquals(first, second);
	}

	@Test
	public void notifications() {
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		ShadowNotificationManager notifications = shadowOf(nm);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

		// Schedules an alarm for notification ID 7. The delay is in seconds, so 3600 s is
		// 3,600,000 ms, one hour ahead.
		slime.setNotification("Come back!", 3600, "", 7);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		long ahead = scheduled.get(0).getTriggerAtMs() - ShadowSystem.currentTimeMillis();
		// The range allows up to ten seconds of clock movement between scheduling the alarm and
		// reading the time.
		assertTrue(ahead > 3590_000 && ahead <= 3600_000);
		// Firing sends the alarm's PendingIntent, which reaches NotifyReceiver and posts the
		// notification under the same ID.
		fire(scheduled.get(0));
		Notification shown = notifications.getNotification(7);
		assertEquals("Come back!", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Slime", shown.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the notification opens slime itself.
		assertEquals(slime.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		slime.setNotification("Stamina is full", 60, "", 8);
		fire(alarms.peekNextScheduledAlarm());
		assertEquals(2, notifications.size());

		slime.removeNotification(7);
		assertNull(notifications.getNotification(7));
		assertEquals(1, notifications.size());
		// removeNotification cancels the pending alarm as well as the shown notification, leaving
		// only the alarm for ID 8.
		assertEquals(1, alarms.getScheduledAlarms().size());
		slime.removeAllNotifications();
		assertEquals(0, notifications.size());
	}

	private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
		try {
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Sending only queues the broadcast. Idling the main looper delivers it, so the
		// notification exists before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendMail() {
		slime.sendMail("support@example.com", "Slime", "ID-42");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals(Uri.parse("mailto:support@example.com"), intent.getData());
		assertEquals("Slime Support", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body ends with the app name and version, the device, the system and the support ID,
		// one per line.
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"\nSlime (v1.0)\nDevice: Maker M1\nSystem: Android 4.4\nSupportID: ID-42"));
	}

	@Test
	public void shareMessageSimple() throws Exception {
		File image = new File(activity.getCacheDir(), "capture.jpeg");
		// Any bytes would do here; the check is only that the shared file holds the same bytes.
		byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
		Files.write(image.toPath(), bytes);
		slime.shareMessageSimple("I beat stage 3!", image.getPath());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("I beat stage 3!", intent.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is shared as a copy named screenshot.jpeg, not as the original file.
		assertEquals("screenshot.jpeg", stream.getLastPathSegment());
		assertArrayEquals(bytes, Files.readAllBytes(new File(stream.getPath()).toPath()));

		// An empty path, or a file that can't be read, shares the text alone.
		slime.shareMessageSimple("text only", "");
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(Intent.EXTRA_STREAM));
		slime.shareMessageSimple("text only", new File(activity.getCacheDir(), "missing.jpeg").getPath());
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("text only", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(intent.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void getSubUTFText() {
		// Start index 2 and length 3 on abcdef give cde.
		assertEquals("cde", slime.getSubUTFText("abcdef", 2, 3));
	}

	@Test
	public void adControl() {
		AdfurikunLayout banner = banner();
		slime.dismissAd();
		assertEquals(View.GONE, banner.getVisibility());
		slime.showAd();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Disabled, the ad hides at once and showAd leaves it hidden; enabling alone does not show it.
		slime.setAdEnable(false);
		assertEquals(View.GONE, banner.getVisibility());
		slime.showAd();
		assertEquals(View.GONE, banner.getVisibility());
		slime.setAdEnable(true);
		assertEquals(View.GONE, banner.getVisibility());
		slime.showAd();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(AdfurikunLayout.COLOR_ROTATING, bannerColor());
	}

	@Test
	public void onBackKeyPushed() {
		slime.onBackKeyPushed();
		// The back key from the game closes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analytics() {
		slime.setupAnalytics("KEY");
		slime.reportEvent("start");
		slime.reportEvent("clear", "stage", "3");
		slime.tearDownAnalytics();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			log.append(item.msg).append('\n');
		}
		assertEquals("session start KEY\nevent start session KEY\nevent clear {stage=3} session KEY\nsession end KEY\n",
				log.toString());
	}

	@Test
	public void ranking() {
		slime.setupRanking();
		slime.sendRankingScore("stage1", 900);
		slime.sendRankingScore("stage1", 1200);
		slime.showRankingUI();
		// The ranking toast is posted to the main looper, so the looper is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		// Both scores stay under stage1 and are shown highest first.
		assertEquals("stage1\n1. 1200\n2. 900", ShadowToast.getTextOfLatestToast());
		assertTrue(slime.isRankingAvailable());
	}
}
