/*
 * Fills a home-screen widget with the next two upcoming events and schedules its own next refresh.
 * onUpdate reads the first event after the current day and time from DataSource, then the event
 * after that one, and hands both to actualizarWidgets. actualizarWidgets writes them into one
 * RemoteViews for every widget id. When a first event exists, a one-shot alarm is set for one
 * minute past its start and broadcasts a widget update, so the display moves on once that event
 * has begun. Day indexes run from Monday 0 to Sunday 6 throughout.
 */
package com.valtaren.weeky;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * This class extends appwidget provider.
 * At this point, it only displays the calendar elements.
 * */
public class Widget extends AppWidgetProvider {

	 @Override
	 public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		 // Both queries must run between openR and close, and the views are built only after the
		 // source is closed.
		 DataSource datos=new DataSource(context);
		 int dia=dayOfWeek();
		 String hora=horaActual();
		 //obtenemos el evento más próximo.
		 datos.openR();
		 Elemento e1=datos.nextEvent(dia, hora);
		 //si existe, buscamos un segundo.
		 Elemento e2=null;
		 if(e1!=null){
			 // The second event is found from the first one's id rather than from the clock, so it
			 // stays null whenever there is no first event.
			 e2=datos.nextEvent(e1.getId());
		 }
		 datos.close();
		 

		 actualizarWidgets(context, appWidgetManager, appWidgetIds, e1, e2);
		 
