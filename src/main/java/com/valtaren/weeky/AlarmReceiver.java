/*
 * Handles alarm broadcasts of two kinds, chosen by the "requestCode" extra. Code 2 posts the daily
 * reminder notification when Tools.isReminder allows it, then re-arms itself for the next 22:02.
 * Any other code looks up the event whose id is in the extras. If notifications are enabled in
 * preferences, it shows a notification and a toast for that event. It then asks DataSource for the
 * next event after it and arms that alarm, so each event alarm schedules the one after it.
 */
package com.valtaren.weeky;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.valtaren.weeky.utils.Tools;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to 1, so the broadcast is treated as an event alarm.
		int requestCode = intent.getIntExtra("requestCode", 1);
		
		if(requestCode == 2){
			Reminder(context);
			// The reminder is armed with a one-shot set call, so it must be re-armed on every
			// firing or the daily chain stops.
			SetReminder(context);
		}else{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			Boolean not_on = pref.getBoolean("not_on", false);
			long id = intent.getExtras().getLong("id");	
			DataSource dataSource = new DataSource(context);
			dataSource.openR();
			// The event may be null. The next-alarm step below still runs in that case, so the
			// chain continues even when nothing is shown.
			Elemento e = dataSource.buscarId(id);
			if(not_on && e != null){
				// With sound off the uri stays null, and that null is what setSound receives.
				Uri uri = null;
				Boolean sonido_on = pref.getBoolean("sonido_on", false);
				Boolean vibrar_on = pref.getBoolean("vibrar_on", false);
				if(sonido_on){
					String sound = pref.getString("sonido_alerta", "content://settings/system/notification_sound");
					uri = Uri.parse(sound);
				}
				// Only an empty subject triggers the fallback below. titulo feeds the notification
				// title and titulo2 feeds the toast, so they can differ.
				String titulo = ""+e.getAsunto();
				String titulo2 = ""+e.getAsunto();
				if(titulo.length() ==0){
					titulo = context.getResources().getString(R.string.no_asunto);
					titulo2="Event";
				}
				String sticker = context.getResources().getString(R.string.alerta);	
					
				String toast = ""+titulo2+" "+context.getResources().getString(R.string.is_starting);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.alarm).setContentTitle(""+titulo)
				.setTicker(sticker)
				.setAutoCancel(true)
				.setSound(uri)
				.setContentText(""+e.getInicio());	
				if(vibrar_on){
					// Durations are in milliseconds and alternate off and on, starting with off:
					// wait 700, buzz 100, wait 700, buzz 100, wait 700.
					long [] tiempo = new long[5];
					tiempo[0] = 700;
					tiempo[1] = 100;
					tiempo[2] = 700;
					tiempo[3] = 100;
					tiempo[4] = 700;
					mBuilder.setVibrate(tiempo);
				
				}			
				
				Intent notIntent = new Intent(context, MainActivity2.class);		
				PendingIntent contIntent = PendingIntent.getActivity(context, 0, notIntent, 0);		    
				mBuilder.setContentIntent(contIntent);
				NotificationManager notificationManager = 
				  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// The notification id is the event id cast to int, so a later alarm for the same
				// event replaces its earlier notification.
				notificationManager.notify((int)id, mBuilder.build());
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();		
			}
			
			// The next event is looked up even when the notification was skipped, so disabling
			// notifications does not break the alarm chain.
			Elemento e2 = dataSource.nextEvent(id);
			
			if(e2 != null){
				dataSource.setAlarm(e2, context);
			}
			
			dataSource.close();
		}

	}
	
	/**
	 * Picks 22:02 today, or the same time tomorrow if that moment is not after now. For example,
	 * at 23:00 today's 22:02 has passed, so one day is added. Seconds and milliseconds are not
	 * reset, so they carry over from the current time.
	 */
	public void SetReminder(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar now = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, 22);
		next.set(Calendar.MINUTE, 2);
		if(!next.after(now)){
			next.add(Calendar.DAY_OF_YEAR, 1);
		}
        Intent i = new Intent(context, AlarmReceiver.class);
        i.putExtra("requestCode", 2);
        // Request code 2 with FLAG_UPDATE_CURRENT makes repeated calls reuse one pending intent,
        // so reminders replace each other instead of stacking.
        PendingIntent pi = PendingIntent.getBroadcast(context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT      );
        am.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pi);
	}
	
	/**
	 * The fixed notification id -1 makes each new reminder replace the last. The sound comes from
	 * the same preference as event alerts, with the same default.
	 */
	public void Reminder(Context context){
		Tools t = new Tools();
		if(t.isReminder(context)){
			Calendar cal = Calendar.getInstance();		
			String uriString = PreferenceManager.getDefaultSharedPreferences(context).getString("sonido_alerta", "content://settings/system/notification_sound");
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.alarm).setContentTitle(context.getResources().getString(R.string.checkreminder));			
			Intent notIntent = new Intent(context, MainActivity2.class);		
			PendingIntent contIntent = PendingIntent.getActivity(context, 0, notIntent, 0);		    
			mBuilder.setContentIntent(contIntent);				
			mBuilder.setAutoCancel(true);
			mBuilder.setWhen(cal.getTimeInMillis());
			mBuilder.setVibrate(new long[]{1000, 500, 1000});
		    mBuilder.setLights(Color.GREEN, 1000, 1000);
		  	mBuilder.setDeleteIntent(null);
		  	mBuilder.setSound(Uri.parse(uriString), AudioManager.STREAM_NOTIFICATION);
		  	Notification note = mBuilder.build();
		  	note.defaults |= 0x10;
		  	NotificationManager notificationManager = (NotificationManager)
		  	context.getSystemService(Context.NOTIFICATION_SERVICE);
		  	notificationManager.notify(-1, note);
		}
		
		
	}

}
