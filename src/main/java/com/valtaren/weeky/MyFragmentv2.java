/*
 * Shows one day's hour grid inside a scroll view and lets a long press on the grid start a new or
 * pasted event at the pressed hour. onCreateView maps the pager position to a day index, asks the
 * hosting activity (used as mainListener) for that day's data, the pixel scale and the hour
 * labels, and computes the offset that lines up pixel positions with hours. The touch listener
 * stores the finger's Y in the field y, which the long-click listener turns into a whole hour
 * before moving the "ayuda" marker there and, shortly after, opening a QuickAction popup whose
 * choices go back to the activity. Every scroll change is reported to the activity with the day
 * index.
 */
package com.valtaren.weeky;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class MyFragmentv2 extends SherlockFragment implements ScrollViewListener {

	private LinearLayout numHoras;
	private LinearLayout listaHoras;
	private RelativeLayout listaEventos;
	ObservableScrollView scroll = null;
	View ayuda;
	View parent;
	View view;
	/**
	 * Day index from 0 to 6 once onCreateView has wrapped the pager position; passed to the
	 * activity calls for this page.
	 */
	int num;
	/**
	 * Zero-padded "HH:00" hour of the slot last chosen by long press; read later by the popup's
	 * New and Paste actions.
	 */
	String horaNuevoEvento;
	double limiteSuperior;
	private ArrayList<Elemento> arrayMod;
	mainListener mainComunication;
	int inicioDia;
	Button btnEditar;
	View.OnClickListener shortclick;
	View.OnLongClickListener longclick;
	View.OnTouchListener touch;
	/**
	 * Y of the latest touch on listaHoras, written by the touch listener and read by the
	 * long-click listener, which depends on the touch event arriving first.
	 */
	int y;
	Vibrator mVibrator;
	View _lastSelected;
	int debug = 1;
	Pixelator calculos = new Pixelator();
	int width = 0;
	int height = 0;
	int _xDelta;
	int _yDelta;
	/**
	 * Negated pixel position of half an hour before the start hour: added to an hour's pixel
	 * position to get the marker's top margin, and subtracted from a touch Y before converting it
	 * back to an hour.
	 */
	int desfase = 0;
	int desfaseinicial = 0;
	boolean _movimiento;
	boolean cancelada;
	long iTime = 0;
	int cortaCopia = 0;
	Elemento eCortaCopia = null;
	ValueAnimator anim;

	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// The activity is cast again on each call and must implement mainListener, or the cast
		// throws ClassCastException; it receives this day's index and the new vertical scroll.
		mainComunication = (mainListener) getSherlockActivity();
		mainComunication.updateScroll(num, y);
	}

	int pixels;
	View nuevoEvento;
	QuickAction quickAction;
	EasyTracker easyTracker;

	public SherlockFragmentActivity getSherlockActivity() {
		return (super.getSherlockActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		easyTracker = EasyTracker.getInstance(getSherlockActivity());
		// Sends a "fragments"/"loaded" analytics event each time the view is created.
		easyTracker.send(MapBuilder.createEvent("fragments", "loaded", "", null).build());
		Pixelator calculaPix = new Pixelator();
		mainComunication = (mainListener) getSherlockActivity();
		view = inflater
				.inflate(R.layout.fragment_pagev2, container, false);
		numHoras = (LinearLayout) view.findViewById(R.id.numHoras);
		listaHoras = (LinearLayout) view.findViewById(R.id.listaHoras);
		listaEventos = (RelativeLayout) view.findViewById(R.id.listaEventos);
		scroll = (ObservableScrollView) view.findViewById(R.id.scroll);
		scroll.setScrollViewListener(this);
		parent = view;
		Bundle args = getArguments();
		num = args.getInt("posicion");
		// The tag is built from the raw pager position, so it is one more than num after the shift
		// below.
		view.setTag("dia" + num); // *** Importante ***
		// Shift and wrap to a day index: position 0 becomes 6, position 8 becomes 0, position 3
		// becomes 2.
		num--;
		if (num == -1) {
			num = 6;
		}
		if (num == 7) {
			num = 0;
		}
		arrayMod = mainComunication.obtenerMod(num);
		pixels = mainComunication.getPixels();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getSherlockActivity());
		// Start hour comes from the "hora_inicio" preference, "0" when unset.
		inicioDia = calculaPix.getHour(pref.getString("hora_inicio", "0"));
		// Labels span from half an hour before the start hour to half an hour after the same hour
		// the next day, 25 hours in all.
		mainComunication.marcarHoras(numHoras, listaHoras, inicioDia - 0.5,
				inicioDia + 24.5, pixels);
		// Half of 12sp in pixels plus 4; with a scaled density of 2 that is 24 / 2 + 4 = 16, and
		// integer division drops an odd pixel.
		desfaseinicial = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources()
						.getDisplayMetrics()) / 2 + 4;
		desfase = (int) -calculaPix.HourToPixels(inicioDia - 0.5, pixels * 2);
		mainComunication.actualizarDatos(num, view);
		listaHoras.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Pixelator calculaPix = new Pixelator();
				nuevoEvento = listaEventos.findViewWithTag("ayuda");
				// Only presses between the 00:30 and 24:30 positions count; any other long press
				// is consumed with no effect.
				if (y > calculaPix.HourToPixels("00:30", pixels * 2)
						&& y < calculaPix.HourToPixels("24:30", pixels * 2)) {
					// Start hour and offsets are read again on every press, so a changed
					// preference applies without rebuilding the view.
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(getSherlockActivity());
					inicioDia = calculaPix.getHour(pref.getString("hora_inicio",
							"0"));
					desfaseinicial = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_SP, 12, getResources()
									.getDisplayMetrics()) / 2 + 4;
					desfase = (int) -calculaPix.HourToPixels(
							inicioDia - 0.5, pixels * 2);
					nuevoEvento.setVisibility(View.GONE);
					// The touch is turned back into an hour text and getHour keeps only the whole
					// hour, so the marker snaps to the top of the pressed hour.
					String hora = calculaPix.PixelsToHours(
							y - desfase, pixels * 2);
					int horaInicio = calculaPix.getHour(hora);
					int top = (int) calculaPix.HourToPixels(horaInicio, pixels * 2);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nuevoEvento
							.getLayoutParams();
					layoutParams.leftMargin = mainComunication
							.getMargen();
					// Top margin is the offset plus the hour's position, the same mapping the
					// conversion above reversed.
					layoutParams.topMargin = desfase + top;
					nuevoEvento.setLayoutParams(layoutParams);
					nuevoEvento.bringToFront();
					// Pads to two digits: 9 gives "09:00", 14 gives "14:00".
					if (horaInicio < 10) {
						horaNuevoEvento = "0" + horaInicio
								+ ":00";
					} else {
						horaNuevoEvento = horaInicio
								+ ":00";
					}
					nuevoEvento.setClickable(true);
					nuevoEvento.setBackgroundResource(R.drawable.eventos_selected);
					nuevoEvento.setVisibility(View.VISIBLE);
					// The popup is opened from a Runnable posted 10 ms later on the main thread,
					// not inside the long-click callback itself.
					final Handler handler = new Handler();
					final Runnable r = new Runnable() {
						public void run() {
							balloonHelper(nuevoEvento);
							easyTracker.send(MapBuilder.createEvent("event", "event helper", "", null).build());
						}
					};
					handler.postDelayed(r, 10);
				}
				// Returns true, consuming the long press even when it fell outside the allowed
				// range.
				return true;
			}
		});
		listaHoras.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Records Y in listaHoras coordinates and asks the activity to clear its
				// selection; returning false leaves the events to the view's own handling, which
				// is what raises the long click.
				y = (int) event.getY();
				mainComunication.unselect();
				return false;
			}
		});
		return view;
	}

	/**
	 * Builds a QuickAction anchored at v with New, plus Paste only when the activity's
	 * getCortaCopia returns more than 0.
	 */
	public void balloonHelper(View v) {
		cortaCopia = mainComunication.getCortaCopia();
		String nuevo = getResources().getString(R.string.nuevo);
		String pegar = getResources().getString(R.string.pegar);
		final QuickAction quickAction	= new QuickAction(getSherlockActivity(), 1);
		ActionItem newItem 	= new ActionItem(1, nuevo, getResources().getDrawable(R.drawable.ic_action_new_event));
		ActionItem paste 	= new ActionItem(2, pegar, getResources().getDrawable(R.drawable.ic_action_paste));

		quickAction.addActionItem(newItem);
		if (cortaCopia > 0) {
			quickAction.addActionItem(paste);
		}
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Positions follow insertion order: 0 is New and 1 is Paste, which exists only
				// when it was added; both use horaNuevoEvento.
				if (pos == 0) {
					mainComunication.mostrarBarraDatos(1, 0, horaNuevoEvento);
					quickAction.dismiss();
				} else if (pos == 1) {
					mainComunication.pega(horaNuevoEvento);
					quickAction.dismiss();
				}
			}
		});
		quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Hides the marker however the popup closes, including after either action.
				nuevoEvento.setVisibility(View.GONE);
			}
		});
		quickAction.show(v);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After the state is saved the fragment is marked visible to the user again.
		setUserVisibleHint(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