		 //configuramos la alarma.
		 Pixelator p=new Pixelator();
		 if(e1!=null){
			 Calendar AlarmCal = Calendar.getInstance();
			 AlarmCal.setTimeInMillis(System.currentTimeMillis());
			 long currentTime=AlarmCal.getTimeInMillis();
			 // Hour and minute of now are held in longs and then overwritten with the difference
			 // to the event start; seconds are ignored.
			 long nextHour = AlarmCal.get(Calendar.HOUR_OF_DAY);//24 hrs.
			 long nextMin=AlarmCal.get(Calendar.MINUTE);
			 int nextDay=e1.getDia()-dia;
			 
			 //diferencia hasta el inicio del evento, en segundos.
			 nextHour=p.getHour(e1.getInicio())-nextHour;
			 nextMin=p.getMinute(e1.getInicio())-nextMin;
			 // Example: now Wednesday (2) 14:30 and an event Tuesday (1) 9:00 give -86400 - 5*3600
			 // - 30*60 = -106200 seconds.
			 long sumaTime=nextDay*(24*60*60)+nextHour*(60*60)+nextMin*60;
			 
			 //si ya pasó, es la semana siguiente.
			 if (sumaTime<0) sumaTime+=604800L;
			 // Milliseconds are taken only after the wrap check, because the week constant is in
			 // seconds.
			 sumaTime*=1000L;
			 //un minuto más para que el evento ya haya comenzado.
			 long nextTime=currentTime+sumaTime+(60000L);
			 
			 Intent updateIntent = new Intent();
			 updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			 updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			 // Request code 0 with FLAG_UPDATE_CURRENT gives an equal PendingIntent on each run,
			 // and set replaces any alarm with an equal PendingIntent, so only the latest schedule
			 // remains.
			 PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			 AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			 alarmManager.set(AlarmManager.RTC, nextTime, pendingIntent);
			 //terminamos la alarma.
		 }
	 }
	 
	 /**
	  * One RemoteViews is shared by all ids, so every widget shows the same content; a null event
	  * clears its slot to empty strings so earlier text does not linger.
	  */
	 public static void actualizarWidgets(Context context, AppWidgetManager appWidgetManager, int[] widgetIds, Elemento e1, Elemento e2){
		 Pixelator p=new Pixelator();
		 
		 RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		 
		 String nombreDia1, nombreDia2;
		 int hoy=dayOfWeek();
		 for (int i = 0; i < widgetIds.length; i++) {
			 int widgetId = widgetIds[i];
			 
			 //ya obtenidos los datos, los pasamos a los widgets
			 if(e1!=null){
				 int dia1=e1.getDia();
				 // Today is used only when p.mayorQue says a same-day event starts after now; a
				 // started same-day event falls to its weekday name, since (hoy+1)%7 never equals
				 // hoy, and the modulo maps Sunday 6 to Monday 0.
				 if(hoy==dia1 && p.mayorQue(e1.getInicio(), horaActual())){
					 nombreDia1=context.getResources().getString(R.string.hoy);
				 } else if((hoy+1)%7==dia1){
					 nombreDia1=context.getResources().getString(R.string.manana);
				 } else {
					 nombreDia1=nameOfDay(context, dia1);
				 }
				 remoteViews.setTextViewText(R.id.dia1, nombreDia1);
				 
				 remoteViews.setTextViewText(R.id.idAsunto1, ""+e1.getAsunto());
				 remoteViews.setTextViewText(R.id.idInicial1, ""+e1.getInicio());
				 // The end column shows the normalized result of p.sumaHoras on the start and
				 // getFinal values, not getFinal itself.
				 remoteViews.setTextViewText(R.id.idFinal1, ""+p.Normalizar(p.sumaHoras(e1.getInicio(), e1.getFinal())));
			 } else {
				 remoteViews.setTextViewText(R.id.dia1, "");
				 remoteViews.setTextViewText(R.id.idAsunto1, "");
				 remoteViews.setTextViewText(R.id.idInicial1, "");
				 remoteViews.setTextViewText(R.id.idFinal1, "");
			 }
			 
			 // Same labelling rules as the first slot.
			 if(e2!=null){
				 int dia2=e2.getDia();
				 if(hoy==dia2 && p.mayorQue(e2.getInicio(), horaActual())){
					 nombreDia2=context.getResources().getString(R.string.hoy);
				 } else if((hoy+1)%7==dia2){
					 nombreDia2=context.getResources().getString(R.string.manana);
				 } else {
					 nombreDia2=nameOfDay(context, dia2);
				 }
				 remoteViews.setTextViewText(R.id.dia2, nombreDia2);
				 
				 remoteViews.setTextViewText(R.id.idAsunto2, ""+e2.getAsunto());
				 remoteViews.setTextViewText(R.id.idInicial2, ""+e2.getInicio());
				 remoteViews.setTextViewText(R.id.idFinal2, ""+p.Normalizar(p.sumaHoras(e2.getInicio(), e2.getFinal())));
			 } else {
				 remoteViews.setTextViewText(R.id.dia2, "");
				 remoteViews.setTextViewText(R.id.idAsunto2, "");
				 remoteViews.setTextViewText(R.id.idInicial2, "");
				 remoteViews.setTextViewText(R.id.idFinal2, "");
			 }
			 
			 appWidgetManager.updateAppWidget(widgetId, remoteViews);
		 }
	 }
	 
	 public static String horaActual(){
		 final Calendar aux = Calendar.getInstance();//obtenemos la hora actual.
		
		 // Fields are not zero-padded, so 9:05 yields "9:5"; nextEvent and mayorQue receive this
		 // form.
		 String currentHour=""+aux.get(Calendar.HOUR_OF_DAY)+":"+aux.get(Calendar.MINUTE);
		 return currentHour;
	 }
	 
	 static int dayOfWeek(){
		 int intdia=Calendar.getInstance().get(Calendar.DAY_OF_WEEK); //obtenemos el día de la semana
		 //Monday 0 to sunday 6 in order to match the day name array 
		 intdia-=2;
		 // Calendar numbers Sunday 1 to Saturday 7, so Monday 2 becomes 0, Saturday 7 becomes 5
		 // and Sunday 1 becomes -1, which is set to 6.
		 if (intdia==-1) intdia=6;
		 return intdia;
	 }
	 
	 static String nameOfDay(Context context, int num){
		 String[] nombredias=context.getResources().getStringArray(R.array.dias_semana);
		 // -1 yields an empty string; any other value must be a valid index into dias_semana or
		 // the lookup throws.
		 return num==-1?"":nombredias[num];
	 }
}
