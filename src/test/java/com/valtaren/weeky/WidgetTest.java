/*
 * Checks the home-screen widgets through Robolectric's widget manager. The next-events widget is
 * checked with its day labels and its refresh alarm. The today and tomorrow list widgets are
 * checked through the factory of WidgetService. The last test checks redrawing after an event is
 * added and after data is cleared and restored in BackupActivity.
 */
package com.valtaren.weeky;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends Prueba {

	static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(contexto()));
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Today as the app numbers days, Monday 0 to Sunday 6: a Sunday (1) gives (1 + 5) % 7 = 6.
	 */
	static int hoy() {
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	@Test
	public void nextEventsWidget_showsTheNextTwoWithTheirDay() throws Exception {
		// With no events stored, the widget's day and subject fields are blank.
		View vacio = widgets().getViewFor(widgets().createWidget(Widget.class, R.layout.widget));
		assertEquals("", texto(vacio, R.id.dia1));
		assertEquals("", texto(vacio, R.id.idAsunto2));
		crear("Tennis", (hoy() + 1) % 7, "10:00", "01:00");
		crear("Choir", (hoy() + 3) % 7, "08:00", "00:30");
		View v = widgets().getViewFor(widgets().createWidget(Widget.class, R.layout.widget));
		assertEquals("Tomorrow", texto(v, R.id.dia1));
		assertEquals("Tennis", texto(v, R.id.idAsunto1));
		assertEquals("10:00", texto(v, R.id.idInicial1));
		// The end is start plus duration: 10:00 plus 01:00 gives 11:00, and 08:00 plus 00:30 gives
		// 08:30 below.
		assertEquals("11:00", texto(v, R.id.idFinal1));
		// Beyond tomorrow, the label is that day's name from dias_semana.
		assertEquals(contexto().getResources().getStringArray(R.array.dias_semana)[(hoy() + 3) % 7], texto(v, R.id.dia2));
		assertEquals("Choir", texto(v, R.id.idAsunto2));
		assertEquals("08:30", texto(v, R.id.idFinal2));
		boolean refresco = false;
		// Passes if any scheduled alarm's intent carries the widget update action.
		for (ScheduledAlarm a : shadowOf(AlarmReceiverTest.alarmas()).getScheduledAlarms())
			refresco |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(AlarmReceiverTest.intento(a).getAction());
		assertTrue(refresco);
	}

	/** The rows a list widget shows, from the intent its RemoteViews hand to WidgetService. */
	static RemoteViewsService.RemoteViewsFactory filas(int widget) throws Exception {
		// Reflection reads the shadow's private records down to the widget's last RemoteViews and
		// their adapter intent; if no such action is found the intent stays null.
		java.util.Map<Integer, Object> infos = ReflectionHelpers.getField(widgets(), "widgetInfos");
		Object vistas = ReflectionHelpers.getField(infos.get(widget), "lastRemoteViews");
		Intent intent = null;
		for (Object accion : (java.util.List<?>) ReflectionHelpers.getField(vistas, "mActions"))
			if (accion.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent"))
				intent = ReflectionHelpers.getField(accion, "mIntent");
		RemoteViewsService.RemoteViewsFactory f = Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
		// Triggers the factory's load, as a widget host does, before the rows are read.
		f.onDataSetChanged();
		return f;
	}

	@Test
	public void todayAndTomorrowWidgets_listThatDaysEvents() throws Exception {
		crear("Yoga", hoy(), "09:00", "01:30");
		crear("Piano", (hoy() + 1) % 7, "18:00", "00:45");
		// The day-after-tomorrow row must show in neither widget, so each list counts 1.
		crear("Piano", (hoy() + 2) % 7, "18:00", "00:45");
		int hoy = widgets().createWidget(WidgetDay.class, R.layout.widget_day);
		assertEquals("Today", texto(widgets().getViewFor(hoy), R.id.nombreDia));
		RemoteViewsService.RemoteViewsFactory f = filas(hoy);
		assertEquals(1, f.getCount());
		View fila = f.getViewAt(0).apply(contexto(), new FrameLayout(contexto()));
		assertEquals("Yoga", texto(fila, R.id.idAsunto));
		assertEquals("09:00", texto(fila, R.id.idInicial));
		assertEquals("10:30", texto(fila, R.id.idFinal));
		int manana = widgets().createWidget(WidgetTomorrow.class, R.layout.widget_day);
		assertEquals("Tomorrow", texto(widgets().getViewFor(manana), R.id.nombreDia));
		f = filas(manana);
		assertEquals(1, f.getCount());
		// 18:00 plus 00:45 ends at 18:45.
		assertEquals("18:45", texto(f.getViewAt(0).apply(contexto(), new FrameLayout(contexto())), R.id.idFinal));
	}

	@Test
	public void widgets_redrawAfterAChangeAndAfterARestore() throws Exception {
		int id = widgets().createWidget(Widget.class, R.layout.widget);
		MainActivity2 a = arrancar(1);
		// Adding through the activity must update the widget with no further call.
		a.CrearElemento(new Elemento("Band", (hoy() + 2) % 7, "19:00", "02:00", ""));
		assertEquals("Band", texto(widgets().getViewFor(id), R.id.idAsunto1));
		BackupActivity b = Robolectric.buildActivity(BackupActivity.class).setup().get();
		b.saveData.performClick();
		// Save comes first; then clear and confirm blanks the widget, and loading the saved copy
		// brings "Band" back.
		b.clearData.performClick();
		BackupActivityTest.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", texto(widgets().getViewFor(id), R.id.idAsunto1));
		b.loadData.performClick();
		BackupActivityTest.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Band", texto(widgets().getViewFor(id), R.id.idAsunto1));
	}
}
