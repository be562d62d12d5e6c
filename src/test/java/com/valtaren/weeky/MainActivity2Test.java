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
		// Maps Calendar's Sunday-first numbering to the app's Monday-first one: Monday (2) gives 7
		// % 7 = 0 and Sunday (1) gives 6, and that day's page is one item later.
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
		// Each hour takes 2p below a p offset, so 09:00 starts at 18p + p and the two-hour event
		// is 4p tall; the overlapping second event must sit wholly right of the first.
		assertEquals(9 * 2 * p + p, primero.topMargin);
		assertEquals(10 * 2 * p + p, segundo.topMargin);
		assertEquals(4 * p, primero.height);
		assertTrue(segundo.leftMargin >= primero.leftMargin + primero.width);
		// Items 8 and 0 are not kept: the pager is expected to move on to the day pages they stand
		// for, 1 (Monday) and 7 (Sunday).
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
		// Page 3 shows day 2, so the bar opens at the pressed hour with 2 as its seek progress;
		// Cancel must hide it without storing a row.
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
		// Progress 4 is the day the row is stored on, and the row is later drawn on page 5.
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

	@Test
	public void editRemoveCutCopyAndPaste_onTheDayPages() throws Exception {
		crear("Chess", 0, "09:00", "01:00");
		crear("Swim", 0, "18:00", "01:00");
		MainActivity2 a = arrancar(1);
		// A plain click on a box starts the action mode; saving the edit through OK ends it, so
		// mMode goes back to null.
		eventos(paginaMostrada(a)).get(0).performClick();
		assertNotNull(a.mMode);
		a.mMode.getMenu().performIdentifierAction(R.id.btnEdit, 0);
		assertEquals("Chess", a.barra.idAsunto.getText().toString());
		a.barra.idAsunto.setText("Chess club");
		a.barra.rootView.findViewById(R.id.botonOk).performClick();
		assertEquals("Chess club", todos().get(0).getAsunto());
		assertNull(a.mMode);

		eventos(paginaMostrada(a)).get(0).performClick();
		a.mMode.getMenu().performIdentifierAction(R.id.btnCut, 0);
		View horas = paginaMostrada(a).findViewById(R.id.listaHoras);
		// Cut then paste moves the same row, so the count stays 2 and the first row keeps its
		// subject at its new hour.
		pulsarLargo(horas, alturaHora(a, 12), 1);
		ArrayList<Elemento> lista = todos();
		assertEquals(2, lista.size());
		assertEquals("12:00", lista.get(0).getInicio());
		assertEquals("Chess club", lista.get(0).getAsunto());

		eventos(paginaMostrada(a)).get(1).performClick();
		a.mMode.getMenu().performIdentifierAction(R.id.btnCopy, 0);
		// Copy keeps the original, so this paste adds a third row, which is also drawn on the
		// page.
		pulsarLargo(horas, alturaHora(a, 20), 1);
		assertEquals(3, todos().size());
		assertEquals("20:00", todos().get(2).getInicio());
		assertEquals(3, eventos(paginaMostrada(a)).size());

		eventos(paginaMostrada(a)).get(0).performClick();
		a.mMode.getMenu().performIdentifierAction(R.id.btnRemove, 0);
		assertEquals(2, todos().size());
		assertEquals(2, eventos(paginaMostrada(a)).size());
	}

	@Test
	public void inPlaceWeek_fromTheMenuWithNewAndPasteOnAColumn() throws Exception {
		crear("Yoga", 2, "08:00", "01:00");
		MainActivity2 a = arrancar(1);
		// The btnSemana menu item swaps the day pager for the in-place week grid, and the same
		// item swaps back further down.
		shadowOf(a).clickMenuItem(R.id.btnSemana);
		esperar();
		assertFalse(a.dia.esVisible());
		assertEquals(View.VISIBLE, a.semana.rootView.getVisibility());
		ViewGroup columnas = (ViewGroup) a.semana.rootView.findViewById(R.id.listaEventos);
		assertEquals(7, columnas.getChildCount());
		ViewGroup miercoles = (ViewGroup) columnas.getChildAt(2);
		assertEquals(1, miercoles.getChildCount());
		// Week columns have no p offset, so y = 10 * hora + hora / 2 falls in the middle of the
		// 10:00 hour.
		int hora = 2 * a.getPixels();

		miercoles.getChildAt(0).performClick();
		a.mMode.getMenu().performIdentifierAction(R.id.btnCut, 0);
		pulsarLargo(columnas.getChildAt(4), 10 * hora + hora / 2, 1);
		assertEquals(1, todos().size());
		assertEquals(4, (int) todos().get(0).getDia());
		assertEquals("10:00", todos().get(0).getInicio());
		assertEquals(0, miercoles.getChildCount());
		assertEquals(1, ((ViewGroup) columnas.getChildAt(4)).getChildCount());
		// A cut is used up by its first paste, so this second paste on column 6 adds a copy and
		// leaves the moved row at day 4, 10:00.
		pulsarLargo(columnas.getChildAt(6), 12 * hora + hora / 2, 1);
		assertEquals(2, todos().size());
		assertEquals(4, (int) todos().get(0).getDia());
		assertEquals("10:00", todos().get(0).getInicio());
		assertEquals(6, (int) todos().get(1).getDia());
		assertEquals("12:00", todos().get(1).getInicio());

		// Row 0 of the popup opens the new-event bar with the column as its day and the pressed
		// hour as its start.
		pulsarLargo(columnas.getChildAt(5), 7 * hora + hora / 2, 0);
		assertEquals(View.VISIBLE, a.barra.rootView.getVisibility());
		assertEquals(5, a.barra.idSeek.getProgress());
		assertEquals("07:00", a.horaSinFormato);

		shadowOf(a).clickMenuItem(R.id.btnSemana);
		assertTrue(a.dia.esVisible());
		assertEquals(View.GONE, a.semana.rootView.getVisibility());

		ahora(Calendar.MONDAY, 0, 30);
		guardar("hora_inicio", "6:00");
		assertEquals(0xFF70FFFF, ((TextView) arrancar(1).semana.barraDias.getChildAt(7)).getCurrentTextColor());
	}

	@Test
	public void scrollSync_bringsTheOtherPagesToTheSameHeight() throws Exception {
		MainActivity2 a = arrancar(3);
		// Scrolling the shown page (day 2) must carry the same offset to its neighbour page and,
		// after the move to item 4, to the page after that.
		paginaMostrada(a).findViewById(R.id.scroll).scrollTo(0, 300);
		assertEquals(300, pager(a).findViewWithTag("dia4").findViewById(R.id.scroll).getScrollY());
		pager(a).setCurrentItem(4);
		esperar();
		assertEquals(300, pager(a).findViewWithTag("dia5").findViewById(R.id.scroll).getScrollY());
	}

	@Test
	public void timeKeypad_startAndDurationIntoTheBar() throws Exception {
		MainActivity2 a = arrancar(1);
		shadowOf(a).clickMenuItem(R.id.btnNuevo);
		a.barra.idHora.performClick();
		Dialog reloj = ShadowDialog.getLatestDialog();
		// With no digit typed, the double-zero key is off; after a 2 the 6 key is off, and after
		// 2, 3, 5, 9 the 0 key is off.
		assertFalse(reloj.findViewById(R.id.btn00).isEnabled());
		reloj.findViewById(R.id.btn2).performClick();
		assertFalse(reloj.findViewById(R.id.btn6).isEnabled());
		reloj.findViewById(R.id.btn3).performClick();
		reloj.findViewById(R.id.btn5).performClick();
		reloj.findViewById(R.id.btn9).performClick();
		assertFalse(reloj.findViewById(R.id.btn0).isEnabled());
		reloj.findViewById(R.id.btnAceptar).performClick();
		assertFalse(reloj.isShowing());
		// horaSinFormato keeps 23:59 in 24-hour form while the button shows it as 11:59 PM.
		assertEquals("23:59", a.horaSinFormato);
		assertEquals("11:59 PM", a.barra.idHora.getText().toString());

		a.barra.idDuracion.performClick();
		reloj = ShadowDialog.getLatestDialog();
		reloj.findViewById(R.id.btn0).performClick();
		// A lone 0 is not yet a duration, so Accept stays off until the 30 key is pressed, giving
		// 00:30.
		assertFalse(reloj.findViewById(R.id.btnAceptar).isEnabled());
		reloj.findViewById(R.id.btn30).performClick();
		reloj.findViewById(R.id.btnAceptar).performClick();
		assertEquals("00:30", a.barra.idDuracion.getText().toString());
	}

	@Test
	public void colourDialog_writesTheColourAndThePreviewTakesIt() throws Exception {
		MainActivity2 a = arrancar(1);
		shadowOf(a).clickMenuItem(R.id.btnNuevo);
		a.barra.muestraEjemplo.findViewById(R.id.botonColor).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		ViewGroup filas = (ViewGroup) selector.findViewById(R.id.idMadre);
		((ViewGroup) filas.getChildAt(1)).getChildAt(0).performClick();
		// Picking row 1, cell 0 closes the dialog and writes its colour both as text and to the
		// preview.
		assertFalse(selector.isShowing());
		assertEquals("#FF80FF00", a.barra.txtColor.getText().toString());
		assertEquals(0xFF80FF00, colorDe(a.barra.muestraEjemplo));
		// Empty text makes the preview fall back to 0xFF7AC19B.
		a.barra.txtColor.setText("");
		assertEquals(0xFF7AC19B, colorDe(a.barra.muestraEjemplo));
	}

	/**
	 * Reads the second colour of the gradient that the preview's background currently shows.
	 */
	static int colorDe(View v) {
		return ((GradientDrawable) v.getBackground().getCurrent()).getColors()[1];
	}
}
