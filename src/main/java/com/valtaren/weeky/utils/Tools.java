/*
 * Stateless helpers, each used through a new Tools. They set the locale from the "idioma"
 * preference, read the reminder switch, update the three widget providers, arm the alarm of the
 * next event through DataSource, and convert a list of Elemento to XML and back. writeXml and
 * readFromXml use the same "evento" tag and the same TablaEventos attribute names, so a file
 * written by one can be read by the other. Ids are neither written nor read.
 */
package com.valtaren.weeky.utils;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.valtaren.weeky.BaseDatos.TablaEventos;
import com.valtaren.weeky.DataSource;
import com.valtaren.weeky.Elemento;
import com.valtaren.weeky.SetAlarmsAtBoot;
import com.valtaren.weeky.Widget;
import com.valtaren.weeky.WidgetDay;
import com.valtaren.weeky.WidgetTomorrow;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers shared by the screens: language, reminder setting, widgets, the next alarm and the
 * backup file's XML.
 */
public class Tools {

	/**
	 * Applies the "idioma" setting to the activity's resources; none chosen keeps the system's.
	 */
	public void setLanguage(Activity activity) {
		String idioma = PreferenceManager.getDefaultSharedPreferences(activity).getString("idioma", "");
		// An empty "idioma" keeps the system locale. Any other value is taken as a language code.
		Locale locale = idioma.length() == 0 ? Resources.getSystem().getConfiguration().locale : new Locale(idioma);
		// Also becomes the process default, so formats that use the default locale follow it as
		// well.
		Locale.setDefault(locale);
		Configuration config = activity.getResources().getConfiguration();
		config.locale = locale;
		// Changes only the resources reached through this activity.
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
	}

	public boolean isReminder(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("recordatorio_on", false);
	}

	public void actualizarWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// New provider instances are used only to call onUpdate directly. A provider with no
		// widgets placed gets an empty id array.
		AppWidgetProvider[] widgets = { new Widget(), new WidgetDay(), new WidgetTomorrow() };
		for (AppWidgetProvider widget : widgets) {
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, widget.getClass()));
			widget.onUpdate(context, manager, ids);
		}
	}

	/**
	 * Arms the alarm of the next event from now, as SetAlarmsAtBoot does after a reboot.
	 */
	public void scheduleAlarm(Context context) {
		// Calendar's Sunday 1 to Saturday 7 becomes Monday 0 to Sunday 6.
		int dia = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		DataSource dataSource = new DataSource(context);
		dataSource.openR();
		// Looks for the next event from today's day and the current time. The database is closed
		// before the alarm is set, and setAlarm receives whatever nextEvent returned.
		Elemento e = dataSource.nextEvent(dia, SetAlarmsAtBoot.horaActual());
		dataSource.close();
		dataSource.setAlarm(e, context);
	}

	public String writeXml(ArrayList<Elemento> lista) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// The XML declaration is written with encoding UTF-8 and standalone="yes".
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, TablaEventos.NOMBRE);
		for (Elemento e : lista) {
			serializer.startTag(null, "evento");
			serializer.attribute(null, TablaEventos.COL_ASUNTO, e.getAsunto());
			// The day is written as a decimal string and read back with Integer.valueOf.
			serializer.attribute(null, TablaEventos.COL_DIA, "" + e.getDia());
			// The serializer escapes &, quotes and < in attribute values, so subjects like the one
			// in BackupActivityTest survive the round trip.
			serializer.attribute(null, TablaEventos.COL_INICIO, e.getInicio());
			serializer.attribute(null, TablaEventos.COL_FINAL, e.getFinal());
			serializer.attribute(null, TablaEventos.COL_COLOR, e.getColor());
			serializer.endTag(null, "evento");
		}
		serializer.endTag(null, TablaEventos.NOMBRE);
		serializer.endDocument();
		return writer.toString();
	}

	public ArrayList<Elemento> readFromXml(File file) throws Exception {
		ArrayList<Elemento> lista = new ArrayList<Elemento>();
		FileInputStream entrada = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(entrada, "UTF-8");
			// Walks every parse event up to the end of the document and reads only "evento" start
			// tags. Malformed XML makes next() throw, so no partial list is returned.
			for (int tipo = parser.getEventType(); tipo != XmlPullParser.END_DOCUMENT; tipo = parser.next()) {
				if (tipo == XmlPullParser.START_TAG && parser.getName().equals("evento")) {
					// A missing "dia" attribute makes Integer.valueOf throw NumberFormatException.
					lista.add(new Elemento(parser.getAttributeValue(null, TablaEventos.COL_ASUNTO),
							Integer.valueOf(parser.getAttributeValue(null, TablaEventos.COL_DIA)),
							parser.getAttributeValue(null, TablaEventos.COL_INICIO),
							parser.getAttributeValue(null, TablaEventos.COL_FINAL),
							parser.getAttributeValue(null, TablaEventos.COL_COLOR)));
				}
			}
		} finally {
			// Closed in finally, so the stream is also released when parsing fails.
			entrada.close();
		}
		return lista;
	}
}
