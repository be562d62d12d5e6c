/*
 * Shows a week grid of stored events, one column per day, where each event view is placed by its
 * start time and sized by its duration, and overlapping events share the column's width in lanes
 * worked out by Arbol. The day starts at the "hora_inicio" preference, so events before that hour
 * are drawn at the bottom of the previous day's column. Long-pressing empty space opens a popup to
 * create or paste an event, and long-pressing an event selects it and starts an action mode with
 * cut, copy, edit and delete. New and edited events are entered in a bar that slides down from the
 * top. Each write goes through DataSource and then guardarCambios, which reloads the per-column
 * lists, redraws every column and refreshes widgets and alarms. datosPantalla must run before any
 * drawing because pixels, width and the margins it sets are read by marcarHoras and
 * actualizarDatos, and iniciaArrays must run before actualizarDatos.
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

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valtaren.weeky.utils.Tools;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class SemanaActivity extends SherlockFragmentActivity implements
		RelojListener {

	ObservableScrollView scrollView = null;
	private LinearLayout numHoras;
	private LinearLayout listaHoras;
	private LinearLayout listaEventos;
	LinearLayout barraDatos;
	LinearLayout barraDias;
	View muestraEjemplo;
	EditText txtColor;
	DataSource dataSource = new DataSource(this);
	Pixelator calculos = new Pixelator();
	int width = 0;
	int height = 0;
	/**
	 * Minus the pixel offset of the chosen first hour; actualizarDatos folds it into
	 * limiteSuperior to pull every event up by that amount.
	 */
	int desfase = 0;
	private AdView mAdView;
	RelativeLayout viewPubli;
	/**
	 * Half the pixel height of 12sp text plus 4; marcarHoras shortens the first hour label by it.
	 */
	int desfaseinicial = 0;
	/**
	 * Number of visible day columns, 5 when weekends are hidden; actualizarDatos divides the
	 * screen width by it.
	 */
	int totalDias = 7;
	ArrayList<ElementoMod> cambios = new ArrayList<ElementoMod>();
	View nuevoEvento;
	/**
	 * View id of the selected event, which rellenarVista sets to the element id; 0 means nothing
	 * is selected.
	 */
	int _lastSelected;
	AutoCompleteTextView autoText;
	EditText idAsunto;
	boolean BarraDatosOn = false;
	boolean firstDatos = true;
	EditText idHora;
	SeekBar idSeek;
	EditText idDuracion;
	String horaSinFormato;
	FechaFormato fechaFormato;
	int _lastId;
	/**
	 * Set by mostrarBarraDatos: 0 is a new event from the menu, 1 a new event from a long press,
	 * and 2 an edit of the selected event. The OK button creates for 0 and 1 and updates for 2.
	 */
	int editionMode = 0;
	/**
	 * Paste state: 0 means nothing is held, 1 means pegar was cut, and 2 means pegar was copied.
	 */
	int cortarCopiar = 0;
	int inicioDia;
	int limiteSuperior;
	/**
	 * Pixel height of one half-hour row, so one hour is pixels * 2.
	 */
	int pixels;
	/**
	 * Element held by cortar or copiar for pega.
	 */
	Elemento pegar;
	Vibrator vibrator;
	/**
	 * Y of the last touch inside a day column, recorded by the touch listener so that the
	 * long-press handler knows which hour row was pressed.
	 */
	int y = 0;
	int margenlat, margenderecho, margenelementos, inicioSemana;
	/**
	 * One list per visible column, in column order, so index 0 is the first day of the week as
	 * chosen in the preferences.
	 */
	ArrayList<ArrayList<Elemento>> arrayLista, arrayMod;
	Boolean ocultarFindes;
	boolean adsActivated=true;
	@Override
	protected void onPause() {
		super.onPause();
		mAdView.pause();
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the activity's own teardown.
		mAdView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		Pixelator ayuda = new Pixelator();
		// Lists are reloaded and screen metrics recomputed before desfase and the hour marks,
		// because both depend on pixels.
		iniciaArrays();
		inicioDia = ayuda.getHour(pref.getString("hora_inicio", "0"));
		datosPantalla();
		desfase = (int) -ayuda.HourToPixels(inicioDia, pixels * 2);
		marcarHoras(inicioDia, inicioDia + 24, pixels);
		for (int i = 0; i < 7; i++) {
			/*
			 * Obtenemos la Vista del día
			 */
			RelativeLayout vista = (RelativeLayout) listaEventos.getChildAt(i);
			if (vista != null) {
				actualizarDatos(i, vista);
			}
		}
		mAdView.resume();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_semana);
		
		viewPubli = (RelativeLayout) findViewById(R.id.viewPubli);
		mAdView = (AdView) findViewById(R.id.adView);
		loadAds();
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		fechaFormato = new FechaFormato(this);
		Pixelator ayuda = new Pixelator();
		numHoras = (LinearLayout) findViewById(R.id.numHoras);
		listaHoras = (LinearLayout) findViewById(R.id.listaHoras);
		scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		listaEventos = (LinearLayout) findViewById(R.id.listaEventos);
		barraDias = (LinearLayout) findViewById(R.id.barraDias);

		// Defino las propiedades despues de establecerlas en las opciones
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// "0" makes Monday the first column and "6" makes Sunday the first column; other code
		// tests for 0, 6 or "not 0".
		inicioSemana = Integer.parseInt(pref.getString("dias_inicio", "0"));
		inicioDia = ayuda.getHour(pref.getString("hora_inicio", "00:00"));
		ocultarFindes=pref.getBoolean("ocultar_findes", false);
		
		if(ocultarFindes){
			totalDias=5;
			ocultarFinde();
		}
		barraDatos = (LinearLayout) findViewById(R.id.barraDatos);
		// The data bar's views and listeners must be bound before any menu item or popup can open
		// it.
		inicializaBarraDatos();
		// The current day is highlighted; before the chosen first hour the time still belongs to
		// the previous day's column, from the first column the last. barraDias child 0 is not a day
		// cell, hence the +1.
		int diaActual = traducirDia(dayOfWeek());
		String horaActual = horaActual();
		if (!ayuda.mayorQue(horaActual, inicioDia + ":00"))
			diaActual = (diaActual + 6) % 7;
		((TextView) barraDias.getChildAt(diaActual + 1))
				.setTextColor(0xFF70FFFF);
		// Tapping empty space in a day column clears the current selection.
		click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 unselect();

			}
		};
		// Shared by every event view: a long press on an unselected event clears any other
		// selection, vibrates for 50 ms and selects this one, and a long press on the selected
		// event deselects it.
		longclick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!v.isSelected()) {

					if (_lastSelected != 0) {
						unselect();
					}
					vibrator.vibrate(50);
					select(v);
				} else {
					unselect();
				}
				return (true);
			}
		};
		// barraDias child 0 is not a day, so cells 1 to 7 are labelled and tagged with column
		// indexes 0 to 6.
		for (int i = 1; i < 8; i++) {
			TextView casillaDia = (TextView) barraDias.getChildAt(i);
			casillaDia.setText(nameOfDay(i - 1));
			casillaDia.setTag(i - 1);
			casillaDia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int inicioSemana = Integer.parseInt(PreferenceManager
							.getDefaultSharedPreferences(getBaseContext())
							.getString("dias_inicio", "0"));
					Intent intent = new Intent();
					intent.setClass(SemanaActivity.this, MainActivity2.class);
					int dia = Integer.valueOf(v.getTag().toString());
					// Converts the column index to a day number from 1 (Monday) to 7 (Sunday).
					// With a Monday start, tag 0 becomes 1; with a Sunday start, tag 0 stays 0 and
					// becomes 7, while tag 1 gives 1.
					if (inicioSemana == 0) {
						dia++;
					}
					if (dia==0)
						dia=7;
					intent.putExtra("dia", dia);
					startActivity(intent);
					// The week view is closed, so the back button does not return to it.
					finish();
				}
			});

			// Runs each time the loop repeats; the field keeps the last callback, and every
			// callback built here behaves the same way.
			mCallback = new ActionMode.Callback() {
	
				// Called when the action mode is destroyed
				public void onDestroyActionMode(ActionMode mode) {
					// mMode is cleared before unselect, so the mMode.finish call inside unselect
					// is skipped and the two do not call each other again.
					mMode = null;
					unselect();
				}

				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					MenuInflater inflater = mode.getMenuInflater();
					
					
					inflater.inflate(R.menu.context_menu, menu);
					return (true);
				}

				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// false: the menu inflated in onCreateActionMode is never changed afterwards.
					return (false);
				}

				public boolean onActionItemClicked(ActionMode mode,
						MenuItem item) {
					switch (item.getItemId()) {
					case R.id.btnCut:
						Toast.makeText(getBaseContext(), "Cut",
								Toast.LENGTH_LONG).show();
						cortar(_lastSelected);

						break;

					case R.id.btnCopy:
						Toast.makeText(getBaseContext(), "Copy",
								Toast.LENGTH_LONG).show();
						copiar(_lastSelected);

						break;

					case R.id.btnEdit:
						// Mode 2 reads _lastSelected itself, so the id and day arguments are not
						// used.
						mostrarBarraDatos(2, 0, "", 0);
						break;

					case R.id.btnRemove:
						// _lastSelected is the event view id, which is also its database id.
						EliminarElemento(_lastSelected);
						unselect();
						guardarCambios();
						break;
					}
					return (false);
				}
			};

		}
		iniciaArrays();
		// Worked example: at a scale of 2, 12sp is 24 px, so 24 / 2 + 4 = 16.
		desfaseinicial = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources()
						.getDisplayMetrics()) / 2;
		desfaseinicial += 4;

		datosPantalla();
		dataSource.openR();
		desfase = (int) -ayuda.HourToPixels(inicioDia, pixels * 2);
		marcarHoras(inicioDia, inicioDia + 24, pixels);
		dataSource.close();
		for (int i = 0; i < 7; i++) {
			/*
			 * Obtenemos la Vista del dia
			 */
			RelativeLayout vista = (RelativeLayout) listaEventos.getChildAt(i);
			if (vista != null) {
				// The tag holds the column index, which the long-press handler reads back.
				vista.setTag(i);
				vista.setOnClickListener(click);
				vista.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final int dayI = Integer.valueOf(v.getTag().toString());
						// Integer division gives the whole hour row under the finger, for example
						// y = 430 with pixels = 95 gives 430 / 190 = 2.
						int horaI = y / (pixels * 2);
						Pixelator calculaPix = new Pixelator();
						LayoutInflater layoutInflater = getLayoutInflater();
						// A one-hour placeholder is put at that row to show where the new event
						// would go, and is tagged "ayuda".
						nuevoEvento = layoutInflater.inflate(
								R.layout.evento_vacio, listaEventos, false);
						int horaDuracion=1;
						int height = (int) calculaPix.HourToPixels(horaDuracion,
								pixels * 2);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								width - margenlat - margenderecho
										- margenelementos, height);

						layoutParams.topMargin = (int) calculaPix
								.HourToPixels(horaI, pixels * 2);

						nuevoEvento.setLayoutParams(layoutParams);
						nuevoEvento.setTag("ayuda");
						nuevoEvento.setVisibility(View.VISIBLE);
						nuevoEvento.setFocusable(false);
						((ViewGroup) v).addView(nuevoEvento);
						Handler h = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								balloonHelper(nuevoEvento, dayI);
							}
						};
						// Posted after 10 ms so that the placeholder has been laid out before
						// balloonHelper reads its getTop().
						h.postDelayed(r, 10);
						return false;
					}

				});
				vista.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						y = (int) event.getY();

						// false lets the click and long-click listeners still receive the gesture.
						return false;
					}
				});
				actualizarDatos(i, vista);
			}
		}
		

	}

	/**
	 * Builds the popup anchored to the placeholder view for column dia, and takes its hour from
	 * the placeholder's top. The hour string can pass 23, for example start hour 7 and row 20 give
	 * "27:00"; mostrarBarraDatos and pega treat such a time as the next day.
	 */
	public void balloonHelper(View v, int dia) {
		String nuevo = getResources().getString(R.string.nuevo);
		String pegar = getResources().getString(R.string.pegar);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		Pixelator p = new Pixelator();
		int horaInicio = p.getHour(pref.getString("hora_inicio", "0"));
		int hora = v.getTop() / (pixels * 2);
		final String horaNuevoEvento = (hora + horaInicio) + ":00";
		final int iDia = dia;
		final QuickAction quickAction = new QuickAction(this, 1);
		
		ActionItem newItem = new ActionItem(1, nuevo, getResources().getDrawable(R.drawable.ic_action_new_event));
		ActionItem paste = new ActionItem(2, pegar, getResources().getDrawable(R.drawable.ic_action_paste));
		

		quickAction.addActionItem(newItem);
		
		// The paste item is added only when something was cut or copied, so it is always at
		// position 1 when present.
		if (cortarCopiar > 0) {
			quickAction.addActionItem(paste);
		}
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (pos == 0) { 
					mostrarBarraDatos(1, 0, horaNuevoEvento, iDia);
					quickAction.dismiss();
				} else if (pos == 1) { 
					pega(horaNuevoEvento, iDia);
					quickAction.dismiss();
				}
			}
		});
		quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {       
			
			public void onDismiss() {
				// Removes the placeholder when the popup closes; any exception, for instance when
				// the view has no parent, is ignored.
				try{
				ViewGroup padre = (ViewGroup) nuevoEvento.getParent();
				padre.removeView(nuevoEvento);
				}catch (Exception e){
					
				}
				
			}
		});
		quickAction.show(v);

	}

	/**
	 * Hides the bar cell and the column of each day whose database day, given by traducirDiaInv,
	 * is 5 or 6 (Saturday or Sunday), and shows the rest.
	 */
	void ocultarFinde() {
		totalDias = 5;
		for (int i = 0; i < 7; i++) {
			View casillaDia = barraDias.getChildAt(i + 1);
			View vistaDia = listaEventos.getChildAt(i);
			if (traducirDiaInv(i) == 5 || traducirDiaInv(i) == 6) {
				casillaDia.setVisibility(View.GONE);
				vistaDia.setVisibility(View.GONE);
			} else {
				casillaDia.setVisibility(View.VISIBLE);
				vistaDia.setVisibility(View.VISIBLE);
			}
		}
	}
	void mostrarFinde(){
		totalDias = 7;
		for (int i = 0; i < 7; i++) {
			View casillaDia = barraDias.getChildAt(i + 1);
			View vistaDia = listaEventos.getChildAt(i);
			casillaDia.setVisibility(View.VISIBLE);
			vistaDia.setVisibility(View.VISIBLE);
		}		
	}

	/**
	 * Compares the stored preferences with the cached values, caches the new ones, and rebuilds
	 * only the parts whose preference changed. The columns are always redrawn at the end.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		loadAds();
		Pixelator p = new Pixelator();
		int inicioChanged = Integer.parseInt(pref.getString("dias_inicio", "0"));
		int horaChanged = p.getHour(pref.getString("hora_inicio", "0"));
		Boolean ocultarChanged=pref.getBoolean("ocultar_findes", false); 
		Boolean boolHora = (inicioDia != horaChanged);
		Boolean boolDia = (inicioSemana != inicioChanged);
		Boolean boolOculta = (ocultarFindes != ocultarChanged);
		inicioDia = horaChanged;
		inicioSemana = inicioChanged;
		ocultarFindes = ocultarChanged;

		Pixelator ayuda = new Pixelator();
		inicioDia = ayuda.getHour(pref.getString("hora_inicio", "0"));

		datosPantalla();
		desfase = (int) -ayuda.HourToPixels(inicioDia, pixels * 2);
		iniciaArrays();
		int diaActual = traducirDia(dayOfWeek());
		String horaActual = horaActual();
		if (!p.mayorQue(horaActual, inicioDia + ":00"))
			diaActual = (diaActual + 6) % 7;

		// Highlights only today's cell and resets the rest to white, because the day may have
		// changed since onCreate coloured it.
		for (int i = 1; i < 8; i++) {
			TextView diaCasilla = ((TextView) barraDias.getChildAt(i));
			if (i == diaActual + 1) {
				diaCasilla.setTextColor(0xFF70FFFF);
			} else {
				diaCasilla.setTextColor(0xFFFFFFFF);
			}
		}
		// The hour labels are rebuilt only when the start hour changed.
		if (boolHora) {
			marcarHoras(inicioDia, inicioDia + 24, pixels);
			desfase = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, 10, getResources()
							.getDisplayMetrics()) / 2;
			desfase += 4;

			desfase -= p.HourToPixels(inicioDia, pixels * 2);
		}
		if (boolDia) {

			// Day names are relabelled when the first day of the week changed; the tags stay 0 to
			// 6.
			for (int i = 1; i < 8; i++) {
				TextView casillaDia = (TextView) barraDias.getChildAt(i);
				casillaDia.setText(nameOfDay(i - 1));
				

			}
		}
		if (boolOculta){
			if(ocultarFindes)
				ocultarFinde();
			else
				mostrarFinde();
		}
		for (int i = 0; i < 7; i++) {
			/*
			 * Obtenemos la Vista del dia
			 */
			RelativeLayout vista = (RelativeLayout) listaEventos.getChildAt(i);
			if (vista != null) {
				actualizarDatos(i, vista);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		Pixelator ayuda = new Pixelator();
		// The old ad view is removed and destroyed, and a new SMART_BANNER view is added and
		// loaded so that it is sized for the new screen width.
		viewPubli.removeView(mAdView);
		mAdView.destroy();
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		viewPubli.addView(mAdView);
		// Start loading the ad.
		AdRequest request = new AdRequest.Builder().build();
		mAdView.loadAd(request);
		iniciaArrays();
		inicioDia = ayuda.getHour(pref.getString("hora_inicio", "0"));
		datosPantalla();
		desfase = (int) -ayuda.HourToPixels(inicioDia, pixels * 2);
		marcarHoras(inicioDia, inicioDia + 24, pixels);
		for (int i = 0; i < 7; i++) {
			/*
			 * Obtenemos la Vista del dia
			 */
			RelativeLayout vista = (RelativeLayout) listaEventos.getChildAt(i);
			if (vista != null) {
				actualizarDatos(i, vista);

			}
		}
	}

	/**
	 * Sets width and height, the row size pixels, and the margins, then sizes the events container
	 * to match. The larger side of the screen is divided by 18 and then scaled by isTabletDevice.
	 * Example: a 1080x1920 phone with a 5-inch diagonal gives 1920 / 18 = 106, and 106 * 0.9 = 95
	 * after the compound assignment casts to int.
	 */
	void datosPantalla() {
		WindowManager w = getWindowManager();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			w.getDefaultDisplay().getSize(size);
			width = size.x;
			height = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			width = d.getWidth();
			height = d.getHeight();
		}
		dataSource.openR();
		dataSource.close();
		if (height > width) {
			pixels = (height) / 18;
		} else {
			pixels = (width) / 18;
		}
		pixels *= isTabletDevice(this);
		margenlat = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 10, getResources()
						.getDisplayMetrics())*3/2;
		// Gap between events, for example 1080 / 200 = 5 px.
		margenelementos = width / 200;
		margenderecho = 5;
		Pixelator p = new Pixelator();
		// The container is sized to 24.5 hours so that the last half-hour row fits.
		int alturaMax = (int) p.HourToPixels("24:30", pixels * 2);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, alturaMax);
		linearParams.setMargins(margenlat, 0, margenderecho, 0);
		listaEventos.setLayoutParams(linearParams);
	}

	public void iniciaArrays() {
		int inicioSemana = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
						"dias_inicio", "0"));
		dataSource.openR();
		// Sets the starting point of getId.
		_lastId = (int) dataSource.lastId();
		arrayLista = new ArrayList<ArrayList<Elemento>>();
		arrayMod = new ArrayList<ArrayList<Elemento>>();
		// With a Sunday start, database day 6 (Sunday) goes first, followed by days 0 to 5, so the
		// list index equals the column index.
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
	 * Rebuilds the hour labels and row lines from horaI to horaF inclusive in half-hour steps,
	 * which gives 49 rows for a 24-hour span.
	 */
	public void marcarHoras(double horaI, double horaF, int pixels) {
		numHoras.removeAllViews();
		listaHoras.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		for (double i = horaI; i <= horaF; i += 0.5) {
			int formatoHora = Integer.parseInt(PreferenceManager
					.getDefaultSharedPreferences(this).getString(
							"formato_hora", "0"));
			View rayado = layoutInflater.inflate(R.layout.horas, listaHoras,
					false);
			rayado.setTag("linea" + i);
			TextView txtHora = new TextView(this);
			txtHora.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			FrameLayout lineaHoras = (FrameLayout) rayado
					.findViewById(R.id.lineaHoras);
			// Labels wrap into 0 to 23.5, so with a start hour of 7 the row for 25 shows 01.
			double hora = i;
			while (hora < 0)
				hora += 24;
			while (hora > 23.5)
				hora -= 24;
			// Half-hour rows keep their label, made invisible, so that they still take up height.
			if ((int) i != i) {
				txtHora.setVisibility(View.INVISIBLE);
			}
			// A "formato_hora" of 0 follows the system setting, 1 forces 12-hour labels, and any
			// other value forces 24-hour labels. In 12-hour form 0 reads "12 am" and 13 reads "01
			// pm".
			if ((DateFormat.is24HourFormat(this) || formatoHora != 0)
					&& formatoHora != 1) {
				txtHora.setText("" + String.format("%02d", (int) hora));
			} else {
				if (hora == 0) {
					txtHora.setText(String.format("%02d", 12) + " am");
				} else if (hora < 12) {
					txtHora.setText(String.format("%02d", (int) hora) + " am");
				} else if (hora == 12)

					txtHora.setText(String.format("%02d", 12) + " pm");

				else
					txtHora.setText("" + String.format("%02d", (int) hora - 12)
							+ " pm");

			}

			if (i != horaF + 1) {
				rayado.setMinimumHeight(pixels);
				txtHora.setMinimumHeight(pixels);
			}
			// The first label is shorter by desfaseinicial, which moves every following label up
			// by that amount.
			if (i == horaI) {
				txtHora.setMinimumHeight(pixels - desfaseinicial);
			}
			// The midnight line is tinted differently from the other hour lines.
			if (hora == 0)
				lineaHoras.setBackgroundColor(0x40009900);
			else
				lineaHoras.setBackgroundColor(0x15000000);

			numHoras.addView(txtHora);
			listaHoras.addView(rayado);
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		this.getSupportMenuInflater().inflate(R.menu.week, menu);
		return true;
	}

	/* On selecting action bar icons */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		case R.id.btnNuevo:
			// Mode 0 fills the bar with the next full hour of today.
			mostrarBarraDatos(0, 0, "", 0);
			return true;
		case R.id.btnOptions:
			Intent intent1 = new Intent(this, OpcionesActivity.class);
			startActivity(intent1);
			return true;
		case R.id.btnBackup:
			Intent intent2 = new Intent(this, BackupActivity.class);
			startActivity(intent2);
			return true;
		case R.id.btnMore:

			return true;
		// Opens the day view and closes this one.
		case R.id.btnDia:
			Intent intent = new Intent();
			intent.setClass(SemanaActivity.this, MainActivity2.class);
			startActivity(intent);
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Scale factor for the row size, taken from the screen diagonal in inches. Example: 1080x1920
	 * at 440 dpi is 2.45 by 4.36 inches, a diagonal of about 5.0, which gives 0.9. Larger screens
	 * get smaller rows, and screens under 3 inches get 1.1.
	 */
	public static double isTabletDevice(Context activityContext) {
		DisplayMetrics metrics = new DisplayMetrics();
		Activity activity = (Activity) activityContext;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		float widthDpi = metrics.xdpi;
		float heightDpi = metrics.ydpi;
		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;
		double diagonalInches = Math.sqrt((widthInches * widthInches)
				+ (heightInches * heightInches));
		if (diagonalInches >= 9.5) {
			return 0.6;
		} else if (diagonalInches >= 6.5) {
			return 0.8;
		} else if (diagonalInches >= 4.9) {
			return 0.9;
		} else if (diagonalInches < 3) {
			return 1.1;
		}else {
			return 1;
		}

	}

	/**
	 * "HH" gives hours 0 to 23, so midnight reads "00:00" and is earlier than the first hour.
	 */
	public static String horaActual() {
		Date ahora = new Date();
		SimpleDateFormat formateador = new SimpleDateFormat("HH:mm");
		return formateador.format(ahora);
	}

	/**
	 * Draws column dia. It shows that column's events starting at or after the start hour, plus
	 * the next column's events starting before it, which are drawn as though they began 24 hours
	 * later. Example with a 07:00 start: Monday's column shows Monday at 09:00 and Tuesday at
	 * 05:00, the latter placed at 29:00 near the bottom. Column 6 wraps to column 0.
	 */
	public void actualizarDatos(int dia, RelativeLayout view) {
		Pixelator calculaPix = new Pixelator();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		int horaInicio = calculaPix.getHour(pref.getString("hora_inicio", "0"));
		ArrayList<Elemento> arraydir = new ArrayList<Elemento>();
		ArrayList<Elemento> arraydir2 = new ArrayList<Elemento>();
		for (int i = 0; i < arrayMod.get(dia).size(); i++) {
			if (!calculaPix.mayorQue(horaInicio + ":00", arrayMod.get(dia).get(i).getInicio())) {
				arraydir.add(arrayMod.get(dia).get(i));
			}
		}
		int diasig;
		if (dia == 6)
			diasig = 0;
		else
			diasig = dia + 1;
		for (int i = 0; i < arrayMod.get(diasig).size(); i++) {
			if (calculaPix.mayorQue(horaInicio + ":00", arrayMod.get(diasig).get(i).getInicio())) {
				arraydir2.add(arrayMod.get(diasig).get(i));
			}
		}
		// Arbol receives both lists before they are merged; addAll appends arraydir2 after
		// arraydir in the same order, so index i names the same event for Arbol and for the merged
		// list.
		Arbol arbol = new Arbol(arraydir, arraydir2);
		arraydir.addAll(arraydir2);
		RelativeLayout listaEventos = (RelativeLayout) view
				.findViewById(R.id.listaEventos);
		// The old event views are cleared before redrawing, which also removes any leftover
		// placeholder.
		view.removeAllViews();
		// Even-numbered columns get a light shade so that adjacent days can be told apart.
		if ((dia / 2) * 2 == dia) {
			view.setBackgroundColor(0x10000000);
		}
		LayoutInflater layoutInflater = getLayoutInflater();
		if (arraydir.size() > 0) {

			// Because desfase holds minus the start hour's offset, subtracting limiteSuperior
			// moves each event up by that offset.
			limiteSuperior = (int) (calculaPix.HourToPixels(calculaPix.getHour("00:00"),
					pixels * 2) - desfase);

			for (int i = 0; i < arraydir.size(); i++) {
				Elemento e = arraydir.get(i);
				View v = layoutInflater.inflate(
						R.layout.muestra_eventov2, listaEventos, false);
				v.setTag(e.getId());
				String horaIO = e.getInicio();
				if (arraydir2.contains(e)) {
					horaIO = calculaPix.sumaHoras(horaIO, "24:00");
				}

				String horaFO = e.getFinal();
				double pixelY = calculaPix.HourToPixels(horaIO, pixels * 2);
				double anchoY;
				// getFinal holds a duration, used here as the view's height, with at least 15
				// minutes so that very short events stay visible.
				if (calculaPix.mayorQue(horaFO, "00:15"))
					anchoY = calculaPix.HourToPixels(horaFO, pixels * 2);
				else
					anchoY = calculaPix.HourToPixels("00:15", pixels * 2);

				// The column width is split into arbol.tamano(i) equal lanes. posicion(i) picks
				// the lane and ancho(i) how many lanes the event spans. Example: width 1080, 7
				// days and 2 lanes give about 77 px per lane, so lane 1 starts at 77 and a
				// one-lane event is 77 - 5 = 72 wide.
				double anchoX = width / arbol.tamano(i) / totalDias;

				double margenX = anchoX * arbol.posicion(i);
				anchoX = anchoX * arbol.ancho(i) - margenelementos;

				rellenarVista(v, e, true);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						(int) anchoX, (int) anchoY);

				// Half the gap goes on the left, so the gap sits evenly between neighbouring
				// events.
				layoutParams.leftMargin = (int) margenX + margenelementos / 2;

				layoutParams.topMargin = (int) (pixelY - limiteSuperior);
				v.setLayoutParams(layoutParams);

				v.setOnLongClickListener(longclick);

				view.addView(v);
			}
		}
	}

	/**
	 * Fills an event view from element a. b is true for views in the grid and false for the
	 * preview in the data bar. The end time shown is the start plus the duration, normalized. The
	 * view id becomes the element id, which select and findViewById depend on.
	 */
	void rellenarVista(View v, Elemento a, boolean b) {
		Pixelator calculaPix = new Pixelator();
		v.setId((int) a.getId());
		String horaFinal = calculaPix.sumaHoras(a.getInicio(), a.getFinal());
		horaFinal = calculaPix.Normalizar(horaFinal);

		TextView idAsunto = (TextView) v.findViewById(R.id.idAsunto);
		// The preview always shows the "no subject" text; a grid event with an empty subject keeps
		// the layout's own text.
		if (a.getAsunto().length() != 0 || b == false) {
			if (b == false)
				idAsunto.setText("" + getResources().getString(R.string.no_asunto));
			else {
				idAsunto.setTextSize(14);
				idAsunto.setText("" + a.getAsunto());
			}
		}
		TextView idInicial = (TextView) v.findViewById(R.id.idInicial);
		idInicial.setText("" + fechaFormato.obtenerHora(obtenerCal(a.getInicio())));
		TextView idFinal = (TextView) v.findViewById(R.id.idFinal);
		idFinal.setText("" + fechaFormato.obtenerHora(obtenerCal(horaFinal)));
		idInicial.setTextSize(11);
		idFinal.setTextSize(11);

		// An empty colour falls back to the default "#FF7ac19b" background.
		if (a.getColor().length() == 0) {
			
			customDrawable sad = new customDrawable();
			v.setBackgroundDrawable(sad.customStateDrawable("#FF7ac19b"));

		}
		else {
			customDrawable sad = new customDrawable();
			v.setBackgroundDrawable(sad.customStateDrawable(a.getColor()));
		}
	}

	/**
	 * Converts Calendar's Sunday=1 to Saturday=7 into the app's day numbering of Monday=0 to
	 * Sunday=6, so Monday 2 becomes 0 and Sunday 1 becomes -1, which becomes 6.
	 */
	int dayOfWeek() {
		int indice = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		indice -= 2;
		if (indice == -1)
			indice = 6;
		return indice;
	}

	/**
	 * Abbreviated day name for column num. With a Monday start, column 0 maps to Calendar day 2
	 * (Monday); with a Sunday start, it maps to day 1 (Sunday).
	 */
	String nameOfDay(int num) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
						"dias_inicio", "0"));
		num++;
		int tempnum;
		if (first == 6)
			tempnum = num;
		else
			tempnum = num + 1;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, tempnum);

		return (String) DateFormat.format("EE", cal.getTime());
	}

	/**
	 * Converts a database day to its column. With a Sunday start, Sunday (6) moves to column 0 and
	 * every other day shifts right by one; with a Monday start it returns the value unchanged.
	 */
	int traducirDia(int num) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
						"dias_inicio", "0"));
		if (first != 0) {
			if (num == 6)
				num = 0;
			else
				num += 1;
		}
		return num;

	}

	/**
	 * Inverse of traducirDia: converts a column to a database day, so with a Sunday start column 0
	 * gives 6 and column 3 gives 2.
	 */
	int traducirDiaInv(int num) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
						"dias_inicio", "0"));
		if (first != 0) {
			if (num == 0)
				num = 6;
			else
				num -= 1;
		}
		return num;

	}

	int circular(int num) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
						"dias_inicio", "0"));
		int tempNum;

		if (first == 0)
			tempNum = num + 1;
		else {
			tempNum = num;
			if (tempNum == -1)
				tempNum = 7;
		}
		return tempNum;
	}

	/**
	 * Next element id, counted up from the largest id loaded by iniciaArrays.
	 */
	public int getId() {
		_lastId++;
		return _lastId;
	}

	/**
	 * Each write opens the database for writing, closes it, and then redraws through
	 * guardarCambios.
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
	 * Holds the element so that pega moves it rather than duplicating it.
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
	 * Pastes pegar into column dia at hora. The column is converted to a database day, so with a
	 * Sunday start column 0 becomes 6. A time past 23:59, such as "27:00", moves to the next day
	 * and is normalized. A cut updates the original row, so the event moves; a copy inserts a new
	 * one. The duration and colour are kept.
	 */
	public void pega(String hora, int dia) {
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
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
		if (cortarCopiar == 1) {
			ActualizarElemento(nuevo, pegar.getId());
		}
		if (cortarCopiar == 2) {
			CrearElemento(nuevo);
		}
		// After a cut has been pasted, later pastes insert copies, because the original has
		// already moved.
		cortarCopiar = 2;
	}

	/**
	 * Reloads the lists from the database and redraws all seven columns, then refreshes
	 * home-screen widgets and alarms through Tools.
	 */
	void guardarCambios() {
		iniciaArrays();
		for (int i = 0; i < 7; i++) {
			/*
			 * Obtenemos la Vista del dia
			 */
			RelativeLayout vista = (RelativeLayout) listaEventos.getChildAt(i);
			if (vista != null) {
				vista.setTag(i);
				actualizarDatos(i, vista);
			}
		}
		actualizarWidgets();
		this.scheduleAlarm();

	}

	public void actualizarWidgets() {
		Tools t = new Tools();
		t.actualizarWidgets(this);
	}

	public void scheduleAlarm()
  {
		Tools t = new Tools();
		t.scheduleAlarm(this);
  }

	/**
	 * Binds the data bar's fields once. The color field recolours the preview, the seek bar picks
	 * the column, and the time fields open a NuevoRelojNum dialog.
	 */
	void inicializaBarraDatos() {

		muestraEjemplo = barraDatos.findViewById(R.id.muestraEjemplo);
		View botonColor = muestraEjemplo.findViewById(R.id.botonColor);
		txtColor = (EditText) barraDatos.findViewById(R.id.txtColor);
		txtColor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores the default colour. Text longer than 7 characters, such as a
				// 9-character "#AARRGGBB", is applied. Lengths from 1 to 7 leave the preview
				// unchanged.
				if (s.length() == 0) {
					customDrawable sad = new customDrawable();
					muestraEjemplo.setBackgroundDrawable(sad.customStateDrawable("#FF7ac19b"));
				}
				if (s.length() > 7) {
					customDrawable sad = new customDrawable();
					muestraEjemplo.setBackgroundDrawable(sad.customStateDrawable(s.toString()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		botonColor.setVisibility(View.VISIBLE);
		botonColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectorColor selector = new SelectorColor(SemanaActivity.this,
						txtColor);
				selector.show();

			}
		});

		idAsunto = (EditText) barraDatos.findViewById(R.id.idAsunto);
		idAsunto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		idHora = (EditText) barraDatos.findViewById(R.id.idHora);
		idDuracion = (EditText) barraDatos.findViewById(R.id.idDuracion);
		final TextView txtDia = (TextView) barraDatos.findViewById(R.id.txtDia);
		int first = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getString(
						"dias_inicio", "0"));
		Calendar cal = Calendar.getInstance();
		// Labels seek position 0 with the first weekday: Calendar day 2 (Monday) or day 1
		// (Sunday).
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
						.getDefaultSharedPreferences(getBaseContext())
						.getString("dias_inicio", "0"));
				Calendar cal = Calendar.getInstance();
				// Progress 0 to 6 is a column index; with a Monday start, progress 6 gives
				// Calendar day 8, which Calendar handles as Sunday.
				if (first == 0)
					cal.set(Calendar.DAY_OF_WEEK, progress + 2);
				else
					cal.set(Calendar.DAY_OF_WEEK, progress + 1);
				txtDia.setText(DateFormat.format("EEEE", cal.getTime()));

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Consumes every touch on the bar, so touches do not reach the grid underneath it.
		barraDatos.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		idHora.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The second argument is 0 for the start-time field and 1 for the duration field
				// below.
				NuevoRelojNum reloj = new NuevoRelojNum(SemanaActivity.this, 0);
				reloj.show();
			}
		});
		idDuracion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NuevoRelojNum reloj = new NuevoRelojNum(SemanaActivity.this, 1);
				reloj.show();
			}
		});
		TextView botonOk = (TextView) barraDatos.findViewById(R.id.botonOk);
		botonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(idAsunto.getWindowToken(), 0);
				ocultarBarraDatos();
				// The seek position is a column and is converted to the database day before
				// saving.
				int newdia = traducirDiaInv(idSeek.getProgress());
				if (editionMode == 0 || editionMode == 1) {
					// horaSinFormato holds the raw start time set by setInicial, not the formatted
					// text shown in idHora.
					Elemento nuevo = new Elemento(idAsunto.getText()
							.toString(), newdia, horaSinFormato, idDuracion
							.getText().toString(), txtColor.getText()
							.toString(), getId());
					CrearElemento(nuevo);
				}
				if (editionMode == 2) {
					Elemento nuevo = new Elemento(idAsunto.getText()
							.toString(), newdia, horaSinFormato, idDuracion
							.getText().toString(), txtColor.getText()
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
			@Override
			public void onClick(View v) {
				ocultarBarraDatos();

			}
		});
	}

	/**
	 * Opens the data bar unless it is already shown, fills it for mode modo, and slides it down
	 * from above its own height over 600 ms.
	 */
	public void mostrarBarraDatos(int modo, long id, String hora, int dia) {
		if (!BarraDatosOn) {
			editionMode = modo;
			Calendar cal = Calendar.getInstance();
			barraDatos.bringToFront();
			barraDatos.setVisibility(View.VISIBLE);
			int num = cal.get(Calendar.DAY_OF_WEEK);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			int first = Integer.parseInt(pref
					.getString("dias_inicio", "0"));
			int diaTraducido;
			// Converts Calendar's day to the database day: (num + 5) % 7 maps Monday 2 to 0 and
			// Sunday 1 to 6.
			if (first == 0)
				diaTraducido = (num + 5) % 7;
			else
				diaTraducido = (num + 5) % 7;
			Pixelator calculaPix = new Pixelator();

			if (modo == 0) {
				int diaTemp = diaTraducido;
				int h = cal.get(Calendar.HOUR_OF_DAY);
				int m = cal.get(Calendar.MINUTE);
				// Rounds up to the next full hour: 14:20 becomes 15:00, and 23:30 becomes 00:00 on
				// the following day.
				if (m > 0)
					h++;
				if (h > 23) {
					h -= 24;
					diaTemp++;
				}
				
				String horatemp;
				if (h < 10)
					horatemp = "0"+h+":00";
				else 
					horatemp = h + ":00";
				idAsunto.setText("");
				
				
				setInicial(horatemp);
				idDuracion.setText("01:00");
				// Wraps the day into 0 to 6 after the rollover.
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
				// dia is a column here; with a Sunday start, adding 6 and taking % 7 turns column
				// 0 into Sunday (6).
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

				dataSource.openR();
				// Loads the selected event so the bar starts from its stored values.
				Elemento e = dataSource.buscarId(_lastSelected);
				dataSource.close();
				idAsunto.setText(e.getAsunto());
				idAsunto.setSelection(e.getAsunto().length());
				setInicial(e.getInicio());
				idDuracion.setText(e.getFinal());
				txtColor.setText(e.getColor());
				idSeek.setProgress(traducirDia(e.getDia()));
				rellenarVista(muestraEjemplo, e, false);
			}
			idHora.clearFocus();
			idDuracion.clearFocus();
			ValueAnimator animat = ObjectAnimator.ofFloat(barraDatos,
					"translationY", -barraDatos.getHeight(), 0);
			animat.setDuration(600);

			animat.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(
						com.nineoldandroids.animation.Animator animation) {
					// Before Honeycomb the animation library does not move the view's real layout
					// position, so layout params are set again at the end.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						barraDatos.clearAnimation();
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.topMargin = barraDatos.getTop();
						// Set the view to visible at its last position
						barraDatos.setLayoutParams(lp);
					}

				}

				@Override
				public void onAnimationCancel(
						com.nineoldandroids.animation.Animator animation) {

				}

				@Override
				public void onAnimationRepeat(
						com.nineoldandroids.animation.Animator animation) {

				}
			});
			animat.start();
			BarraDatosOn = true;
		}
	}

	void ocultarBarraDatos() {
		if (BarraDatosOn) {

			ValueAnimator animat = ObjectAnimator.ofFloat(barraDatos,
					"translationY", 0, -barraDatos.getHeight());
			animat.setDuration(600);

			animat.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(
						com.nineoldandroids.animation.Animator animation) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						barraDatos.clearAnimation();
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.topMargin = barraDatos.getTop();
						// Set the view to visible at its last position
						barraDatos.setLayoutParams(lp);
					}
					// Hides the bar only if it was not reopened while sliding up.
					if (!BarraDatosOn)
						barraDatos.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(
						com.nineoldandroids.animation.Animator animation) {

				}

				@Override
				public void onAnimationRepeat(
						com.nineoldandroids.animation.Animator animation) {

				}
			});
			animat.start();
			// The flag clears at once while the slide runs, so mostrarBarraDatos may be called
			// again before this animation ends; the bar then stays shown.
			BarraDatosOn = false;
		}
	}

	/**
	 * Clears the selection and closes the bar and the action mode. mMode.finish leads to
	 * onDestroyActionMode, which clears mMode before calling back in here, so the second call does
	 * not finish the mode again.
	 */
	public void unselect() {
		ocultarBarraDatos();
		View vista = findViewById(_lastSelected);
		if (vista != null) {
			vista.setSelected(false);
			_lastSelected = 0;
		}
		if (mMode != null) {
			mMode.finish(); // Action picked, so close the CAB
		}

	}

	/**
	 * Deselects any other event first, then marks this view selected, stores its id, and starts
	 * the action mode only if none is running.
	 */
	void select(View vista) {
		ocultarBarraDatos();
		View lastVista = findViewById(_lastSelected);
		if (lastVista != null) {
			if (vista.getId() != _lastSelected)
				unselect();
		}
		if (vista != null) {
			vista.setSelected(true);
			_lastSelected = vista.getId();
			if (mMode == null) {
				// Start the CAB using the ActionMode.Callback defined above
				mMode = startActionMode(mCallback);

			}
		}
	}

	@Override
	public void setInicial(String inicial) {
		horaSinFormato = inicial;
		idHora.setText("" + fechaFormato.obtenerHora(obtenerCal(inicial)));

	}

	@Override
	public int isAm() {
		int formatoHora = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(this).getString("formato_hora",
						"0"));
		if ((!DateFormat.is24HourFormat(this) && formatoHora == 0)
				|| formatoHora == 1)
			return 1;
		else
			return 0;
	}

	@Override
	public void setDuracion(String duracion) {
		idDuracion.setText("" + duracion);
	}

	/**
	 * Parses "H:mm" into a Calendar with every field cleared and a fixed date, so only the time
	 * matters to obtenerHora. Extra tokens are printed and ignored. A non-numeric part throws
	 * NumberFormatException, and a missing colon throws NoSuchElementException.
	 */
	Calendar obtenerCal(String hora) {
		Calendar prueba=Calendar.getInstance();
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
	/**
	 * With the "ads_on" preference off, the ad container is hidden; otherwise an ad is requested.
	 * Any exception is ignored.
	 */
	private void loadAds(){
		adsActivated = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()).getBoolean("ads_on", true);
		try{
					if (!adsActivated) {
						viewPubli.setVisibility(View.GONE);
					} else {
						viewPubli.setVisibility(View.VISIBLE);
		
						AdRequest adRequestInter = new AdRequest.Builder().addTestDevice("B58A527F69E31F05A94E782877C58346")
								.build();
		
						mAdView.loadAd(adRequestInter);
					}
				}catch (Exception e){
						
				}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the action mode first instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mMode != null) {
			mMode.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	View.OnLongClickListener longclick;
	View.OnClickListener click;
	View.OnClickListener goToMain;
	ActionMode.Callback mCallback;
	/**
	 * null whenever no action mode is running; select tests it so that only one mode is started.
	 */
	ActionMode mMode;
}
