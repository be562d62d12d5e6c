package com.valtaren.weeky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the stored events, the app started from its launcher intent, and
 * the touches a user makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {

	/**
	 * The zone in force before any test, put back after each one because ahora replaces it.
	 */
	static final TimeZone ZONA = TimeZone.getDefault();

	@After
	public void volverAlReloj() {
		TimeZone.setDefault(ZONA);
	}

	/** Sets the local clock, through its zone, to this day (Calendar's numbering) and time. */
	static void ahora(int dia, int hora, int minuto) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Offset that makes local time read the wanted day and time: with UTC at Wednesday 10:15
		// and the target Monday 00:30, ((2 - 4 + 7) % 7 * 24 + 0 - 10) * 60 + 30 - 15 = 6615
		// minutes. It stays between -1439 and 10079 minutes, so its milliseconds fit in an int.
		long desfase = (((dia - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7 * 24 + hora - utc.get(Calendar.HOUR_OF_DAY)) * 60
				+ minuto - utc.get(Calendar.MINUTE)) * 60000L;
		TimeZone.setDefault(new SimpleTimeZone((int) desfase, "Prueba"));
	}

	static Context contexto() {
		return RuntimeEnvironment.getApplication();
	}

	static void guardar(String clave, Object valor) {
		// Booleans are kept as booleans and anything else as its string, which is how
		// ListPreference stores its values.
		if (valor instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(contexto()).edit().putBoolean(clave, (Boolean) valor).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(contexto()).edit().putString(clave, "" + valor).commit();
	}

	static void crear(String asunto, int dia, String inicio, String duracion) {
		DataSource ds = new DataSource(contexto());
		// Each call opens and closes its own write connection, so the row is stored before an
		// activity starts.
		ds.openW();
		ds.crearElemento(asunto, dia, inicio, duracion, "");
		ds.close();
	}

	static ArrayList<Elemento> todos() {
		DataSource ds = new DataSource(contexto());
		ds.openR();
		ArrayList<Elemento> lista = ds.todos();
		ds.close();
		return lista;
	}

	static void esperar() {
		// Runs what is posted on the main looper within 50 ms of its clock, such as layout passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** MainActivity2 as the launcher starts it; dia, when not null, is the "dia" extra. */
	static MainActivity2 arrancar(Integer dia) throws Exception {
		return (MainActivity2) controlador(dia).get();
	}

	static ActivityController<? extends Activity> controlador(Integer dia) throws Exception {
		// The manifest's launcher activity, so the tests follow whatever it points at.
		Intent intent = contexto().getPackageManager().getLaunchIntentForPackage(contexto().getPackageName());
		if (dia != null)
			intent.putExtra("dia", dia);
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(clase, intent).setup();
		esperar();
		return c;
	}

	static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.pager);
	}

	static View paginaMostrada(Activity a) {
		// Each day page is tagged "dia" plus its pager position.
		return pager(a).findViewWithTag("dia" + pager(a).getCurrentItem());
	}

	/** The event boxes of a day page, without its marker. */
	static ArrayList<View> eventos(View pagina) {
		ViewGroup lista = (ViewGroup) pagina.findViewById(R.id.listaEventos);
		ArrayList<View> eventos = new ArrayList<View>();
		for (int i = 0; i < lista.getChildCount(); i++)
			if (lista.getChildAt(i).getTag() instanceof Elemento)
				eventos.add(lista.getChildAt(i));
		return eventos;
	}

	/** A long press at height y of v, then the popup's row pos. */
	static void pulsarLargo(View v, int y, int pos) {
		// The DOWN sets the height the long press acts on; the CANCEL ends the gesture without a
		// click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.performLongClick();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, y, 0));
		esperar();
		// On the hour grids, row 0 of this popup starts a new event and row 1 pastes.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
		esperar();
	}

	/** Height on a day page's hour grid inside the given hour, with the first hour at 0:00. */
	static int alturaHora(MainActivity2 a, int hora) {
		// Hour h spans (2h + 1) * p to (2h + 3) * p from the grid top, where p is getPixels(). For
		// 14 this gives 29p + p / 2. Pass the hour minus hora_inicio when a start is saved.
		return (2 * hora + 1) * a.getPixels() + a.getPixels() / 2;
	}
}
