/*
 * Tests two engine-side Java parts through Robolectric shadows. The first sends the app-package
 * broadcast that CocosNotifyCationReciever handles. It then reads the posted notification and the
 * alarm scheduled for the repeat, and checks that nothing is posted while AppActivity is the top
 * task. The second drives Cocos2dxMediaRecordHelper by index through begin, stop, a max-time stop,
 * cancel and removal. A listener records the callbacks in order.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.cocos2dx.lua.LanuchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The engine's Java side: local notifications (CocosNotifyCationReciever) and voice recording. */
@RunWith(RobolectricTestRunner.class)
public class EngineSideTest {

	private static Intent local(Application app, String id) {
		// Action and package both equal the app's package name, so the broadcast reaches this
		// app's receiver; id becomes the notification id, app_name the title and msg the text.
		return new Intent(app.getPackageName()).setPackage(app.getPackageName()).putExtra("id", id)
				.putExtra("package_name", app.getPackageName()).putExtra("app_name", "Empire").putExtra("msg", "Energy full");
	}

	@Test
	public void localNotificationRepeatsButNotWhileTheAppIsOnTop() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long now = ShadowSystem.currentTimeMillis(); // the device's clock, as the receiver reads it
		// Extras are strings; interval is in seconds, so "60" puts the next alarm at now + 60000
		// ms.
		app.sendBroadcast(local(app, "7").putExtra("repeating", "true").putExtra("interval", "60"));
		// Runs the queued receiver on the main looper before checking.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("Empire", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens LanuchActivity.
		assertEquals(LanuchActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// the next one, in 60 s, fired by the device
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		// The 1000 ms tolerance covers time passing between reading the clock and scheduling.
		assertEquals(now + 60_000, next.triggerAtTime, 1000);
		// Cleared first, so the notification found after the alarm must have been posted again.
		nm.cancelAll();
		alarms.fireAlarm(next);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Energy full", shadowOf(nm).getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Firing the alarm schedules the following one, so exactly one alarm remains.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// the app on top: nothing is posted
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, AppActivity.class);
		// Makes the activity manager report AppActivity as the top task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		app.sendBroadcast(local(app, "8"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(8));
	}

	@Test
	public void voiceRecording() throws Exception {
		Host host = Host.launch(true);
		// The returned index addresses the recorder in mMediaRecordArray for every helper call
		// below.
		int index = Cocos2dxMediaRecordHelper.createMediaRecord();
		Cocos2dxMediaRecord record = Cocos2dxMediaRecordHelper.mMediaRecordArray.get(index);
		File voice = new File(host.app.getCacheDir(), "voice.amr");
		List<String> told = new ArrayList<>(); // what the engine's native side is told
		record.setOnAudioStatusUpdateListener(new Cocos2dxMediaRecord.OnAudioStatusUpdateListener() {
			public void onUpdate(int i, long time) {
			}

			public void onStop(int i) {
				told.add("stop");
			}

			public void onStart(int i) {
				told.add("start");
			}

			public void onCancel(int i) {
				told.add("cancel");
			}
		});
		// begin, stop
		Cocos2dxMediaRecordHelper.beginMediaRecord(index, voice.getPath());
		// The shadow is taken now because stopping sets mMediaRecord to null.
		ShadowMediaRecorder recorder = shadowOf(record.mMediaRecord);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(voice.getPath(), recorder.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		Cocos2dxMediaRecordHelper.stopMediaRecord(index);
		// Stop releases and drops the recorder, so each begin makes a new one.
		assertNull(record.mMediaRecord);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		// max time: stops by itself
		Cocos2dxMediaRecordHelper.setMaxRecordTime(index, 500);
		Cocos2dxMediaRecordHelper.beginMediaRecord(index, voice.getPath());
		recorder = shadowOf(record.mMediaRecord);
		host.idle(Duration.ofMillis(300));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		host.idle(Duration.ofMillis(300));
		assertNull(record.mMediaRecord);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		// cancel: the recorder's file is deleted
		Cocos2dxMediaRecordHelper.beginMediaRecord(index, voice.getPath());
		Files.write(voice.toPath(), new byte[16]); // what the device's recorder writes
		// Unlike stop, cancel deletes the output file.
		Cocos2dxMediaRecordHelper.cancelMediaRecord(index);
		assertNull(record.mMediaRecord);
		assertFalse(voice.exists());
		// Three begins each report start; the manual and max-time stops report stop, and the
		// cancel reports cancel.
		assertEquals(Arrays.asList("start", "stop", "start", "stop", "start", "cancel"), told);
		Cocos2dxMediaRecordHelper.removeMediaRecord(index);
		// Removal leaves null at the index.
		assertNull(Cocos2dxMediaRecordHelper.mMediaRecordArray.get(index));
		assertTrue(host.top() instanceof AppActivity);
	}
}
