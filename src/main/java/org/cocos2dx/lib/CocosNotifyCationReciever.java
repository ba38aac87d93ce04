/*
 * Turns an alarm broadcast into a status-bar notification that opens the app, unless the app named
 * in the extras is the top task. The extras are strings: "id", "package_name", "app_name", "msg",
 * and optionally "repeating" and "interval". When both of the last two are present, the receiver
 * schedules the next broadcast itself with the same extras, so a repeating notification is a chain
 * of one-shot alarms.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class CocosNotifyCationReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = intent.getExtras();

        if (bundle != null){
            //判断app进程是否存活
        	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        	List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        	// Only the top task is compared, so an app that is running in the background still
        	// gets the notification. When the app is in front, nothing is shown and no next alarm
        	// is set, which ends a repeating chain.
        	if(list.size() > 0 && list.get(0).topActivity.getPackageName().equals(bundle.getCharSequence("package_name"))) {
        		//在栈顶，app进程还活着，不用触发Notification
        		Log.e("testerr:", "app is running!");
        	} else {
	            // The id is used as the notification id, the PendingIntent request code and the
	            // channel id, so a later broadcast with the same id replaces the earlier
	            // notification.
	            int id = Integer.parseInt(bundle.getCharSequence("id").toString());
	
	            PackageManager pm = context.getPackageManager();
	
	            String str_pkg = bundle.getCharSequence("package_name").toString();
	            ApplicationInfo appInfo = null;
				try {
					appInfo = pm.getApplicationInfo(bundle.getCharSequence("package_name").toString(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	            
	            String str_name = bundle.getCharSequence("app_name").toString();
	            String str_msg = bundle.getCharSequence("msg").toString();
	
	            final Intent launchIntent = pm.getLaunchIntentForPackage(str_pkg);
	            // Reuses an existing launcher activity and clears anything above it, instead of
	            // starting another copy.
	            launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent made with this id.
	            PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	
	            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, Integer.toString(id));
	            mNotifyBuilder.setSmallIcon(appInfo.icon);
	            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), appInfo.icon);
	            
	            mNotifyBuilder.setLargeIcon(bm);
	            mNotifyBuilder.setTicker(str_msg);
	            mNotifyBuilder.setContentTitle(str_name);
	            mNotifyBuilder.setContentText(str_msg);
	            mNotifyBuilder.setContentIntent(contentIntent);
	            mNotifyBuilder.setNumber(1);
	            mNotifyBuilder.setDefaults(Notification.DEFAULT_ALL);
	            mNotifyBuilder.setAutoCancel(true);
	            mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
	
	            Notification notification;
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                notification = mNotifyBuilder.build();
	
	            } else {
	                notification = mNotifyBuilder.getNotification();
	            }
	
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	                notification.visibility = Notification.VISIBILITY_PUBLIC;
	                notification.category = Notification.CATEGORY_MESSAGE;
	            }
	
	            nm.notify(id, notification);
	
	            // Both keys must be present, but the value of "repeating" is never read.
	            // "interval" is in seconds, so "3600" sets the next broadcast for one hour from
	            // now.
	            if (bundle.containsKey("repeating") && bundle.containsKey("interval")    ) {
	                try {
	                    int time = Integer.parseInt(bundle.getCharSequence("interval").toString());
	
	                    // The action is the package name, and setPackage keeps the broadcast
	                    // inside that app.
	                    Intent repeatIntent = new Intent(str_pkg);
	                    repeatIntent.putExtra("msg", str_msg);
	                    repeatIntent.putExtra("id", String.valueOf(id));
	                    repeatIntent.putExtra("app_name", str_name);
	                    repeatIntent.putExtra("package_name", str_pkg);
	                    repeatIntent.setPackage(str_pkg);
	                    repeatIntent.putExtra("repeating", "true");
	                    repeatIntent.putExtra("interval", String.valueOf(time));
	
	                    // The same request code with FLAG_UPDATE_CURRENT updates the pending
	                    // broadcast for this id instead of adding another.
	                    PendingIntent repeatPendingIntent = PendingIntent.getBroadcast(context, id, repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                    AlarmManager sAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	                    Calendar c = Calendar.getInstance();
	                    c.setTimeInMillis(System.currentTimeMillis());
	                    c.add(Calendar.SECOND, time);
	
	                    // An RTC alarm does not wake the device; one that comes due is delivered
	                    // when the device next wakes. A bad interval is caught below and only
	                    // logged.
	                    sAlarm.set(AlarmManager.RTC, c.getTimeInMillis(), repeatPendingIntent);
	
	                } catch (Exception e) {
	                    Log.e("NOTIFY", "repeated failed");
	                }
	            }
        	}
        } 
    }
}
