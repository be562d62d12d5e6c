/*
 * Runs the main screen. onCreate loads three fonts, reads the last stored id, inflates the layout,
 * wires the data bar's fields and buttons, and then arms the next event alarm and the reminder.
 * Events appear in the week fragment and on up to nine day pages tagged "dia0" to "dia8". Tapping
 * an event view selects it and opens an action mode whose items act on the Elemento held in that
 * view's tag. Every create, update or delete goes through DataSource, adds an ElementoMod to
 * cambios and ends in guardarCambios, so the week and the pages redraw after each change.
 */
package com.valtaren.weeky;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valtaren.weeky.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The main screen and start: the day pages (FragmentDay), the week in place (FragmentWeek) and
 * the data bar (NuevoElemento), which reach it through mainListener.
 */
public class MainActivity2 extends SherlockFragmentActivity implements mainListener, RelojListener {

	/**
	 * Set in each onCreate. Being static, they keep the last activity's fonts until another
	 * onCreate replaces them.
	 */
	static Typeface sofia;
	static Typeface pacifico;
	static Typeface lobsterBold;

	/**
	 * Opened with openR or openW around each use and closed straight after, so no connection stays
	 * open between calls.
	 */
	DataSource dataSource = new DataSource(this);
	FechaFormato fechaFormato;
	Pixelator calculos = new Pixelator();
	FragmentDay dia;
	FragmentWeek semana;
	NuevoElemento barra;
	/**
	 * A log of changes. The first argument is 1 for a create, 2 for an update and 3 for a delete,
	 * with the new and old Elemento. Nothing here clears it, and obtenerCambios hands out this
	 * same list.
	 */
	ArrayList<ElementoMod> cambios = new ArrayList<ElementoMod>();
	/**
	 * The clipboard element, set by cortar or copiar and read by pega.
	 */
	Elemento pegar;
	/**
	 * 0 means nothing was cut or copied, 1 means a cut and 2 means a copy.
	 */
	int cortarCopiar = 0;
	/**
	 * The one selected event view, or null. Its tag holds the Elemento the action mode works on.
	 */
	View seleccionada;
	ActionMode mMode;
	/**
	 * The modo last passed to mostrarBarraDatos. Only 2 makes botonOk update a row rather than
	 * create one.
	 */
	int editionMode = 0;
	long idEditado;
	/**
	 * The start time as stored. idHora shows only the formatted text, so botonOk builds the
	 * element from this value.
	 */
	String horaSinFormato;
	/**
	 * Starts at DataSource.lastId() and is raised by getId to give pasted elements their ids.
	 */
	int _lastId;
	/**
	 * The last vertical offset shared by all day pages, reapplied after each page redraw.
	 */
	int scrolled = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout's fragments use the fonts while it is inflated.
		sofia = Typeface.createFromAsset(getAssets(), "sofia.ttf");
		pacifico = Typeface.createFromAsset(getAssets(), "pacifico.ttf");
		lobsterBold = Typeface.createFromAsset(getAssets(), "lobsterBold.ttf");
		fechaFormato = new FechaFormato(this);
		dataSource.openR();
		// Read with the database opened only for reading, then closed at once.
		_lastId = (int) dataSource.lastId();
		dataSource.close();
		setContentView(R.layout.main);
		// The fragments exist only after setContentView, and inicializaBarraDatos needs barra, dia
		// and semana to be set.
		barra = (NuevoElemento) getSupportFragmentManager().findFragmentById(R.id.fragmentBarra);
		dia = (FragmentDay) getSupportFragmentManager().findFragmentById(R.id.fragmentDia);
		semana = (FragmentWeek) getSupportFragmentManager().findFragmentById(R.id.fragmentSemana);
		inicializaBarraDatos();
		// Each start arms the alarm of the next event and the nightly reminder.
		new Tools().scheduleAlarm(this);
		new AlarmReceiver().SetReminder(this);
	}

	/**
	 * Back from the settings or the backup, the week and the pages show the settings and events
	 * as they are now.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The weekend columns are hidden or shown according to "ocultar_findes", which may have
		// changed on the settings screen.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ocultar_findes", false))
			semana.ocultarFinde();
		else
			semana.mostrarFinde();
		semana.cambiaDias();
		semana.marcarHoras();
		// Each page's hour marks run from half an hour before "hora_inicio" to half an hour past a
		// full day. With inicio 7, that is 6.5 to 31.5.
		int inicio = calculos.getHour(PreferenceManager.getDefaultSharedPreferences(this).getString("hora_inicio", "0"));
		for (int i = 0; i < 9; i++) {
			View pagina = dia.getView().findViewWithTag("dia" + i);
			if (pagina != null)
				marcarHoras((LinearLayout) pagina.findViewById(R.id.numHoras), (LinearLayout) pagina.findViewById(R.id.listaHoras), inicio - 0.5, inicio + 24.5, getPixels());
		}
		actualizarPaginas();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.btnNuevo:
			// Mode 0 proposes the next full hour today.
			mostrarBarraDatos(0, 0, "");
			return true;
		case R.id.btnSemana:
			// Swaps between the day pages and the week, whichever one is visible now.
			if (dia.esVisible()) {
				dia.ocultar();
				semana.mostrar();
			} else {
				semana.ocultar();
				dia.mostrar();
			}
			return true;
		case R.id.btnVerSemana:
			startActivity(new Intent(this, SemanaActivity.class));
			// This screen closes, so going back from SemanaActivity does not return to it.
			finish();
			return true;
		case R.id.btnOptions:
			startActivity(new Intent(this, OpcionesActivity.class));
			return true;
		case R.id.btnBackup:
			startActivity(new Intent(this, BackupActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void inicializaBarraDatos() {
		barra.txtColor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field shows the default green; a whole "#AARRGGBB" its colour.
				if (s.length() == 0)
					barra.muestraEjemplo.setBackgroundDrawable(new customDrawable().customStateDrawable("#FF7ac19b"));
				// Lengths from 1 to 7 leave the sample's previous colour in place.
				if (s.length() > 7)
					barra.muestraEjemplo.setBackgroundDrawable(new customDrawable().customStateDrawable(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		View botonColor = barra.muestraEjemplo.findViewById(R.id.botonColor);
		botonColor.setVisibility(View.VISIBLE);
		botonColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SelectorColor(MainActivity2.this, barra.txtColor).show();
			}
		});
		barra.idHora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mode 0 is for the start time. Mode 1, on the duration field, is for the
				// duration.
				new NuevoRelojNum(MainActivity2.this, 0).show();
			}
		});
		barra.idDuracion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new NuevoRelojNum(MainActivity2.this, 1).show();
			}
		});
		final TextView txtDia = (TextView) barra.rootView.findViewById(R.id.txtDia);
		SeekBar.OnSeekBarChangeListener cambioDia = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The seek bar holds a column: Monday first, or Sunday for any other first day.
				int first = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainActivity2.this).getString("dias_inicio", "0"));
				Calendar cal = Calendar.getInstance();
				// Calendar numbers Sunday as 1. With Monday first, progress 0 sets 2, Monday.
				// Progress 6 sets 8, which the lenient Calendar rolls over to the following
				// Sunday, so the weekday name is still right.
				cal.set(Calendar.DAY_OF_WEEK, first == 0 ? progress + 2 : progress + 1);
				txtDia.setText(DateFormat.format("EEEE", cal.getTime()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		barra.idSeek.setOnSeekBarChangeListener(cambioDia);
		// One call by hand so txtDia names a day before the bar is first moved.
		cambioDia.onProgressChanged(barra.idSeek, 0, false);
		barra.rootView.findViewById(R.id.botonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The seek bar column goes back to a stored day through traducirDiaInv. The start
				// time comes from horaSinFormato. idEditado becomes the element's id.
				Elemento nuevo = new Elemento(barra.idAsunto.getText().toString(), semana.traducirDiaInv(barra.idSeek.getProgress()),
						horaSinFormato, barra.idDuracion.getText().toString(), barra.txtColor.getText().toString(), idEditado);
				// In mode 2, ActualizarElemento writes to the row of nuevo's own id, which is
				// idEditado. Modes 0 and 1 insert a new row.
				if (editionMode == 2)
					ActualizarElemento(nuevo, nuevo);
				else
					CrearElemento(nuevo);
				// Hides the bar and ends any action mode.
				unselect();
			}
		});
		barra.rootView.findViewById(R.id.botonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				barra.ocultar();
			}
		});
	}

	public void mostrarBarraDatos(int modo, long id, String hora) {
		// Uses the shown day's column as the one pressed.
		mostrarBarraDatos(modo, id, hora, semana.traducirDia(dia.diaMostrado()));
	}

	/**
	 * modo 0: the next full hour today; 1: the pressed column and hour, where 24:00 or later is
	 * the next day; 2: the event with this id.
	 */
	public void mostrarBarraDatos(int modo, long id, String hora, int columna) {
		editionMode = modo;
		idEditado = id;
		Elemento e;
		if (modo == 2) {
			dataSource.openR();
			e = dataSource.buscarId(id);
			dataSource.close();
		} else {
			Calendar cal = Calendar.getInstance();
			int diaTemp = semana.traducirDiaInv(columna);
			if (modo == 0) {
				// Converts today to Monday 0 through Sunday 6. Sunday gives (1+5)%7 = 6, and
				// Monday gives (2+5)%7 = 0.
				diaTemp = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
				int h = cal.get(Calendar.HOUR_OF_DAY);
				// Rounds up to a full hour: 14:20 becomes 15:00, while 14:00 stays. At 23:20 the
				// result is "24:00", which the next check moves to the following day.
				if (cal.get(Calendar.MINUTE) > 0)
					h++;
				hora = h + ":00";
			}
			// A time past 23:59 belongs to the next day, and Sunday 6 wraps to Monday 0. For
			// example, "25:00" pressed on Sunday goes to Monday.
			if (calculos.mayorQue(hora, "23:59"))
				diaTemp = (diaTemp + 1) % 7;
			// A new event defaults to one hour and an empty colour.
			e = new Elemento("", diaTemp, calculos.Normalizar(hora), "01:00", "");
		}
		barra.idAsunto.setText(e.getAsunto());
		setInicial(e.getInicio());
		barra.idDuracion.setText(e.getFinal());
		barra.txtColor.setText(e.getColor());
		barra.idSeek.setProgress(semana.traducirDia(e.getDia()));
		semana.rellenarVista(barra.muestraEjemplo, e, false);
		// Brought to the front so the bar is drawn above the day and week fragments.
		barra.getView().bringToFront();
		barra.mostrar();
	}

	ActionMode.Callback mCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.context_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false leaves the menu as it was inflated.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Assumes a view is selected, because the action mode is started only from select.
			Elemento e = (Elemento) seleccionada.getTag();
			switch (item.getItemId()) {
			case R.id.btnCut:
				cortar(e);
				break;
			case R.id.btnCopy:
				copiar(e);
				break;
			case R.id.btnEdit:
				mostrarBarraDatos(2, e.getId(), "");
				break;
			case R.id.btnRemove:
				EliminarElemento(e);
				unselect();
				break;
			}
			// Returns false even when an item is handled. Only remove ends the mode, through
			// unselect.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared before unselect so that unselect does not call finish on the mode already
			// being destroyed.
			mMode = null;
			unselect();
		}
	};

	View.OnClickListener clickEvento = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the selected view again deselects it.
			if (v.isSelected())
				unselect();
			else
				select(v);
		}
	};

	public void select(View v) {
		// At most one view is selected at a time, and the action mode starts only if none is
		// running.
		barra.ocultar();
		if (seleccionada != null)
			seleccionada.setSelected(false);
		seleccionada = v;
		v.setSelected(true);
		if (mMode == null)
			mMode = startActionMode(mCallback);
	}

	public void unselect() {
		barra.ocultar();
		if (seleccionada != null)
			seleccionada.setSelected(false);
		seleccionada = null;
		if (mMode != null)
			mMode.finish();
	}

	public void copiar(Elemento el) {
		cortarCopiar = 2;
		pegar = el;
	}

	public void cortar(Elemento el) {
		cortarCopiar = 1;
		pegar = el;
	}

	public int getCortaCopia() {
		return cortarCopiar;
	}

	public Elemento getPegaElemento() {
		return pegar;
	}

	/**
	 * Pastes on the shown day at hora; 24:00 or later is the next day. A cut moves its row, and
	 * after it the clipboard holds a copy.
	 */
	public void pega(String hora) {
		// The pasted element goes on the shown day. For example, "24:30" pasted on Sunday 6 lands
		// on Monday 0.
		int diaTemp = dia.diaMostrado();
		if (calculos.mayorQue(hora, "23:59"))
			diaTemp = (diaTemp + 1) % 7;
		// Keeps the clipboard's subject, duration and colour, and takes a new id from getId.
		Elemento nuevo = new Elemento(pegar.getAsunto(), diaTemp, calculos.Normalizar(hora), pegar.getFinal(), pegar.getColor(), getId());
		if (cortarCopiar == 1)
			ActualizarElemento(nuevo, pegar);
		if (cortarCopiar == 2)
			CrearElemento(nuevo);
		cortarCopiar = 2;
	}

	public void CrearElemento(Elemento e) {
		dataSource.openW();
		dataSource.crearElemento(e);
		// lastId is read before closing, so the record carries the new row's id.
		cambios.add(new ElementoMod(1, dataSource.lastId(), e, null));
		dataSource.close();
		guardarCambios();
	}

	public void EliminarElemento(Elemento e) {
		dataSource.openW();
		dataSource.borrarElemento(e.getId());
		dataSource.close();
		// The deleted element is kept as the old value and the new value is null.
		cambios.add(new ElementoMod(3, e.getId(), null, e));
		guardarCambios();
	}

	/**
	 * Writes nuevo's subject, day, hours and colour into viejo's row.
	 */
	public void ActualizarElemento(Elemento nuevo, Elemento viejo) {
		dataSource.openW();
		dataSource.updateElemento(nuevo.getAsunto(), nuevo.getDia(), nuevo.getInicio(), nuevo.getFinal(), nuevo.getColor(), viejo.getId());
		dataSource.close();
		cambios.add(new ElementoMod(2, viejo.getId(), nuevo, viejo));
		guardarCambios();
	}

	/**
	 * The week reloads and refreshes widgets and alarms; the pages are drawn again.
	 */
	void guardarCambios() {
		semana.guardarCambios();
		actualizarPaginas();
	}

	void actualizarPaginas() {
		// Page i shows day (i+6)%7: dia0 is Sunday 6, dia1 is Monday 0, and dia8 wraps round to
		// Monday again. Pages that do not exist yet are skipped.
		for (int i = 0; i < 9; i++) {
			View pagina = dia.getView().findViewWithTag("dia" + i);
			if (pagina != null)
				actualizarDatos((i + 6) % 7, pagina);
		}
	}

	public ArrayList<ElementoMod> obtenerCambios() {
		return cambios;
	}

	public ArrayList<Elemento> obtenerMod(int dia) {
		return obtenerLista(dia);
	}

	public ArrayList<Elemento> obtenerLista(int dia) {
		dataSource.openR();
		ArrayList<Elemento> lista = dataSource.listaDia(dia);
		dataSource.close();
		return lista;
	}

	public void updateScroll(int x, int y) {
		// Stored so that pages redrawn later scroll back to the same place.
		scrolled = y;
		for (int i = 0; i < 9; i++) {
			View pagina = dia.getView().findViewWithTag("dia" + i);
			if (pagina != null)
				pagina.findViewById(R.id.scroll).scrollTo(0, y);
		}
	}

	public int getScrolled() {
		return scrolled;
	}

	public void marcarHoras(LinearLayout izquierda, LinearLayout superior, double inicio, double fin, int pixels) {
		semana.marcarHoras(izquierda, superior, inicio, fin, pixels);
	}

	/**
	 * A half-hour row: one eighteenth of the longer screen side, scaled as SemanaActivity does.
	 */
	public int getPixels() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// The division is done in integers before scaling. On a 1920 by 1080 screen, 1920/18 gives
		// 106, which is then multiplied by the factor from isTabletDevice.
		return (int) (Math.max(size.x, size.y) / 18 * SemanaActivity.isTabletDevice(this));
	}

	public int getMargen() {
		// 10 sp in pixels, cut to an int, then times 3/2. At 20 px per 10 sp this gives 30.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()) * 3 / 2;
	}

	public int getAncho() {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		// The screen width less the hour margin on the left and a further 5 pixels.
		return size.x - getMargen() - 5;
	}

	public int getId() {
		// Raised before it is returned, so ids follow on from the last stored one without reading
		// the database again.
		_lastId++;
		return _lastId;
	}

	/**
	 * Draws a day's events on its page from the first hour on, then the next day's events before
	 * that hour after midnight; overlapping events share the width as Arbol places them.
	 */
	public void actualizarDatos(int diaPagina, View v) {
		int inicio = calculos.getHour(PreferenceManager.getDefaultSharedPreferences(this).getString("hora_inicio", "0"));
		int pixels = getPixels();
		int ancho = getAncho();
		// The pixel offset that HourToPixels gives for half an hour before the first hour, with
		// pixels * 2 per hour, negated. Adding it to every top margin puts that time at the top of
		// the page.
		int desfase = (int) -calculos.HourToPixels(inicio - 0.5, pixels * 2);
		ArrayList<Elemento> lista = new ArrayList<Elemento>();
		ArrayList<Elemento> siguiente = new ArrayList<Elemento>();
		// Keeps events starting at or after the first hour. With inicio 7, "06:30" is dropped and
		// "07:00" is kept.
		for (Elemento e : obtenerLista(diaPagina))
			if (!calculos.mayorQue(inicio + ":00", e.getInicio()))
				lista.add(e);
		// Adds events of the next day that start strictly before the first hour, drawn after
		// midnight. Sunday's page takes Monday's events through %7.
		for (Elemento e : obtenerLista((diaPagina + 1) % 7))
			if (calculos.mayorQue(inicio + ":00", e.getInicio()))
				siguiente.add(e);
		// Arbol gets both lists before they are merged, and index i in the loop below follows
		// lista and then siguiente in that order.
		Arbol arbol = new Arbol(lista, siguiente);
		lista.addAll(siguiente);
		RelativeLayout listaEventos = (RelativeLayout) v.findViewById(R.id.listaEventos);
		// The "ayuda" view is taken out before removeAllViews and added back, sized to the full
		// width and one hour's height.
		View ayuda = listaEventos.findViewWithTag("ayuda");
		listaEventos.removeAllViews();
		ayuda.getLayoutParams().width = ancho;
		ayuda.getLayoutParams().height = pixels * 2;
		listaEventos.addView(ayuda);
		for (int i = 0; i < lista.size(); i++) {
			Elemento e = lista.get(i);
			View vista = getLayoutInflater().inflate(R.layout.muestra_eventov2, listaEventos, false);
			semana.rellenarVista(vista, e, true);
			// An event of the next day is moved on by 24 hours, so a start of 05:00 is placed
			// where 29:00 would be.
			String horaIO = siguiente.contains(e) ? calculos.sumaHoras(e.getInicio(), "24:00") : e.getInicio();
			// Very short events are drawn at least 15 minutes tall. A duration of "00:05" is drawn
			// as "00:15".
			String duracion = calculos.mayorQue(e.getFinal(), "00:15") ? e.getFinal() : "00:15";
			// The width is split into the columns that arbol.tamano gives. With 600 px and 3
			// columns, an event at position 1 that is 1 column wide is 198 px wide, with 200 added
			// to the margin. The 2 px taken off leave a gap between events.
			double anchoX = ancho / arbol.tamano(i);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (anchoX * arbol.ancho(i)) - 2,
					(int) calculos.HourToPixels(duracion, pixels * 2));
			layoutParams.leftMargin = getMargen() + (int) (anchoX * arbol.posicion(i));
			layoutParams.topMargin = (int) calculos.HourToPixels(horaIO, pixels * 2) + desfase;
			vista.setLayoutParams(layoutParams);
			vista.setOnClickListener(clickEvento);
			listaEventos.addView(vista);
		}
		final ScrollView scroll = (ScrollView) v.findViewById(R.id.scroll);
		// Posted so the scroll runs after the new views have been laid out.
		scroll.post(new Runnable() {
			public void run() {
				scroll.scrollTo(0, getScrolled());
			}
		});
	}

	@Override
	public void setInicial(String inicial) {
		// Keeps the raw value for botonOk and shows only the formatted hour.
		horaSinFormato = inicial;
		barra.idHora.setText("" + fechaFormato.obtenerHora(semana.obtenerCal(inicial)));
	}

	@Override
	public void setDuracion(String duracion) {
		barra.idDuracion.setText("" + duracion);
	}

	@Override
	public int isAm() {
		return semana.isAm();
	}
}
