/*
 * Sets each option on OpcionesActivity, then checks two things. A MainActivity2 that is already
 * running must pick the options up after a stop and restart. A new launch must apply the chosen
 * language and the date and hour formats. controlador keeps the activity's controller so that the
 * same instance can be put through the restart.
 */
package com.valtaren.weeky;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.weeky.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class OpcionesActivityTest extends Prueba {

	@After
	public void idiomaDelSistema() {
		// The language option changes the default locale, so it is put back for the tests that
		// follow.
		Locale.setDefault(Locale.US);
	}

	/**
	 * Text of row fila in a page's hour-label column.
	 */
	static String etiqueta(View pagina, int fila) {
		return ((TextView) ((ViewGroup) pagina.findViewById(R.id.numHoras)).getChildAt(fila)).getText().toString();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreen_storesTheKeysTheAppReads() throws Exception {
		ActivityController<?> c = controlador(1);
		MainActivity2 a = (MainActivity2) c.get();
		OpcionesActivity o = Robolectric.buildActivity(OpcionesActivity.class).setup().get();
		for (String clave : new String[] { "not_on", "sonido_on", "sonido_alerta", "vibrar_on" })
			assertNotNull(clave, o.findPreference(clave));
		((ListPreference) o.findPreference("dias_inicio")).setValue("6");
		((ListPreference) o.findPreference("hora_inicio")).setValue("6:00");
		((CheckBoxPreference) o.findPreference("ocultar_findes")).setChecked(true);
		((ListPreference) o.findPreference("formato_hora")).setValue("2");
		((ListPreference) o.findPreference("formato_fecha")).setValue("1");
		((ListPreference) o.findPreference("idioma")).setValue("es");
		((CheckBoxPreference) o.findPreference("recordatorio_on")).setChecked(true);
		// The restart cycle, not a new launch, must bring the new values into the existing
		// activity.
		c.pause().stop().restart().start().resume();
		esperar();
		ViewGroup dias = (ViewGroup) a.semana.rootView.findViewById(R.id.barraDias);
		assertEquals(View.GONE, dias.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, dias.getChildAt(2).getVisibility());
		// The day page's hour labels start one row lower than the week view's, so "06" is row 1
		// there and row 0 in the week.
		assertEquals("06", etiqueta(paginaMostrada(a), 1));
		assertEquals("06", etiqueta(a.semana.rootView, 0));
		assertTrue(new Tools().isReminder(a));

		a = arrancar(1);
		assertEquals("es", a.getResources().getConfiguration().locale.getLanguage());
		Calendar lunes = Calendar.getInstance();
		// Steps back to this week's Monday: on a Wednesday (4), (4 + 5) % 7 = 2 days.
		lunes.add(Calendar.DAY_OF_YEAR, -((lunes.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		assertEquals(android.text.format.DateFormat.format("yyyy/MM/dd", lunes), a.getSupportActionBar().getSubtitle());
		lunes.set(Calendar.HOUR_OF_DAY, 13);
		lunes.set(Calendar.MINUTE, 30);
		assertEquals("13:30", a.fechaFormato.obtenerHora(lunes));
	}
}
