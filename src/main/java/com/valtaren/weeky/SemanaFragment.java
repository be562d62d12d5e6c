/*
 * Shows a week of events as a grid: one column per day, each running 24 hours from a configured
 * start hour in half-hour rows. iniciaArrays loads each day's events from DataSource into
 * per-column lists, and actualizarDatos places them in each column's RelativeLayout, using
 * Pixelator for vertical positions and Arbol for side-by-side slots. A long press on an event
 * selects it and opens an action mode for cut, copy, edit and remove; a long press on empty space
 * drops a placeholder and opens a popup for a new event or a paste. The sliding data bar
 * (barraDatos) edits the fields, and its OK button writes through CrearElemento or
 * ActualizarElemento. Every write ends in guardarCambios, which reloads the lists, redraws all
 * columns and refreshes widgets and alarms. datosPantalla must set pixels before desfase,
 * marcarHoras or actualizarDatos use it.
 */
package com.valtaren.weeky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valtaren.weeky.utils.Tools;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * The RelojListener methods are setInicial, isAm and setDuracion, which fill the data bar's
 * start-hour and duration fields.
 */
public class SemanaFragment extends SherlockFragment implements RelojListener {
	/**
	 * Parsed from the "dias_inicio" preference: 0 puts Monday in column 0, and a nonzero value
	 * puts Sunday (day 6) there.
	 */
	int inicioSemana;
	/**
	 * Hour at which every column begins, parsed from "hora_inicio".
	 */
	int inicioDia;
	private LinearLayout numHoras;
	private LinearLayout listaEventos;
	private LinearLayout listaHoras;
	DataSource dataSource;
	/**
	 * Per-column event lists, filled in column order by iniciaArrays; only arrayMod is read when
	 * drawing.
	 */
	ArrayList<ArrayList<Elemento>> arrayLista;
	ArrayList<ArrayList<Elemento>> arrayMod;
	int _lastId;
	/**
	 * View id of the selected event, which rellenarVista sets to the element's id; 0 means nothing
	 * is selected.
	 */
	int _lastSelected;
	LinearLayout barraDias;
	FechaFormato fechaFormato;
	View view;
	Vibrator vibrator;
	/**
	 * Element held by the last cut or copy, read back by pega.
	 */
	Elemento pegar;
	ObservableScrollView scrollView = null;
	int limiteSuperior;
	Pixelator calculos = new Pixelator();
	ActionMode.Callback mCallback;
	ActionMode mMode;
	int width = 0;
	int height = 0;
	/**
	 * Negated pixel position of inicioDia; actualizarDatos derives limiteSuperior from it, so
	 * events are placed relative to the column's top.
	 */
	int desfase = 0;
	int desfaseinicial = 0;
	/**
	 * Number of visible columns (7, or 5 when weekends are hidden); actualizarDatos divides the
	 * screen width by it.
	 */
	int totalDias = 7;
	Boolean ocultarFindes;

	int margenlat;
	int margenelementos;
	int margenderecho;
	ArrayList<ElementoMod> cambios = new ArrayList<ElementoMod>();
	/**
	 * Height in pixels of one half-hour row; pixels * 2 is passed to Pixelator as the height of an
	 * hour.
	 */
	int pixels;
	View.OnClickListener click;
	View.OnLongClickListener longclick;
	LinearLayout barraDatos;
	boolean BarraDatosOn = false;
	View muestraEjemplo;
	EditText idAsunto;
	String horaSinFormato;
	EditText idHora;
	EditText idDuracion;
	EditText txtColor;
	View nuevoEvento;
	boolean firstDatos = true;
	/**
	 * 0 creates an event at the next full hour, 1 creates one at a tapped slot, and 2 edits the
	 * selected event.
	 */
	int editionMode = 0;
	/**
	 * Clipboard state: 0 is empty, 1 means cut (paste moves the row) and 2 means copy (paste
	 * inserts a new row).
	 */
	int cortarCopiar = 0;
	/**
	 * Last touch Y inside a column, stored by the touch listener and read by the column's
	 * long-press handler.
	 */
	int y = 0;
	SeekBar idSeek;
	boolean adsActivated = true;

