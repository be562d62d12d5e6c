/*
 * Hosts the app's page classes outside their usual screens and drives them by touch: the week
 * adapter in a ViewPager added to the activity's content, the day-page fragment added by a
 * transaction, and the colour list adapter in a plain ListView. Each test starts MainActivity2
 * first, so the pages have an activity, a fragment manager and bars to work with. It then runs the
 * main looper before reading any views.
 */
package com.valtaren.weeky;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HostedPagesTest extends Prueba {

	@Test
	public void weekPager_showsTheWeekAndALongPressStartsTheActionMode() throws Exception {
		crear("Match", 4, "17:00", "01:30");
		// Monday 0:30 with the day starting at 6:00 lies before that start, and the eighth day-bar
		// label is then expected in 0xFF70FFFF.
		ahora(Calendar.MONDAY, 0, 30);
		guardar("hora_inicio", "6:00");
		MainActivity2 a = arrancar(1);
		ViewPager pager = new ViewPager(a);
		// The pager needs an id before its adapter is attached, because the page fragment is
		// looked up below by a tag built from that id and position 0.
		pager.setId(View.generateViewId());
		((ViewGroup) a.findViewById(android.R.id.content)).addView(pager);
		SemanaAdapter adapter = new SemanaAdapter(a.getSupportFragmentManager(), a);
		pager.setAdapter(adapter);
		esperar();
		assertEquals("Week", adapter.getPageTitle(0));
		SemanaFragment f = (SemanaFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
		assertEquals(0xFF70FFFF, ((TextView) ((ViewGroup) f.view.findViewById(R.id.barraDias)).getChildAt(7)).getCurrentTextColor());
		// Column 4 of the week grid holds day 4, the day "Match" was stored on, so it should have
		// exactly one box.
		ViewGroup viernes = (ViewGroup) ((ViewGroup) f.view.findViewById(R.id.listaEventos)).getChildAt(4);
		assertEquals(1, viernes.getChildCount());
		viernes.getChildAt(0).performLongClick();
		assertTrue(viernes.getChildAt(0).isSelected());
		assertNotNull(f.mMode);
		f.mMode.getMenu().performIdentifierAction(R.id.btnEdit, 0);
		assertEquals(View.VISIBLE, f.barraDatos.getVisibility());
		assertEquals("Match", f.idAsunto.getText().toString());
		((ViewGroup) f.view.findViewById(R.id.barraDias)).getChildAt(5).performClick();
		// The click on day-bar child 5 above queues a MainActivity2 start whose "dia" extra is
		// that same index.
		Intent dia = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), dia.getComponent().getClassName());
		assertEquals(5, dia.getIntExtra("dia", 0));
	}

	@Test
	public void dayPageVariant_newAndPasteFromItsPopup() throws Exception {
		crear("Walk", 0, "07:00", "01:00");
		MainActivity2 a = arrancar(1);
		MyFragmentv3 f = new MyFragmentv3();
		Bundle args = new Bundle();
		args.putInt("posicion", 1);
		f.setArguments(args);
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		esperar();
		View horas = f.view.findViewById(R.id.listaHoras);
		// Row 0 of the popup opens the new-event bar at the pressed hour, 15:00 with the fragment
		// at position 1.
		pulsarLargo(horas, alturaHora(a, 15), 0);
		assertEquals(View.VISIBLE, a.barra.rootView.getVisibility());
		assertEquals("15:00", a.horaSinFormato);

		// Once the activity holds a copied row, row 1 of the popup pastes it at 16:00 as a second
		// stored row.
		a.copiar(todos().get(0));
		pulsarLargo(horas, alturaHora(a, 16), 1);
		assertEquals(2, todos().size());
		assertEquals("16:00", todos().get(1).getInicio());
	}

	@Test
	public void colourList_rowsShowANameAndItsColour() throws Exception {
		MainActivity2 a = arrancar(1);
		ListView lista = new ListView(a);
		lista.setAdapter(new ColorPickerAdapter(a));
		((ViewGroup) a.findViewById(android.R.id.content)).addView(lista);
		// ListView makes its row views only on layout, so the looper is run before child 4 is
		// read.
		esperar();
		View fila = lista.getChildAt(4);
		assertEquals("Red", ((TextView) fila.findViewById(R.id.idNombreColor)).getText().toString());
		assertEquals(0xBBFF0000, ((ColorDrawable) fila.findViewById(R.id.idEjemplo).getBackground()).getColor());
	}
}
