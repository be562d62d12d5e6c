package com.valtaren.weeky;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivity2Test extends Prueba {

	@Test
	public void start_opensTodaysPageWithItsEvents() throws Exception {
		int hoy = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		crear("Today's", hoy, "09:00", "01:00");
		crear("Other day", (hoy + 1) % 7, "09:00", "01:00");
		MainActivity2 a = arrancar(null);
		assertEquals(hoy + 1, pager(a).getCurrentItem());
		assertTrue(a.findViewById(R.id.indicator) instanceof TitlePageIndicator);
		assertEquals(pager(a).getAdapter().getPageTitle(pager(a).getCurrentItem()),
				android.text.format.DateFormat.format("EEEE", Calendar.getInstance()));
		View pagina = paginaMostrada(a);
		assertEquals(51, ((LinearLayout) pagina.findViewById(R.id.listaHoras)).getChildCount());
		ArrayList<View> eventos = eventos(pagina);
		assertEquals(1, eventos.size());
		assertEquals("Today's", ((TextView) eventos.get(0).findViewById(R.id.idAsunto)).getText().toString());
	}

	@Test
	public void dayPages_drawOverlapsSideBySideAndWrapRoundTheWeek() throws Exception {
		crear("First", 1, "09:00", "02:00");
		crear("Second", 1, "10:00", "01:00");
		MainActivity2 a = arrancar(2);
		ArrayList<View> eventos = eventos(paginaMostrada(a));
		assertEquals(2, eventos.size());
		RelativeLayout.LayoutParams primero = (RelativeLayout.LayoutParams) eventos.get(0).getLayoutParams();
		RelativeLayout.LayoutParams segundo = (RelativeLayout.LayoutParams) eventos.get(1).getLayoutParams();
		int p = a.getPixels();
		assertEquals(9 * 2 * p + p, primero.topMargin);
		assertEquals(10 * 2 * p + p, segundo.topMargin);
		assertEquals(4 * p, primero.height);
		assertTrue(segundo.leftMargin >= primero.leftMargin + primero.width);
		pager(a).setCurrentItem(8);
		esperar();
		assertEquals(1, pager(a).getCurrentItem());
		pager(a).setCurrentItem(0);
		esperar();
		assertEquals(7, pager(a).getCurrentItem());
	}

	@Test
	public void newEvent_fromALongPressOnAnHour() throws Exception {
		MainActivity2 a = arrancar(3);
		View horas = paginaMostrada(a).findViewById(R.id.listaHoras);
		pulsarLargo(horas, alturaHora(a, 14), 0);
		assertEquals(View.VISIBLE, a.barra.rootView.getVisibility());
		assertEquals("14:00", a.horaSinFormato);
		assertEquals(2, a.barra.idSeek.getProgress());
		a.barra.rootView.findViewById(R.id.botonCancel).performClick();
		assertEquals(View.GONE, a.barra.rootView.getVisibility());
		assertEquals(0, todos().size());

		pulsarLargo(horas, alturaHora(a, 14), 0);
		a.barra.idAsunto.setText("Piano");
		a.barra.idDuracion.setText("00:45");
		a.barra.txtColor.setText("#FF0000FF");
		a.barra.idSeek.setProgress(4);
		a.barra.rootView.findViewById(R.id.botonOk).performClick();
		Elemento e = todos().get(0);
		assertEquals("Piano", e.getAsunto());
		assertEquals(4, (int) e.getDia());
		assertEquals("14:00", e.getInicio());
		assertEquals("00:45", e.getFinal());
		assertEquals("#FF0000FF", e.getColor());
		assertEquals(View.GONE, a.barra.rootView.getVisibility());
		pager(a).setCurrentItem(5);
		esperar();
		assertEquals(1, eventos(paginaMostrada(a)).size());
	}
}