	AutoCompleteTextView autoText;
	private AdView mAdView;
	RelativeLayout viewPubli;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.fragment_semana, container, false);

		// Each database access below opens and closes this DataSource around a single call.
		dataSource = new DataSource(getActivity());

		viewPubli = (RelativeLayout) view.findViewById(R.id.viewPubli);
		mAdView = (AdView) view.findViewById(R.id.adView);

		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		fechaFormato = new FechaFormato(getActivity());
		Pixelator ayuda = new Pixelator();

		numHoras = (LinearLayout) view.findViewById(R.id.numHoras);
		listaHoras = (LinearLayout) view.findViewById(R.id.listaHoras);
		scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
		listaEventos = (LinearLayout) view.findViewById(R.id.listaEventos);
		barraDias = (LinearLayout) view.findViewById(R.id.barraDias);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		inicioSemana = Integer.parseInt(pref.getString("dias_inicio", "0"));
		inicioDia = ayuda.getHour(pref.getString("hora_inicio", "00:00"));
		ocultarFindes = pref.getBoolean("ocultar_findes", false);

		// ocultarFinde reads barraDias and listaEventos, so the views must be found before this
		// point.
		if (ocultarFindes) {
			totalDias = 5;
			ocultarFinde();
		}

		barraDatos = (LinearLayout) view.findViewById(R.id.barraDatos);
		inicializaBarraDatos();

		// Today's column: dayOfWeek gives Monday as 0, and traducirDia shifts it one place for a
		// Sunday-first week, so Sunday 6 becomes column 0. Child 0 of barraDias is skipped, so
		// column i's header is child i + 1.
		int diaActual = traducirDia(dayOfWeek());
		String horaActual = horaActual();
		// Before the configured start hour the current time still belongs to the previous day's
		// column, since each column runs from inicioDia to inicioDia + 24 h; the first column's is the
		// last.
		if (!ayuda.mayorQue(horaActual, "" + inicioDia + ":00")) {
			diaActual = (diaActual + 6) % 7;
		}
		((TextView) barraDias.getChildAt(diaActual + 1))
				.setTextColor(0xFF70FFFF);

		// A plain tap on a column clears any selection and hides the data bar.
		click = new View.OnClickListener() {
			public void onClick(View v) {
				unselect();
			}
		};

		longclick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The first long press on an unselected event clears any earlier selection, gives a
				// 50 ms vibration as feedback and selects it; a long press on a selected event
				// clears the selection.
				if (!v.isSelected()) {
					if (_lastSelected != 0) {
						unselect();
					}
					vibrator.vibrate(50);
					select(v);
				} else {
					unselect();
				}
				// Returning true consumes the press, so no click follows on release.
				return true;
			}
		};

		// Header cells are children 1 to 7; each is tagged with its column index 0 to 6.
		for (int i = 1; i < 8; i++){
			TextView casillaDia = (TextView) barraDias.getChildAt(i);
			casillaDia.setText(nameOfDay(i - 1));
			casillaDia.setTag(i - 1);
			casillaDia.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int inicioSemana;
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					inicioSemana = Integer.parseInt(pref.getString(
							"dias_inicio", "0"));
					// The tag becomes Monday 1 to Sunday 7 in either week order: Monday-first adds
					// one (column 6 → 7), and Sunday-first keeps columns 1 to 6 and maps column 0
					// to 7.
					int dia = Integer.valueOf(v.getTag().toString());
					if (inicioSemana == 0)
						dia++;
					if (dia == 0)
						dia = 7;
					Intent intent = new Intent(getActivity(), MainActivity2.class);
					intent.putExtra("dia", dia);
					startActivity(intent);
				}
			});
	
			// ActionBar Callback
			mCallback = new ActionMode.Callback() {
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// mMode is cleared before unselect so that unselect does not call finish on
					// the mode already being destroyed.
					mMode = null;
					unselect();
				}
	
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					mode.getMenuInflater().inflate(R.menu.context_menu, menu);
					return true;
				}
	
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returning false reports that the menu needed no update.
					return false;
				}
	
				@Override
				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					switch (item.getItemId()) {
					case R.id.btnCut:
						Toast.makeText(getActivity(), "Cut", Toast.LENGTH_LONG)
								.show();
						cortar(_lastSelected);
						break;
					case R.id.btnCopy:
						Toast.makeText(getActivity(), "Copy", Toast.LENGTH_LONG)
								.show();
						copiar(_lastSelected);
						break;
					case R.id.btnEdit:
						// Mode 2 loads the selected event into the data bar for editing.
						mostrarBarraDatos(2, 0, "", 0);
						break;
					case R.id.btnRemove:
						// EliminarElemento writes the deletion and redraws; the selection and
						// action mode are then cleared.
						EliminarElemento(_lastSelected);
						unselect();
						guardarCambios();
						break;
					default:
						break;
					}
					return false;
				}
			};
		}

		// The lists must be loaded before the columns are drawn at the end of this method.
		iniciaArrays();

		// Half the pixel height of 12 sp text plus 4; at a density scale of 2 this gives 24 / 2 +
		// 4 = 16. marcarHoras shortens the first label by this amount.
		desfaseinicial = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources()
						.getDisplayMetrics()) / 2 + 4;
		// Sets width, height, pixels and the margins, which the next lines depend on.
		datosPantalla();

		dataSource.openR();
		desfase = (int) -ayuda.HourToPixels(inicioDia, pixels * 2);
		// Marks 24 hours from the start hour; for example 7 to 31 gives 49 half-hour rows.
		marcarHoras(inicioDia, inicioDia + 24, pixels);
		dataSource.close();

		// Each column gets its index as tag, a tap that clears the selection, a long press that
		// opens the new/paste popup, and a touch listener that records y.
		for (int i = 0; i < 7; i++) {
			RelativeLayout vista = (RelativeLayout) listaEventos
					.getChildAt(i);
			if (vista != null) {
				vista.setTag(i);
				vista.setOnClickListener(click);
				vista.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						final int dayI = Integer.valueOf(v.getTag()
								.toString());
						// Hour row under the last touch: with pixels 40 and y 250, 250 / 80 = 3,
						// the fourth hour from the top.
						final int horaI = (y / (pixels * 2));
						Pixelator calculaPix = new Pixelator();

						LayoutInflater layoutInflater = getActivity()
								.getLayoutInflater();
						// Adds a one-hour placeholder tagged "ayuda" at that row; the popup
						// anchors to it and its dismiss listener removes it.
						nuevoEvento = layoutInflater.inflate(
								R.layout.evento_vacio, listaEventos, false);
						int alto = (int) calculaPix.HourToPixels(1,
								pixels * 2);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								width - margenlat - margenderecho
										- margenelementos, alto);
						layoutParams.topMargin = (int) calculaPix
								.HourToPixels(horaI, pixels * 2);
						nuevoEvento.setLayoutParams(layoutParams);
						nuevoEvento.setTag("ayuda");
						nuevoEvento.setVisibility(View.VISIBLE);
						nuevoEvento.setFocusable(false);
						((ViewGroup) v).addView(nuevoEvento);
						// The delay gives the newly added placeholder time to be laid out before
						// balloonHelper reads its position.
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							public void run() {
								balloonHelper(nuevoEvento, dayI);
							}
						};
						// Pequeño margen de espera antes de mostrar el menú
						handler.postDelayed(r, 10);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});

				vista.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						// Returning false lets the click and long-click handling continue after y
						// is recorded.
						y = (int) event.getY();

						return false;
					}
				});

				actualizarDatos(i, vista);
			}
		}

		return view;
	}

	public void balloonHelper(View v, final int dia) {
		
		String nuevo = getResources().getString(R.string.nuevo);
		String pegar = getResources().getString(R.string.pegar);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Pixelator p = new Pixelator();
		final int horaInicio = p.getHour(pref.getString("hora_inicio", "0"));
		// Row index from the placeholder's top: with top 240 and pixels 40 it is 3, and with start
		// hour 7 the new event time is "10:00". Values past 23 (e.g. "25:00") are treated as the
		// next day by mostrarBarraDatos and pega.
		int hora = v.getTop() / (pixels * 2);
		final String horaNuevoEvento = "" + (hora + horaInicio) + ":00";

		// "New" is always listed; "Paste" is added only when something was cut or copied.
		final QuickAction quickAction = new QuickAction(getActivity(), 1);
		ActionItem newItem = new ActionItem(1, nuevo, getResources()
				.getDrawable(R.drawable.ic_action_new_event));
		ActionItem paste = new ActionItem(2, pegar, getResources()
				.getDrawable(R.drawable.ic_action_paste));

		quickAction.addActionItem(newItem);

		if (cortarCopiar > 0)
			quickAction.addActionItem(paste);

		// setup the action item click listener
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// pos is the item's position in the popup, so pos 1 exists only when
						// "Paste" was added.
						if (pos == 0) { // New item selected

							mostrarBarraDatos(1, 0L, horaNuevoEvento, dia);
							quickAction.dismiss();

						} else if (pos == 1) { // Paste item selected

							pega(horaNuevoEvento, dia);
							quickAction.dismiss();
						}
					}
				});

		// Removes the placeholder whether or not an item was chosen; any exception, for example
		// from a missing parent, is ignored.
		quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					ViewGroup padre = (ViewGroup) nuevoEvento.getParent();
					padre.removeView(nuevoEvento);
				} catch (Exception e) {
				}
			}
		});

		quickAction.show(v);

	}

	/**
	 * Hides the header cell and column of every day that traducirDiaInv maps to 5 or 6 (Saturday,
	 * Sunday); in a Sunday-first week column 0 maps to 6 and is hidden.
	 */
	void ocultarFinde() {
		totalDias = 5;
		for (int i = 0; i < 7; i++) {
			View casillaDia = barraDias.getChildAt(i + 1);
			View vistaDia = listaEventos.getChildAt(i);
			if (traducirDiaInv(i) != 5 && traducirDiaInv(i) != 6) {
				casillaDia.setVisibility(View.VISIBLE);
				vistaDia.setVisibility(View.VISIBLE);
			} else {
				casillaDia.setVisibility(View.GONE);
				vistaDia.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows all seven header cells and columns again and restores the divisor to 7.
	 */
	void mostrarFinde() {
		totalDias = 7;
		for (int i = 0; i < 7; i++) {
			View casillaDia = barraDias.getChildAt(i + 1);
			View vistaDia = listaEventos.getChildAt(i);
			casillaDia.setVisibility(View.VISIBLE);
			vistaDia.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recomputes screen size, row height, offset and hour lines for the new orientation, then
	 * redraws every column; datosPantalla must run before desfase because it sets pixels.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Pixelator ayuda = new Pixelator();

		iniciaArrays();
		inicioDia = ayuda.getHour(pref.getString("hora_inicio", "0"));
		datosPantalla();
		desfase = (int) -ayuda.HourToPixels(inicioDia, pixels * 2);
		marcarHoras(inicioDia, inicioDia + 24, pixels);

		for (int i = 0; i < 7; i++) {
			RelativeLayout vista = (RelativeLayout) listaEventos
					.getChildAt(i);
			if (vista != null) {
				actualizarDatos(i, vista);
			}
		}
	}

	/**
	 * Reads the display size, derives the half-hour row height and the margins, and sizes the
	 * events container.
	 */
	void datosPantalla() {
		// Obtener el ancho de pantalla
		WindowManager w = getActivity().getWindowManager();
		// Obtener el tamaño del dispositivo
		Point size = new Point();
		// getSize exists from API 13; older versions use the deprecated getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(size);
			// recuperar las propiedades de ancho y alto
			width = size.x;
			height = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			width = d.getWidth();
			height = d.getHeight();
		}

		dataSource.openR();
		dataSource.close();

		// One eighteenth of the longer side; on 1280x720 this gives 71, and the 0.9 phone factor
		// then gives 63 after the int cast.
		if (height > width)
			pixels = height / 18;
		else
			pixels = width / 18;

		// Correccion de tamaño para tablets
		pixels = (int) (pixels * isTabletDevice(getActivity()));

		// Left margin is 10 sp in pixels times 3/2; at scale 2 this gives 20 * 3 / 2 = 30.
		margenlat = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				10, getResources().getDisplayMetrics()) * 3 / 2;
		// Gap between events, e.g. 720 / 200 = 3 px.
		margenelementos = width / 200;
		margenderecho = 5;

		Pixelator p = new Pixelator();
		// Container height reaches 24:30 so the last half-hour row fits.
		int alturaMax = (int) p.HourToPixels("24:30", pixels * 2);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, alturaMax);
		linearParams.setMargins(margenlat, 0, margenderecho, 0);
		listaEventos.setLayoutParams(linearParams);
	}

	/**
	 * Rebuilds both per-column lists from the database and refreshes _lastId.
	 */
	public void iniciaArrays() {
		int inicioSemana;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		inicioSemana = Integer.parseInt(pref.getString("dias_inicio", "0"));

		dataSource.openR();
		_lastId = (int) dataSource.lastId();

		arrayLista = new ArrayList<ArrayList<Elemento>>();
		arrayMod = new ArrayList<ArrayList<Elemento>>();

		// For a Sunday-first week day 6 goes first, then days 0 to 5, so list index always equals
		// column index; each day is queried twice to give two separate lists.
		if (inicioSemana == 6) {
			arrayLista.add(dataSource.listaDia(6));
			arrayMod.add(dataSource.listaDia(6));
			for (int i = 0; i < 6; i++) {
				arrayLista.add(dataSource.listaDia(i));
				arrayMod.add(dataSource.listaDia(i));
			}
		} else {
			for (int i = 0; i < 7; i++) {
				arrayLista.add(dataSource.listaDia(i));
				arrayMod.add(dataSource.listaDia(i));
			}
		}
		dataSource.close();
	}

	/**
	 * Adds one hour label and one ruled row per half hour from horaI to horaF inclusive.
	 */
	public void marcarHoras(double horaI, double horaF, int pixels) {
		double i = horaI;
		numHoras.removeAllViews();
		listaHoras.removeAllViews();

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();

		while (i <= horaF) {
			int formatoHora = Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(getActivity()).getString(
							"formato_hora", "0"));
			View rayado = layoutInflater.inflate(R.layout.horas, listaHoras, false);
			rayado.setTag("linea" + i);
			TextView txtHora = new TextView(getActivity());
			txtHora.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			FrameLayout lineaHoras = (FrameLayout) rayado
					.findViewById(R.id.lineaHoras);
			// Wraps the label hour into 0 to 23.5, so 25 shows as 1 and -1 as 23.
			double hora = i;
			while (hora < 0)
				hora += 24;
			while (hora > 23.5)
				hora -= 24;
			// Half-hour rows keep an invisible label so the label column stays aligned with the
			// rows.
			if ((int) i != i)
				txtHora.setVisibility(View.INVISIBLE);
			// "formato_hora" 1 forces 12-hour labels, 0 follows the system setting, and any other
			// value forces 24-hour labels.
			if ((DateFormat.is24HourFormat(getActivity()) || formatoHora != 0)
					&& formatoHora != 1)
				txtHora.setText("" + String.format("%02d", (int) hora));
			else {
				// 12-hour labels: 0 shows "12 am", 9 shows "09 am", 12 shows "12 pm" and 13 shows
				// "01 pm".
				if (hora == 0)
					txtHora.setText("" + String.format("%02d", 12) + " am");
				else if (hora < 12)
					txtHora.setText(""
							+ String.format("%02d", (int) (hora)) + " am");
				else if (hora == 12)
					txtHora.setText("" + String.format("%02d", 12) + " pm");
				else
					txtHora.setText(""
							+ String.format("%02d", (int) (hora - 12)) + " pm");
			}
			if (i != horaF + 1) {
				// Each row and label get the half-row height in pixels.
				rayado.setMinimumHeight(pixels);
				txtHora.setMinimumHeight(pixels);
			}
			if (i == horaI) {
				// The first label is shortened by desfaseinicial, so every label after it starts
				// that much higher.
				txtHora.setMinimumHeight(pixels - desfaseinicial);
			}
			// Midnight's line gets a green tint and every other line a faint grey.
			if (hora == 0)
				lineaHoras.setBackgroundColor(0x40009900);
			else
				lineaHoras.setBackgroundColor(0x15000000);

			numHoras.addView(txtHora);
			listaHoras.addView(rayado);
			i += 0.5;
		}
	}

	/**
	 * Returns a row-height scale from the screen diagonal in inches; a 1080x1920 screen at 440 dpi
	 * is about 2.45 by 4.36 inches, a 5.0-inch diagonal, so it gets 0.9. The context must be an
	 * Activity or the cast fails.
	 */
	public static double isTabletDevice(Context activityContext) {
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) activityContext;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		float dpiX = metrics.xdpi;
		float dpiY = metrics.ydpi;
		float widthInches = screenWidth / dpiX;
		float heightInches = screenHeight / dpiY;
		double diagonalInches = Math.sqrt(((widthInches * widthInches) + (heightInches * heightInches)));
		if (diagonalInches >= 9.5) {
			return 0.6;
		} else if (diagonalInches >= 6.5) {
			return 0.8;
		} else if (diagonalInches >= 4.9) {
			return 0.9;
		} else if (diagonalInches < 3) {
			return 1.1;
		} else {
			return 1;
		}
	}

	public static String horaActual() {
		Date ahora = new Date();
		// "HH" is the 0..23 hour field, so midnight is formatted as 00:00.
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm");
		return formateador.format(ahora);
	}

	/**
	 * Draws one column, which covers the start hour of its day up to the start hour of the next
	 * column's day.
	 */
	public void actualizarDatos(int dia, RelativeLayout view) {

		Pixelator calculaPix = new Pixelator();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		int horaInicio = calculaPix.getHour(pref
				.getString("hora_inicio", "0"));

		ArrayList<Elemento> arraydir = new ArrayList<Elemento>();
		ArrayList<Elemento> arraydir2 = new ArrayList<Elemento>();
		// Keeps this day's events that do not begin before the start hour.
		for (int i = 0; i < arrayMod.get(dia).size(); i++) {
			if (!calculaPix.mayorQue("" + horaInicio + ":00", arrayMod
					.get(dia).get(i).getInicio())) {
				arraydir.add(arrayMod.get(dia).get(i));
            }
		}
		int diasig;
		// The next column wraps from 6 to 0, which is the next day in both week orders.
		if (dia == 6) {
			diasig = 0;
		} else {
			diasig = dia + 1;
		}
		// The next day's events that begin before the start hour belong at the bottom of this
		// column.
		for (int i = 0; i < arrayMod.get(diasig).size(); i++) {
			if (calculaPix.mayorQue("" + horaInicio + ":00", arrayMod
					.get(diasig).get(i).getInicio())) {
				arraydir2.add(arrayMod.get(diasig).get(i));
            }
		}

		// Arbol is built from both lists before they are merged; addAll appends them in the same
		// order, so index i below refers to the same event in Arbol and in arraydir.
		Arbol arbol = new Arbol(arraydir, arraydir2);
		arraydir.addAll(arraydir2);

		RelativeLayout listaEventos = (RelativeLayout) view
				.findViewById(R.id.listaEventos);
		// Old event views are removed before redrawing; even columns get a faint shade to separate
		// them from their neighbours.
		view.removeAllViews();
		if (dia / 2 * 2 == dia)
			view.setBackgroundColor(0x10000000);
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();

		if (arraydir.size() > 0) {
			limiteSuperior = (int) (calculaPix.HourToPixels(
					calculaPix.getHour("00:00"), pixels * 2) - desfase);
			for (int i = 0; i < arraydir.size(); i++) {
				Elemento elemento = arraydir.get(i);
				final View vistaParcial = layoutInflater.inflate(
						R.layout.muestra_eventov2, listaEventos, false);
				vistaParcial.setTag(elemento.getId());
				String horaIO = elemento.getInicio();
				// Events carried over from the next day are shifted by 24 hours; with start hour
				// 7, an event at 02:00 is drawn at 26:00, below 23:30. The same objects were
				// appended, so contains finds them.
				if (arraydir2.contains(elemento))
					horaIO = calculaPix.sumaHoras(horaIO, "24:00");
				String horaFO = elemento.getFinal();
				double pixelY = calculaPix.HourToPixels(horaIO,
						pixels * 2);
				double anchoY;
				// getFinal holds the duration, and the height has a 15-minute minimum so short
				// events stay visible.
				if (calculaPix.mayorQue(horaFO, "00:15"))
					anchoY = calculaPix.HourToPixels(horaFO, pixels * 2);
				else {
					anchoY = calculaPix.HourToPixels("00:15",
							pixels * 2);
				}
				// Slot width is the screen width over the event's tamano and the number of days,
				// in integer division: 720 / 2 / 7 = 51. With posicion 1, ancho 1 and a 3 px gap,
				// the event starts 51 px in and is 48 px wide.
				double anchoX = width / arbol.tamano(i) / totalDias;
				double margenX = (anchoX * arbol.posicion(i));
				anchoX = ((anchoX * arbol.ancho(i)) - margenelementos);

				rellenarVista(vistaParcial, elemento, true);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) anchoX, (int) anchoY);
				// Half the gap goes to the left so neighbouring events are separated evenly; the
				// top is measured from limiteSuperior.
				layoutParams.leftMargin = (int) margenX + margenelementos / 2;
				layoutParams.topMargin = (int) (pixelY - limiteSuperior);
				vistaParcial.setLayoutParams(layoutParams);

				vistaParcial.setOnLongClickListener(longclick);

				view.addView(vistaParcial);
			}
		}
	}

	/**
	 * Fills an event view: b is true for grid events and false for the data bar's preview.
	 */
	void rellenarVista(View vistaParcial, Elemento a, boolean b) {
		Pixelator calculaPix = new Pixelator();
		// The view id is the element id, which select and unselect rely on.
		vistaParcial.setId((int) a.getId());
		// End time is start plus duration, passed through Normalizar.
		String horaFinal = calculaPix.sumaHoras(a.getInicio(), a.getFinal());
		horaFinal = calculaPix.Normalizar(horaFinal);

		TextView idAsunto = (TextView) vistaParcial
				.findViewById(R.id.idAsunto);
		// The preview always shows the no_asunto text, and grid events show their subject only
		// when it is non-empty.
		if (!(a.getAsunto().length() == 0) || !b) {
			if (!b) {
				idAsunto.setText(getResources().getString(R.string.no_asunto));
			} else {
				idAsunto.setTextSize(14.0f);
				idAsunto.setText("" + a.getAsunto());
			}
		}
		TextView idInicial = (TextView) vistaParcial
				.findViewById(R.id.idInicial);
		idInicial.setText("" + fechaFormato.obtenerHora(obtenerCal(a.getInicio())));
		TextView idFinal = (TextView) vistaParcial
				.findViewById(R.id.idFinal);
		idFinal.setText("" + fechaFormato.obtenerHora(obtenerCal(horaFinal)));
		idInicial.setTextSize(11.0f);
		idFinal.setTextSize(11.0f);

		// An empty color falls back to the default green.
		if (a.getColor().length() == 0) {
			customDrawable sad = new customDrawable();
			vistaParcial
					.setBackgroundDrawable(sad
							.customStateDrawable("#FF7ac19b")); // green
		} else {
			customDrawable sad = new customDrawable();
			vistaParcial
					.setBackgroundDrawable(sad.customStateDrawable(a
							.getColor()));
		}
	}

	// Dia de la semana actual con el lunes como 0
	int dayOfWeek() {
		// Calendar numbers Sunday as 1 to Saturday as 7, so subtracting 2 gives Monday 0 and
		// Sunday -1, which is mapped to 6.
		Calendar cal = Calendar.getInstance();
		int r = cal.get(Calendar.DAY_OF_WEEK);
		r -= 2;
		if (r == -1)
			r = 6;
		return r;
	}
	
	/**
	 * Maps a column to a Calendar weekday (Monday-first: column 0 → 2, Monday; Sunday-first:
	 * column 0 → 1, Sunday) and formats its short name. A lenient Calendar resolves 8 to a Sunday,
	 * so only the weekday name matters.
	 */
	String nameOfDay(int num){
    	int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"dias_inicio", "0"));
		int tempnum;
		if (first == 6) {
			tempnum = num + 1;
		} else {
			tempnum = (num + 2);
		}
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, tempnum);
		String dayname = (String) DateFormat.format("EE", cal.getTime());
    	return dayname;
    }

	/**
	 * Day (Monday 0) to column: unchanged for a Monday-first week; otherwise shifted one place,
	 * with Sunday 6 → 0.
	 */
	int traducirDia(int num) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"dias_inicio", "0"));
		if (first != 0) {
			if (num == 6) {
				num = 0;
			} else {
				num++;
			}
		}
		return (num);
	}

	/**
	 * Column to day, the inverse of traducirDia: for a Sunday-first week column 0 → 6 and every
	 * other column moves down by one.
	 */
	int traducirDiaInv(int num) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"dias_inicio", "0"));
		if (first != 0) {
			if (num == 0) {
				num = 6;
			} else {
				num--;
			}
		}
		return (num);
	}

	/**
	 * Adds one for a Monday-first week; otherwise maps -1 to 7 and leaves every other value as it
	 * is.
	 */
	int circular(int num) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"dias_inicio", "0"));
		int tempNum = num;
		if (first == 0) {
			tempNum += 1;
		} else {
			if (tempNum == -1) {
				tempNum = 7;
			}
		}
		return (tempNum);
	}

	/**
	 * Each write below uses a writable connection and then calls guardarCambios to redraw and
	 * reschedule.
	 */
	void CrearElemento(Elemento nuevo) {
		dataSource.openW();
		dataSource.crearElemento(nuevo.getAsunto(), nuevo.getDia(),
				nuevo.getInicio(), nuevo.getFinal(), nuevo.getColor());
		dataSource.close();

		guardarCambios();
	}

	void EliminarElemento(long id) {
		dataSource.openW();
		dataSource.borrarElemento(id);
		dataSource.close();

		guardarCambios();
	}

	void ActualizarElemento(Elemento nuevo, long id) {
		dataSource.openW();

		dataSource.updateElemento(nuevo.getAsunto(), nuevo.getDia(),
				nuevo.getInicio(), nuevo.getFinal(), nuevo.getColor(), id);

		dataSource.close();

		guardarCambios();
	}

	/**
	 * Cut and copy both load the element by id and differ only in the clipboard flag that pega
	 * reads.
	 */
	void cortar(long id) {
		cortarCopiar = 1;
		dataSource.openR();
		pegar = dataSource.buscarId(id);
		dataSource.close();
	}

	void copiar(long id) {
		cortarCopiar = 2;
		dataSource.openR();
		pegar = dataSource.buscarId(id);
		dataSource.close();
	}

	/**
	 * dia is a column: in a Sunday-first week (dia + 6) % 7 turns it into a day, so column 0 → 6.
	 * Times past 23:59 move to the next day, so "26:00" in Friday's column (4) becomes day 5, with
	 * the time normalized.
	 */
	public void pega(String hora, int dia) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"dias_inicio", "0"));
		int diatemp = dia;
		if (first != 0) {
			diatemp = (dia + 6) % 7;
		}
		String horatemp = hora;
		Pixelator calculaPix = new Pixelator();
		if (calculaPix.mayorQue(hora, "23:59")) {
			diatemp = (diatemp + 1) % 7;
		}
		horatemp = calculaPix.Normalizar(horatemp);
		Elemento nuevo = new Elemento(pegar.getAsunto(), diatemp, horatemp,
				pegar.getFinal(), pegar.getColor(), getId());
		// A cut moves the original row by updating it, while a copy inserts a new row.
		if (cortarCopiar == 1) {
			ActualizarElemento(nuevo, pegar.getId());
		}
		if (cortarCopiar == 2) {
			CrearElemento(nuevo);
		}
		// After one paste the clipboard acts as a copy, so later pastes of a cut event insert new
		// rows instead of moving it again.
		cortarCopiar = 2;
	}

	/**
	 * Reloads both lists and redraws all seven columns, then refreshes the widgets and the
	 * scheduled alarms through Tools.
	 */
	void guardarCambios() {
		iniciaArrays();
		for (int i = 0; i < 7; i++) {
			RelativeLayout vista = (RelativeLayout) listaEventos
					.getChildAt(i);
			if (vista != null) {
				vista.setTag(i);
				actualizarDatos(i, vista);
			}
		}
		// Scheduling
		actualizarWidgets();
		scheduleAlarm();
	}

	public void actualizarWidgets() {
		Tools t = new Tools();
		t.actualizarWidgets(getActivity());
	}

	public void scheduleAlarm() {
		Tools t = new Tools();
		t.scheduleAlarm(getActivity());
	}

	void inicializaBarraDatos() {
		muestraEjemplo = barraDatos.findViewById(R.id.muestraEjemplo);
		View botonColor = muestraEjemplo.findViewById(R.id.botonColor);
		txtColor = (EditText) barraDatos.findViewById(R.id.txtColor);
		txtColor.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty color shows the default green. Only input longer than 7 characters,
				// such as "#FF112233", is applied, so partial input leaves the preview as it was.
				if (s.length() == 0) {
					customDrawable sad = new customDrawable();
					muestraEjemplo.setBackgroundDrawable(sad
							.customStateDrawable("#FF7ac19b"));
				}
				if (s.length() > 7) {
					customDrawable sad = new customDrawable();
					muestraEjemplo.setBackgroundDrawable(sad
							.customStateDrawable(s.toString()));
				}
			}
		});

		botonColor.setVisibility(View.VISIBLE);
		botonColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SelectorColor picker = new SelectorColor(getActivity(), txtColor);
				picker.show();
			}
		});
		idAsunto = (EditText) barraDatos.findViewById(R.id.idAsunto);
		// Done on the keyboard only hides it; the event is saved by the OK button.
		idAsunto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		idHora = (EditText) barraDatos.findViewById(R.id.idHora);
		idDuracion = (EditText) barraDatos.findViewById(R.id.idDuracion);
		final TextView txtDia = (TextView) barraDatos.findViewById(R.id.txtDia);
		// The day label starts at seek position 0: Monday for a Monday-first week, Sunday
		// otherwise.
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"dias_inicio", "0"));
		Calendar cal = Calendar.getInstance();
		if (first == 0)
			cal.set(Calendar.DAY_OF_WEEK, 2);
		else
			cal.set(Calendar.DAY_OF_WEEK, 1);
		txtDia.setText(DateFormat.format("EEEE", cal.getTime()));
		idSeek = (SeekBar) barraDatos.findViewById(R.id.idSeek);
		idSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int first = Integer.parseInt(PreferenceManager
						.getDefaultSharedPreferences(getActivity()).getString(
								"dias_inicio", "0"));
				Calendar cal = Calendar.getInstance();
				// Seek progress is a column, converted to a Calendar weekday with the same offsets
				// as nameOfDay.
				if (first == 0)
					cal.set(Calendar.DAY_OF_WEEK, progress + 2);
				else
					cal.set(Calendar.DAY_OF_WEEK, progress + 1);
				txtDia.setText(DateFormat.format("EEEE", cal.getTime()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

		});

		barraDatos.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The bar consumes every touch, so taps on it never reach the columns below, whose
				// click would clear the selection.
				return true;
			}
		});

		idHora.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clock dialog is opened with 0 for the start hour and 1 for the duration.
				NuevoRelojNum a = new NuevoRelojNum(getActivity(), 0);
				a.show();

			}
		});

		idDuracion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NuevoRelojNum a = new NuevoRelojNum(getActivity(), 1);
				a.show();
			}
		});

		TextView botonOk = (TextView) barraDatos.findViewById(R.id.botonOk);
		botonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(idAsunto.getWindowToken(), 0);
				ocultarBarraDatos();

				// The seek position is a column, so it is turned back into a day (Monday 0) before
				// saving.
				int newdia = traducirDiaInv(idSeek.getProgress());
				// Si es nuevo elemento:
				if (editionMode == 0 || editionMode == 1) {
					// horaSinFormato holds the raw HH:mm start that setInicial stored, not the
					// formatted text on screen.
					Elemento nuevo = new Elemento(idAsunto.getText()
							.toString(), newdia, horaSinFormato,
							idDuracion.getText().toString(), txtColor.getText()
									.toString(), getId());
					CrearElemento(nuevo);
				}
				// Si se edita un elemento existente:
				if (editionMode == 2) {
					// Editing keeps the selected element's id, so the update overwrites the same
					// row.
					Elemento nuevo = new Elemento(idAsunto.getText()
							.toString(), newdia, horaSinFormato,
							idDuracion.getText().toString(), txtColor.getText()
									.toString(), _lastSelected);
					ActualizarElemento(nuevo, _lastSelected);

					guardarCambios();
				}
				unselect();
			}
		});

		TextView botonCancel = (TextView) barraDatos
				.findViewById(R.id.botonCancel);
		botonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ocultarBarraDatos();
			}
		});
	}

	public void mostrarBarraDatos(int modo, long id, String hora, int dia) {
		// Calls made while the bar is already shown are ignored.
		if (!BarraDatosOn) {
			editionMode = modo;
			Calendar cal = Calendar.getInstance();
			barraDatos.bringToFront();
			barraDatos.setVisibility(View.VISIBLE);
			int diaTraducido;
			// Calendar's Sunday 1 to Saturday 7 become Monday 0 to Sunday 6: (2 + 5) % 7 = 0 and
			// (1 + 5) % 7 = 6.
			int num = cal.get(Calendar.DAY_OF_WEEK);
			int first = Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(getActivity()).getString(
							"dias_inicio", "0"));
			if (first == 0)
				diaTraducido = (num + 5) % 7;
			else
				diaTraducido = (num + 5) % 7;

			Pixelator calculaPix = new Pixelator();

			if (modo == 0) {
				int diaTemp = diaTraducido;
				// Rounds up to the next full hour: 14:20 → 15:00, 14:00 stays 14:00, and 23:30 →
				// 00:00 on the next day.
				int h = cal.get(Calendar.HOUR_OF_DAY);
				int m = cal.get(Calendar.MINUTE);
				if (m > 0)
					h++;
				if (h > 23) {
					h -= 24;
					diaTemp++;
				}
				String horatemp = "";
				if (h < 10)
					horatemp = "0" + h + ":00";
				else
					horatemp = "" + h + ":00";
				idAsunto.setText("");
				setInicial(horatemp);
				idDuracion.setText("01:00");
				// Wraps the day back into 0 to 6 after the increment.
				if (diaTemp < 0)
					diaTemp += 7;
				if (diaTemp > 6)
					diaTemp -= 7;
				idSeek.setProgress(traducirDia(diaTemp));
				txtColor.setText("");
				Elemento eTemp = new Elemento("", diaTemp, horatemp, "01:00",
						"");
				rellenarVista(muestraEjemplo, eTemp, false);
			}

			if (modo == 1) {

				int diaTemp;

				// dia is a column; for a Sunday-first week adding 6 and taking % 7 turns column 0
				// into day 6 and column 1 into day 0.
				if (first == 0)
					diaTemp = dia;
				else
					diaTemp = dia + 6;
				String horatemp = hora;
				if (calculaPix.mayorQue(horatemp, "23:59")) {
					diaTemp++;
				}
				diaTemp = diaTemp % 7;
				horatemp = calculaPix.Normalizar(horatemp);

				idAsunto.setText("");
				setInicial(horatemp);
				idDuracion.setText("01:00");
				idSeek.setProgress(traducirDia(diaTemp));
				txtColor.setText("");
				Elemento eTemp = new Elemento("", diaTemp, horatemp, "01:00",
						"");
				rellenarVista(muestraEjemplo, eTemp, false);
			}

			if (modo == 2) {
				// Edit mode reads the selected event fresh from the database and loads every field
				// from it.
				dataSource.openR();
				Elemento e = dataSource.buscarId(_lastSelected);
				dataSource.close();
				idAsunto.setText(e.getAsunto());
				// Places the cursor at the end of the subject.
				idAsunto.setSelection(e.getAsunto().length());
				setInicial(e.getInicio());
				idDuracion.setText(e.getFinal());
				txtColor.setText(e.getColor());
				idSeek.setProgress(traducirDia(e.getDia()));
				rellenarVista(muestraEjemplo, e, false);
			}

			idHora.clearFocus();
			idDuracion.clearFocus();
			// Slides the bar down from one bar height above over 600 ms.
			ValueAnimator animat = ObjectAnimator.ofFloat(barraDatos,
					"translationY", new float[] { -barraDatos.getHeight(), 0 });
			animat.setDuration(600);
			animat.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					// Below Honeycomb NineOldAndroids only emulates the translation, so the bar's
					// layout is reset at its current top when the animation ends.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						barraDatos.clearAnimation();
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.topMargin = barraDatos.getTop();
						barraDatos.setLayoutParams(lp);
					}
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
			});
			animat.start();
			BarraDatosOn = true;
		}
	}

	void ocultarBarraDatos() {
		// The flag drops at once so the bar can be reopened during the animation; the view is
		// hidden when the animation ends, unless it was reopened meanwhile.
		if (BarraDatosOn) {
			// Slides the bar back up by its own height over 600 ms.
			ValueAnimator animat = ObjectAnimator.ofFloat(barraDatos,
					"translationY", new float[] { 0, -barraDatos.getHeight() });
			animat.setDuration(600);
			animat.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						barraDatos.clearAnimation();
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.topMargin = barraDatos.getTop();
						barraDatos.setLayoutParams(lp);
					}
					if (!BarraDatosOn)
						barraDatos.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}
			});
			animat.start();
			BarraDatosOn = false;
		}
	}

	/**
	 * Marks the event and starts the action mode through the host activity.
	 */
	void select(View vista) {
		ocultarBarraDatos();
		vista.setSelected(true);
		// The event view's id is its element id, as set by rellenarVista.
		_lastSelected = vista.getId();
		// Only one action mode is started, however many events are selected in turn.
		if (mMode == null)
			mMode = getSherlockActivity().startActionMode(mCallback);
	}

	public void unselect() {
		ocultarBarraDatos();
		// _lastSelected is cleared only when its view is found.
		View vista = view.findViewById(_lastSelected);
		if (vista != null) {
			vista.setSelected(false);
			_lastSelected = 0;
		}
		// finish triggers onDestroyActionMode, which clears mMode and calls unselect again; that
		// second call skips this branch.
		if (mMode != null)
			mMode.finish();
	}

	@Override
	public void setInicial(String inicial) {
		// Keeps the unformatted start time for saving and shows it formatted by FechaFormato.
		horaSinFormato = inicial;
		idHora.setText("" + fechaFormato.obtenerHora(obtenerCal(inicial)));
	}
	
	@Override
	public int isAm() {
		// Returns 0 for 24-hour display and 1 for 12-hour display, by the same rule marcarHoras
		// uses.
		int formatoHora = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"formato_hora", "0"));
		return (DateFormat.is24HourFormat(getActivity()) || formatoHora != 0)
				&& formatoHora != 1 ? 0 : 1;
	}

	@Override
	public void setDuracion(String duracion) {
		idDuracion.setText("" + duracion);
	}

	/**
	 * Parses "HH:mm" into a cleared Calendar set to year 1, month index 1 and day 1, so only hour
	 * and minute matter when formatting. A string without a colon and minutes throws when the
	 * second token is read.
	 */
	Calendar obtenerCal(String hora) {
		Calendar prueba = Calendar.getInstance();
		prueba.clear();
		StringTokenizer st = new StringTokenizer(hora, ":");
		int h = Integer.parseInt(st.nextToken());
		int m = Integer.parseInt(st.nextToken());
		while (st.hasMoreElements()) {
			System.out.println(st.nextElement());
		}
		prueba.set(1, 1, 1, h, m);
		return prueba;
	}
}
