/*
 * Checks the rules that the screens depend on. These are how the overlap tree gives each event a
 * column count and a place, and how the time keypad turns keys on and off as digits are typed.
 * They also cover how an hour past midnight is stored on the next day and how a cut moves its row
 * only once.
 */
package com.valtaren.weeky;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on. */
public class ReglasTest extends Prueba {

	@Test
	public void arbol_overlapsShareColumnsAndTheNextDayCountsAfterMidnight() {
		// A runs 9:00 to 11:00 and B 10:00 to 11:00, so they share two columns with B in the
		// second; C at 23:00 overlaps nothing, and D, from the following day's list, is index 3
		// after C and also stands alone.
		ArrayList<Elemento> dia = new ArrayList<Elemento>(Arrays.asList(new Elemento("A", 0, "09:00", "02:00", ""),
				new Elemento("B", 0, "10:00", "01:00", ""), new Elemento("C", 0, "23:00", "00:30", "")));
		ArrayList<Elemento> siguiente = new ArrayList<Elemento>(Arrays.asList(new Elemento("D", 1, "01:00", "00:30", "")));
		Arbol arbol = new Arbol(dia, siguiente);
		assertEquals(2, arbol.tamano(0));
		assertEquals(0, arbol.posicion(0));
		assertEquals(2, arbol.tamano(1));
		assertEquals(1, arbol.posicion(1));
		assertEquals(1, arbol.ancho(1));
		assertEquals(1, arbol.tamano(2));
		assertEquals(1, arbol.tamano(3));
		assertEquals(0, arbol.posicion(3));
	}

	/**
	 * Opens the keypad for start time (modo 0) or duration (any other value), presses the given
	 * keys in order and returns the dialog.
	 */
	static Dialog reloj(MainActivity2 a, int modo, int... teclas) {
		(modo == 0 ? a.barra.idHora : a.barra.idDuracion).performClick();
		Dialog reloj = ShadowDialog.getLatestDialog();
		for (int tecla : teclas)
			reloj.findViewById(tecla).performClick();
		return reloj;
	}

	@Test
	public void keypad_locksWhenNoFurtherDigitCanGiveAValidTime() throws Exception {
		MainActivity2 a = arrancar(1);
		shadowOf(a).clickMenuItem(R.id.btnNuevo);
		Dialog r = reloj(a, 0, R.id.btn9);
		// After 9 the next digit can't be 6, yet the 30 key still fits.
		assertFalse(r.findViewById(R.id.btn6).isEnabled());
		assertTrue(r.findViewById(R.id.btn30).isEnabled());
		r.findViewById(R.id.btn4).performClick();
		r.findViewById(R.id.btn5).performClick();
		assertFalse(r.findViewById(R.id.btn0).isEnabled());
		// Clearing the last digit of 9, 4, 5 leaves 94, which is incomplete, so Accept is off
		// again.
		r.findViewById(R.id.btnBorrar).performClick();
		assertTrue(r.findViewById(R.id.btn9).isEnabled());
		assertFalse(r.findViewById(R.id.btnAceptar).isEnabled());
		r.findViewById(R.id.btn5).performClick();
		r.findViewById(R.id.btnAceptar).performClick();
		assertEquals("09:45", a.horaSinFormato);

		// 2, 4, 5 reads as 02:45 and no fourth digit can follow it.
		r = reloj(a, 0, R.id.btn2, R.id.btn4, R.id.btn5);
		assertFalse(r.findViewById(R.id.btn0).isEnabled());
		r.findViewById(R.id.btnAceptar).performClick();
		assertEquals("02:45", a.horaSinFormato);

		r = reloj(a, 0, R.id.btn2, R.id.btn3, R.id.btnBorrar);
		assertFalse(r.findViewById(R.id.btn6).isEnabled());
		// 1, 7, 3 needs one more digit before Accept turns on.
		r = reloj(a, 0, R.id.btn1, R.id.btn7, R.id.btn3);
		assertFalse(r.findViewById(R.id.btnAceptar).isEnabled());
		r.findViewById(R.id.btn0).performClick();
		r.findViewById(R.id.btnAceptar).performClick();
		assertEquals("17:30", a.horaSinFormato);

		// Four zeros fill the duration but give zero, so it can't be accepted.
		r = reloj(a, 1, R.id.btn0, R.id.btn0, R.id.btn0, R.id.btn0);
		assertFalse(r.findViewById(R.id.btnAceptar).isEnabled());
		assertFalse(r.findViewById(R.id.btn1).isEnabled());
	}

	@Test
	public void pastMidnight_anHourOfTheNextDayGoesToThatDay() throws Exception {
		guardar("hora_inicio", "6:00");
		crear("Film", 0, "20:00", "02:00");
		MainActivity2 a = arrancar(2);
		android.view.View horas = paginaMostrada(a).findViewById(R.id.listaHoras);
		// With the grid starting at 6:00, row 25 - 6 is 01:00 of the day after page 2's, so
		// progress is 2 and the moved row lands on day 2.
		pulsarLargo(horas, alturaHora(a, 25 - 6), 0);
		assertEquals("01:00", a.horaSinFormato);
		assertEquals(2, a.barra.idSeek.getProgress());
		a.cortar(todos().get(0));
		pulsarLargo(horas, alturaHora(a, 25 - 6), 1);
		assertEquals(2, (int) todos().get(0).getDia());
		assertEquals("01:00", todos().get(0).getInicio());
		assertEquals(1, eventos(paginaMostrada(a)).size());
	}

	@Test
	public void cut_movesItsRowOnceThenPastesCopies() throws Exception {
		// The first paste moves the cut row to 10:00; the second adds a copy at 12:00.
		crear("Call", 0, "08:00", "00:30");
		MainActivity2 a = arrancar(1);
		a.cortar(todos().get(0));
		android.view.View horas = paginaMostrada(a).findViewById(R.id.listaHoras);
		pulsarLargo(horas, alturaHora(a, 10), 1);
		assertEquals(1, todos().size());
		assertEquals("10:00", todos().get(0).getInicio());
		pulsarLargo(horas, alturaHora(a, 12), 1);
		assertEquals(2, todos().size());
		assertEquals("10:00", todos().get(0).getInicio());
		assertEquals("12:00", todos().get(1).getInicio());
	}
}
