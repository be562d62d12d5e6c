/*
 * Works like WidgetDay but uses the Tomorrow title and the next day's index, so the shared
 * widget_day layout lists tomorrow's events from WidgetService.
 */
package com.valtaren.weeky;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.valtaren.weeky.utils.Tools;

import java.util.Calendar;

public class WidgetTomorrow extends AppWidgetProvider {
	public static final String UPDATE_LIST = "com.valtaren.weeky.updatewidgetlist";

	Tools t=new Tools();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_day);
			widget.setTextViewText(R.id.nombreDia, "Tomorrow");
			Calendar calToday = Calendar.getInstance();
			
			Intent svcIntent = new Intent(context, WidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			svcIntent.putExtra("widgetid",appWidgetIds[i]);
			int tempDia=calToday.get(Calendar.DAY_OF_WEEK);
			// Gives the index one past today's, wrapping Sunday to Monday: Saturday gives
			// (7+6)%7=6, Sunday gives (1+6)%7=0 and Monday gives 1.
			int dia=(tempDia+6)%7;
			
			// The day sits in the data URI as well, because extras do not affect intent equality
			// and list intents for different days must differ.
			svcIntent.setData(Uri.fromParts("content", ""+dia, null));
			svcIntent.putExtra("dia", dia);
			
			widget.setRemoteAdapter(appWidgetIds[i],R.id.listaContenedor, svcIntent);
			//preparamos el intento
			Intent clickIntent = new Intent(context, WidgetTomorrow.class);
			clickIntent.setAction(UPDATE_LIST);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			clickIntent.putExtra("dia", 0);
			// The intent's own URI form becomes its data, so broadcasts for different widget ids
			// stay distinct.
			clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
			context.sendBroadcast(clickIntent);

			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listaContenedor);
			appWidgetManager.updateAppWidget(appWidgetIds[i], widget);


		}
	}
}
