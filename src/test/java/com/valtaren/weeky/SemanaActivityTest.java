/*
 * Walks SemanaActivity from the main menu through its week grid, which draws overlapping events
 * side by side. On that grid it tests copy and paste and the new-event bar from a long press on a
 * column, and it follows the menu to the other screens. It then checks how saved options and the
 * clock change the day bar and hour labels after a restart. The week screen is built from the
 * intent MainActivity2 started, so it opens the same way a tap would open it.
 */
package com.valtaren.weeky;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SemanaActivityTest extends Prueba {

	/**
	 * The next intent the activity has started, read from its shadow.
	 */
	static Intent siguiente(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void weekScreen_fromTheMainMenu() throws Exception {
		crear("Run", 0, "07:00", "01:00");
		crear("Gym", 0, "07:30", "01:00");
		MainActivity2 a = arrancar(1);
		shadowOf(a).clickMenuItem(R.id.btnVerSemana);
		ActivityController<SemanaActivity> c = Robolectric.buildActivity(SemanaActivity.class, siguiente(a)).setup();
		SemanaActivity s = c.get();
		esperar();
		assertTrue(s.findViewById(R.id.adView) instanceof AdView);
		ViewGroup columnas = (ViewGroup) s.findViewById(R.id.listaEventos);
		ViewGroup lunes = (ViewGroup) columnas.getChildAt(0);
		assertEquals(2, lunes.getChildCount());
		RelativeLayout.LayoutParams run = (RelativeLayout.LayoutParams) lunes.getChildAt(0).getLayoutParams();
		RelativeLayout.LayoutParams gym = (RelativeLayout.LayoutParams) lunes.getChildAt(1).getLayoutParams();
		// Run (7:00 to 8:00) and Gym (7:30 to 8:30) overlap, so Gym's box must start right of
		// Run's.
		assertTrue(gym.leftMargin >= run.leftMargin + run.width);

		// In this screen a long press starts the action mode.
		lunes.getChildAt(0).performLongClick();
		assertNotNull(s.mMode);
		s.mMode.getMenu().performIdentifierAction(R.id.btnCopy, 0);
		int hora = 2 * s.pixels;
		// Column 3 at the middle of hour 9 pastes a copy on day 3 at 09:00.
		pulsarLargo(columnas.getChildAt(3), 9 * hora + hora / 2, 1);
		assertEquals(3, todos().size());
		assertEquals(3, (int) todos().get(2).getDia());
		assertEquals("09:00", todos().get(2).getInicio());
		pulsarLargo(columnas.getChildAt(5), 11 * hora + hora / 2, 0);
		assertEquals(View.VISIBLE, s.barraDatos.getVisibility());
		assertEquals(5, s.idSeek.getProgress());
		assertEquals("11:00", s.horaSinFormato);

		shadowOf(s).clickMenuItem(R.id.btnOptions);
		assertEquals(OpcionesActivity.class.getName(), siguiente(s).getComponent().getClassName());
		shadowOf(s).clickMenuItem(R.id.btnBackup);
		assertEquals(BackupActivity.class.getName(), siguiente(s).getComponent().getClassName());
		guardar("dias_inicio", "6");
		guardar("hora_inicio", "6:00");
		guardar("ocultar_findes", true);
		// Sunday 0:30 lies before the 6:00 start, and child 7 of the day bar is expected in
		// 0xFF70FFFF both after the restart and in a newly built screen.
		ahora(Calendar.SUNDAY, 0, 30);
		c.pause().stop().restart().start().resume();
		ViewGroup dias = (ViewGroup) s.findViewById(R.id.barraDias);
		assertEquals(0xFF70FFFF, ((TextView) dias.getChildAt(7)).getCurrentTextColor());
		ViewGroup nuevos = (ViewGroup) Robolectric.buildActivity(SemanaActivity.class).setup().get().findViewById(R.id.barraDias);
		assertEquals(0xFF70FFFF, ((TextView) nuevos.getChildAt(7)).getCurrentTextColor());
		// Day labels are as long as the short weekday name from the "EE" pattern.
		assertEquals(android.text.format.DateFormat.format("EE", java.util.Calendar.getInstance()).length(), ((TextView) dias.getChildAt(1)).getText().length());
		assertEquals(View.GONE, dias.getChildAt(1).getVisibility());
		assertEquals(View.GONE, dias.getChildAt(7).getVisibility());
		assertEquals(View.VISIBLE, dias.getChildAt(2).getVisibility());
		assertEquals("06 am", ((TextView) ((ViewGroup) s.findViewById(R.id.numHoras)).getChildAt(0)).getText().toString());

		// With these options, child 3 of the day bar opens MainActivity2 on day 2.
		dias.getChildAt(3).performClick();
		Intent dia = siguiente(s);
		assertEquals(MainActivity2.class.getName(), dia.getComponent().getClassName());
		assertEquals(2, dia.getIntExtra("dia", 0));
		shadowOf(s).clickMenuItem(R.id.btnDia);
		assertEquals(MainActivity2.class.getName(), siguiente(s).getComponent().getClassName());
	}
}
