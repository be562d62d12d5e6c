/*
 * Sets up list widgets for the current day: each id gets the Today title, a list fed by
 * WidgetService with the day index, an UPDATE_LIST broadcast to this provider, a data reload
 * request and a view push.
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

public class WidgetDay extends AppWidgetProvider {
	public static final String UPDATE_LIST = "com.valtaren.weeky.updatewidgetlist";

	Tools t=new Tools();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			RemoteViews widget = new RemoteViews(context.getPackageName(), R.layout.widget_day);
			widget.setTextViewText(R.id.nombreDia, "Today");
			Calendar calToday = Calendar.getInstance();
			
			Intent svcIntent = new Intent(context, WidgetService.class);
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			svcIntent.putExtra("widgetid",appWidgetIds[i]);
			int tempDia=calToday.get(Calendar.DAY_OF_WEEK);
			// Maps Calendar's Sunday 1 to Saturday 7 onto Monday 0 to Sunday 6, as in
			// Widget.dayOfWeek: Monday gives (2+5)%7=0 and Sunday gives (1+5)%7=6.
			int dia=(tempDia+5)%7;
			
			// Intent equality ignores extras, so the day also goes in the data URI to keep adapter
			// intents for different days distinct.
			svcIntent.setData(Uri.fromParts("content", ""+dia, null));
			svcIntent.putExtra("dia", dia);
			
			widget.setRemoteAdapter(appWidgetIds[i],R.id.listaContenedor, svcIntent);
			//preparamos el intento
			Intent clickIntent = new Intent(context, WidgetDay.class);
			clickIntent.setAction(UPDATE_LIST);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			clickIntent.putExtra("dia", 0);
			// Using the intent's own URI form as its data makes it differ per widget id, which the
			// id extra alone would not.
			clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
			context.sendBroadcast(clickIntent);

			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listaContenedor);
			appWidgetManager.updateAppWidget(appWidgetIds[i], widget);


		}
	}
}
