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
        System.currentTimeMillis();

        Bundle bundle = intent.getExtras();

        if (bundle != null){
            //判断app进程是否存活
        	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        	List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        	if(list.size() > 0 && list.get(0).topActivity.getPackageName().equals(bundle.getCharSequence("package_name"))) {
        		//在栈顶，app进程还活着，不用触发Notification
        		Log.e("testerr:", "app is running!");
        	} else {
	            int id = Integer.parseInt(bundle.getCharSequence("id").toString());
	
	            PackageManager pm = context.getPackageManager();
	
	            String str_pkg = bundle.getCharSequence("package_name").toString();
	            ApplicationInfo pinfo = null;
				try {
					pinfo = pm.getApplicationInfo(bundle.getCharSequence("package_name").toString(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
	            
	            String str_name = bundle.getCharSequence("app_name").toString();
	            String str_msg = bundle.getCharSequence("msg").toString();
	
	            final Intent i = pm.getLaunchIntentForPackage(str_pkg);
	            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            PendingIntent intent2 = PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_CANCEL_CURRENT);
	
	            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context, Integer.toString(id));
	            mNotifyBuilder.setSmallIcon(pinfo.icon);
	            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), pinfo.icon);
	            
	            mNotifyBuilder.setLargeIcon(bm);
	            mNotifyBuilder.setTicker(str_msg);
	            mNotifyBuilder.setContentTitle(str_name);
	            mNotifyBuilder.setContentText(str_msg);
	            mNotifyBuilder.setContentIntent(intent2);
	            mNotifyBuilder.setNumber(1);
	            mNotifyBuilder.setDefaults(-1);
	            mNotifyBuilder.setAutoCancel(true);
	            mNotifyBuilder.setPriority(1);
	
	            Notification notification;
	            if (Build.VERSION.SDK_INT >= 16) {
	                notification = mNotifyBuilder.build();
	
	            } else {
	                notification = mNotifyBuilder.getNotification();
	            }
	
	            if (Build.VERSION.SDK_INT >= 21) {
	                notification.visibility = Notification.VISIBILITY_PUBLIC;
	                notification.category = "msg";
	            }
	
	            nm.notify(id, notification);
	
	            if (bundle.containsKey("repeating") && bundle.containsKey("interval")    ) {
	                try {
	                    int time = Integer.parseInt(bundle.getCharSequence("interval").toString());
	
	                    Intent i1 = new Intent(str_pkg);
	                    i1.putExtra("msg", str_msg);
	                    String str_id = String.valueOf(id);
	                    i1.putExtra("id", str_id);
	                    i1.putExtra("app_name", str_name);
	                    i1.putExtra("package_name", str_pkg);
	                    i1.setPackage(str_pkg);
	                    i1.putExtra("repeating", "true");
	                    i1.putExtra("interval", String.valueOf(time));
	
	                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, id, i1, PendingIntent.FLAG_UPDATE_CURRENT);
	                    AlarmManager sAlarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	                    Calendar c = Calendar.getInstance();
	                    c.setTimeInMillis(System.currentTimeMillis());
	                    c.add(Calendar.SECOND, time);
	
	                    sAlarm.set(AlarmManager.RTC, c.getTimeInMillis(), pendingIntent1);
	
	                } catch (Exception e) {
	                    Log.e("NOTIFY", "repeated failed");
	                }
	            }
        	}
        } 
    }
}
