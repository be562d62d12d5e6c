/*
 * Shows a week of events as day columns laid over half-hour rows, and lets the user select, create
 * and paste events. onCreateView reads the preferences (first day of the week, day start and end
 * hours, weekend hiding), sizes the grid in datosPantalla, loads each day's list from DataSource
 * through iniciaArrays, draws the hour rows with marcarHoras and then fills each column with
 * actualizarDatos. Each write through CrearElemento, EliminarElemento or ActualizarElemento opens
 * the store, writes, closes it and then reloads and redraws every column in guardarCambios. The
 * field pixels, the minimum height of one half-hour row, is shared by every method that turns
 * times into positions, so datosPantalla must run before any drawing.
 */
package com.valtaren.weeky;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.valtaren.weeky.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class FragmentWeek extends Fragment {

	ViewGroup rootView;
	@SuppressWarnings("rawtypes")
	ObservableScrollView scrollView = null;
	
	/**
	 * Per-column event lists filled by iniciaArrays; index 0 holds stored day 6 when the week
	 * starts on day 6, and stored day 0 otherwise.
	 */
	ArrayList<ArrayList<Elemento>> arrayLista;
	View muestraEjemplo;
	Pixelator calculos = new Pixelator();
	/**
	 * _lastId is seeded from the store and bumped by getId2; desfase is the negative pixel offset
	 * of the day start hour; desfaseinicial is taken off the first hour label's height.
	 */
	int _lastId, width = 0, height = 0, desfase = 0, desfaseinicial = 0;
	private LinearLayout listaEventos,listaHoras,numHoras;

	/**
	 * Opened and closed around each read or write rather than held open.
	 */
	DataSource dataSource;
	FechaFormato fechaFormato;
	
	mainListener ml;

	
	Elemento pegar;
	Vibrator vibrator;
	/**
	 * Checked by clicknormal: nonzero means an earlier selection is cleared before a new one.
	 */
	int _lastSelected;
	LinearLayout barraDias;
	LinearLayout barraDatos;
	EditText idAsunto,idDuracion,idHora,txtColor;
	SeekBar idSeek;
	AutoCompleteTextView autoText;	
	View.OnClickListener click,clicknormal;
	View.OnClickListener goToMain;
	ActionMode.Callback mCallback;
	ActionMode mMode;
	String horaSinFormato;
	int limiteSuperior;
	
	/**
	 * totalDias is the number of visible columns, 7 or 5, and divides each event's width; pixels
	 * is set in datosPantalla.
	 */
	int totalDias = 7, pixels;

	int inicioSemana,inicioDia,finalDia;
	
	/**
	 * Left and right margins of the event area, and the gap kept between side-by-side events.
	 */
	int margenlat, margenderecho, margenelementos;

	Boolean ocultarFindes;
	
	
    /**
     * With attachToRoot true, inflate returns container itself, so rootView and the visibility
     * calls in ocultar and mostrar act on the container, which stays hidden until mostrar runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {   
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_week, container, true);
		rootView.setVisibility(View.GONE);
        ml = (mainListener)getActivity();
		dataSource = new DataSource(getActivity());
		vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		fechaFormato = new FechaFormato(getActivity());
		numHoras = (LinearLayout) rootView.findViewById(R.id.numHoras);
		listaHoras = (LinearLayout) rootView.findViewById(R.id.listaHoras);
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll);
		listaEventos = (LinearLayout) rootView.findViewById(R.id.listaEventos);
		barraDias = (LinearLayout) rootView.findViewById(R.id.barraDias);
		Pixelator ayuda = new Pixelator();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
        // The preference is stored as a string; a non-numeric value makes parseInt throw.
        inicioSemana = Integer.parseInt(pref.getString("dias_inicio", "0"));
        inicioDia = ayuda.getHour(pref.getString("hora_inicio","00:00"));
        finalDia = ayuda.getHour(pref.getString("hora_final", "24:00"));
        ocultarFindes = pref.getBoolean("ocultar_findes",false);
        if(ocultarFindes) {
        	totalDias = 5;
        	ocultarFinde();
        }
        // dayOfWeek counts from Monday as 0; traducirDia turns that into a column index, so Sunday
        // (6) becomes column 0 when the first day is nonzero.
        int diaActual = traducirDia(dayOfWeek()); 
        String horaActual = horaActual();
        // Before the day start hour the current moment still belongs to the previous column, so
        // the highlighted day steps back one; from the first column it wraps to the last.
        if(!ayuda.mayorQue(horaActual,inicioDia+":00")) diaActual=(diaActual+6)%7;
		((TextView)barraDias.getChildAt(diaActual+1)).setTextColor(0xFF70FFFF);
		
		click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	ml.unselect();
            }
        };
		
		// An unselected event view gets a 50 ms vibration and is passed to ml.select, after
		// ml.unselect when _lastSelected is nonzero; tapping a selected view calls ml.unselect.
		clicknormal = new View.OnClickListener() {
		
            @Override
            public void onClick(View v) {
            	if(v.isSelected() == false) {
            		if(_lastSelected != 0) ml.unselect();
            		vibrator.vibrate(50);
                	ml.select(v);
            	}
            	else ml.unselect();
            }
        };
		
		// Tags each header cell with its column index 0..6 so it matches the column tags set
		// below.
		for(int i=1;i<8;i++) {
			TextView casillaDia = (TextView)barraDias.getChildAt(i);
			casillaDia.setText(nameOfDay(i-1));
			casillaDia.setTag(i-1);
			casillaDia.setTypeface(MainActivity2.sofia);
		}
        
		iniciaArrays();

		// Half the pixel height of 12sp text plus 4: at 2 pixels per sp this is 12 + 4 = 16.
		desfaseinicial = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()) / 2;
		desfaseinicial += 4;
		datosPantalla();
		dataSource.openR();
		
		// pixels*2 is passed as the height of one hour, since each half-hour row is at least
		// pixels high.
		desfase = (int) -(ayuda.HourToPixels(inicioDia, pixels*2));
		marcarHoras(inicioDia,inicioDia+24,pixels);
		dataSource.close();
		
		// All seven columns are wired even when weekends are hidden; the null check covers a
		// layout with fewer children.
		for(int i=0;i<7;i++) {
			final RelativeLayout vista = (RelativeLayout)listaEventos.getChildAt(i);
			if(vista!=null) {
				vista.setTag(i);
				vista.setOnClickListener(click);
				// Long press on an empty slot shows a placeholder event and the new/paste menu
				vista.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
					public boolean onLongClick(View v) {
						// The column comes from the tag set above, the hour from the last touch y:
						// with pixels 40 an hour is 80 pixels, so y 500 gives hour 6 by integer
						// division.
						final int dayI = Integer.valueOf(v.getTag().toString());
						int horaI = y / (pixels*2);
						Pixelator calculaPix = new Pixelator();
						LayoutInflater layoutInflater = getActivity().getLayoutInflater();
						// A one-hour placeholder as wide as the screen less both margins and the
						// gap; kept in nuevoEvento so the popup's dismiss listener can remove it.
						nuevoEvento = layoutInflater.inflate(R.layout.evento_vacio, listaEventos, false);
						int horaDuracion = 1;
						int alto = (int) calculaPix.HourToPixels(horaDuracion, pixels*2);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width - margenlat - margenderecho - margenelementos, alto);
						layoutParams.topMargin = (int) calculaPix.HourToPixels(horaI, pixels*2);
						nuevoEvento.setLayoutParams(layoutParams);
						nuevoEvento.setTag("ayuda");
						nuevoEvento.setVisibility(View.VISIBLE);
						nuevoEvento.setFocusable(false);
						((ViewGroup) v).addView(nuevoEvento);
						// The popup is posted 10 ms later so that a layout pass can set the
						// placeholder's top before balloonHelper reads it.
						Handler handler = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {
								balloonHelper(nuevoEvento, dayI);
							}
						};
						handler.postDelayed(r, 10);
						return false;
					}
				});
				// Records the touch y for the long-click handler; returning false lets clicks and
				// long clicks still fire.
				vista.setOnTouchListener(new View.OnTouchListener() {          
	            @Override
	            	public boolean onTouch(View arg0, MotionEvent arg1) {
	        			y = (int) arg1.getY();
	                	return false;
	            	}
		 		 });
				
				actualizarDatos(i,vista);
			}
		}
        return rootView;
		}
	/**
	 * Placeholder added by the last long press, removed when its popup closes.
	 */
	View nuevoEvento;
	
    void ocultar() {
		rootView.setVisibility(View.GONE);
	}
	
	void mostrar() {
		rootView.setVisibility(View.VISIBLE);
	}

	/**
	 * Relabels the header for a changed first day, then reloads and redraws everything.
	 */
	void cambiaDias() {	
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
        inicioSemana = Integer.parseInt(pref.getString("dias_inicio", "0"));
		for(int i=1;i<8;i++) {
			TextView casillaDia = (TextView)barraDias.getChildAt(i);
			casillaDia.setText(nameOfDay(i-1));
			casillaDia.setTag(i-1);
		}
		actualizaTodo();
	}
	
	/**
	 * Hides each header cell and column whose stored day (through traducirDiaInv) is 5 or 6: with
	 * first day 0 those are columns 5 and 6, otherwise columns 6 and 0.
	 */
	void ocultarFinde() {
		totalDias = 5;
		for(int i=0;i<7;i++) {
			View casillaDia = barraDias.getChildAt(i+1);
			View vistaDia = listaEventos.getChildAt(i);
			if(traducirDiaInv(i) != 5 && traducirDiaInv(i) != 6) {
				casillaDia.setVisibility(View.VISIBLE);
				vistaDia.setVisibility(View.VISIBLE);
			}
			else {
				casillaDia.setVisibility(View.GONE);
				vistaDia.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows all seven columns again and restores the width divisor to 7.
	 */
	void mostrarFinde() {
		totalDias = 7;
		for(int i=0;i<7;i++) {
			View casillaDia = barraDias.getChildAt(i+1);
			View vistaDia = listaEventos.getChildAt(i);
			casillaDia.setVisibility(View.VISIBLE);
			vistaDia.setVisibility(View.VISIBLE);
		}
	}
	
	
	
    /**
     * Reloads both per-column lists with separate listaDia calls; arrayMod is the one drawn by
     * actualizarDatos. A first day of 6 loads day 6 first and then 0..5, while any other value
     * loads 0..6 in order.
     */
    public void iniciaArrays() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
		
	    int inicioSemana = Integer.parseInt(pref.getString("dias_inicio", "0"));
		dataSource.openR();
		_lastId = (int) dataSource.lastId();
		arrayLista = new ArrayList<ArrayList<Elemento>>();
		arrayMod =  new ArrayList<ArrayList<Elemento>>();
		if(inicioSemana == 6) {
			arrayLista.add(dataSource.listaDia(6));
			arrayMod.add(dataSource.listaDia(6));
			for(int i=0;i<6;i++) {
				arrayLista.add(dataSource.listaDia(i));
				arrayMod.add(dataSource.listaDia(i));
			}
		}
		else {
			for(int i=0;i<7;i++) {
				arrayLista.add(dataSource.listaDia(i));
				arrayMod.add(dataSource.listaDia(i));
			}
		}
		dataSource.close();	
    }
    
	
	/**
	 * Re-reads only the day start hour, recomputes desfase, redraws the hour rows and then every
	 * column; pixels must already be set.
	 */
	public void marcarHoras() {
		Pixelator ayuda = new Pixelator();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
		inicioDia = ayuda.getHour(pref.getString("hora_inicio","00:00"));
		
		desfase = (int) -(ayuda.HourToPixels(inicioDia, pixels*2));
		marcarHoras(inicioDia,inicioDia+24,pixels);
        actualizaTodo();
	}
	
	public void marcarHoras(double horaI, double horaF, int pixels) {
		marcarHoras(numHoras, listaHoras, horaI, horaF, pixels);
	}

	/**
	 * Puts the hour labels into numHoras and the grid rows into listaHoras: the week's own, or a
	 * day page's.
	 */
	public void marcarHoras(LinearLayout numHoras, LinearLayout listaHoras, double horaI, double horaF, int pixels) {
		numHoras.removeAllViews();
		listaHoras.removeAllViews();
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		// Half-hour steps with both ends included, so a 24-hour span gives 49 rows.
		for(double i=horaI;i<=horaF;i=i+0.5) {
			// 1 forces 12-hour labels, 0 follows the system setting, any other value gives 24-hour
			// labels.
			int formatoHora = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("formato_hora", "0"));
			View rayado = layoutInflater.inflate(R.layout.horas,listaHoras,false);
			rayado.setTag("linea" + i);
			TextView txtHora = new TextView(getActivity());
			txtHora.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			FrameLayout lineaHoras = (FrameLayout)rayado.findViewById(R.id.lineaHoras);
			double hora = i;
			while(hora < 0) hora = hora + 24;
			while(hora > 23.5) hora = hora - 24;
			// Half-hour rows keep their label slot but hide its text, so labels stay aligned with
			// the rows.
			if ((int)i != i) { 
           		txtHora.setVisibility(View.INVISIBLE);
         	}
			
			// 12-hour labels: 0 becomes 12 am, 12 becomes 12 pm and 13 becomes 01 pm.
			if((!DateFormat.is24HourFormat(getActivity()) && formatoHora==0) || formatoHora == 1) {
				if(hora == 0) {
					txtHora.setText(String.format("%02d", 12) + "\n" + "am");
				}
				else if(hora < 12) {
					txtHora.setText(String.format("%02d", (int) hora) + "\n" + "am");
				}
				else if(hora == 12) {
					txtHora.setText(String.format("%02d", 12) + "\n" + "pm");
				}
				else txtHora.setText(String.format("%02d", (int) (hora - 12)) + "\n" + "pm");
				
			}
			else {
				txtHora.setText("" + String.format("%02d", (int)hora));
			}
			txtHora.setTypeface(MainActivity2.lobsterBold);
			if(i!=horaF+1) {
				rayado.setMinimumHeight(pixels);
				txtHora.setMinimumHeight(pixels);
			}
			// Only the first label is shortened, by desfaseinicial.
			if(i==horaI) {
				txtHora.setMinimumHeight(pixels - desfaseinicial); 
			}
			// The midnight line gets its own color so the day change stands out.
			if(hora==0) lineaHoras.setBackgroundColor(0x40009900);
			else lineaHoras.setBackgroundColor(0x15000000);
			numHoras.addView(txtHora);
			listaHoras.addView(rayado);
		}
	}



	
	/**
	 * Returns a scale for the row height from the screen diagonal in inches, pixels over dpi on
	 * each axis: 9.5 and up gives 0.6, 6.5 up 0.8, 4.9 up 0.9, under 3.0 gives 1.1, else 1. For
	 * 1080x1920 at 480 dpi that is 2.25 by 4 inches, about 4.59, so 1. The context must be an
	 * Activity or the cast throws.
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
	    double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
	    if(diagonalInches >= 9.5){
	        return 0.6;
	    } else if(diagonalInches >= 6.5){
	        return 0.8;
	    } else if(diagonalInches >= 4.9){
	    	return 0.9;
	    } else if(diagonalInches < 3.0) {
	    	return 1.1;
	    } else return 1;
	}
	
	/**
	 * Current time as text, compared with the day start hour in onCreateView.
	 */
	public static String horaActual()
	{
		Date ahora = new Date();
		// HH runs 0..23, so the hour after midnight is not read as later than the first hour.
		SimpleDateFormat formateador=new SimpleDateFormat("HH:mm");
		return formateador.format(ahora);
	}

	
	/**
	 * Lists drawn by actualizarDatos, reloaded with arrayLista in iniciaArrays.
	 */
	ArrayList<ArrayList<Elemento>> arrayMod;
	ArrayList<ElementoMod> cambios = new ArrayList<ElementoMod>();
	/**
	 * Last touch y inside a column, read by the long-click handler.
	 */
	int y=0;
	boolean BarraDatosOn = false; 
	boolean firstDatos = true;
	int editionMode = 0; 
	int cortarCopiar = 0;	
	
	/**
	 * Recomputes sizes, reloads data and redraws all seven columns; unlike guardarCambios it does
	 * not refresh widgets or alarms.
	 */
	void actualizaTodo() {
		datosPantalla();
		iniciaArrays();
		for(int i=0;i<7;i++) {
			final RelativeLayout vista = (RelativeLayout)listaEventos.getChildAt(i);
			actualizarDatos(i,vista);
		
		}
	}
	
	/**
	 * Draws one column: events of day dia starting at or after the day start, plus events of the
	 * following day (6 wraps to 0) that start before it, drawn 24 hours later at the bottom. With
	 * a day start of 7, an event at 02:00 the next day is placed as 26:00.
	 */
	@SuppressWarnings("rawtypes")
	public void actualizarDatos(int dia, RelativeLayout view) {
		Pixelator calculaPix = new Pixelator();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
		int horaInicio = calculaPix.getHour(pref.getString("hora_inicio", "0"));
		ArrayList<Elemento> arraydir = new ArrayList<Elemento>();
		ArrayList<Elemento> arraydir2 = new ArrayList<Elemento>();
		for(int i=0;i<arrayMod.get(dia).size();i++) {
			if(!calculaPix.mayorQue(horaInicio +":00", arrayMod.get(dia).get(i).getInicio())) {
				arraydir.add(arrayMod.get(dia).get(i));
			}
		}
		int diasig;
		if(dia == 6) diasig = 0; else diasig = dia+1;	
		for(int i=0;i<arrayMod.get(diasig).size();i++) {
			if(calculaPix.mayorQue(horaInicio + ":00", arrayMod.get(diasig).get(i).getInicio())) {
				arraydir2.add(arrayMod.get(diasig).get(i));
			}
		}


		Arbol arbol = new Arbol(arraydir,arraydir2);
		// Appended after Arbol is built, so the combined list runs day events then next-day
		// events, and index i is what tamano, posicion and ancho are asked about.
		arraydir.addAll(arraydir2);
	    final RelativeLayout listaEventos = (RelativeLayout) view.findViewById(R.id.listaEventos);
	    // Old event views are cleared first; even-numbered columns also get a faint background.
	    view.removeAllViews();
	    if((dia/2)*2==dia) view.setBackgroundColor(0x10000000);
	    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
	    if(arraydir.size() > 0) {
	    	// Subtracted from every event's top so positions are measured from the shifted start
	    	// of the column.
	    	limiteSuperior=(int)(calculaPix.HourToPixels(calculaPix.getHour("00:00"), pixels*2) - desfase);
	    	for(int i=0;i<arraydir.size();i++) {
	   			Elemento a = arraydir.get(i);
	   			View vistaParcial = layoutInflater.inflate(R.layout.muestra_eventov2,listaEventos,false);
	   			// This tag is replaced by rellenarVista, which tags the view with the Elemento
	   			// itself.
	   			vistaParcial.setTag(a.getId());
	   			String horaFO;
	   			String horaIO = a.getInicio();
	   			if(arraydir2.contains(a)) horaIO=calculaPix.sumaHoras(a.getInicio(),"24:00");
	   			horaFO = a.getFinal();
		   		Double posY = calculaPix.HourToPixels(horaIO, pixels*2);
		   		Double anchoY;
		   		// getFinal is used as a duration (rellenarVista adds it to the start); durations
		   		// up to 00:15 get the 00:15 height so short events stay visible.
		   		if(calculaPix.mayorQue(horaFO, "00:15")) {
		   			anchoY = (calculaPix.HourToPixels(horaFO, pixels*2));
		   		}
		   		else anchoY = (calculaPix.HourToPixels("00:15", pixels*2));
		   		// Each column is split into arbol.tamano(i) slots; with tamano 2, ancho 1 and
		   		// posicion 1, width 1080 and 7 columns, a slot is about 77 pixels, the event
		   		// starts one slot in and is one slot minus the gap wide.
		   		double anchoX = width / arbol.tamano(i) / totalDias;
		   		Double margenX = anchoX * arbol.posicion(i);
		   		anchoX = anchoX * arbol.ancho(i) - margenelementos;
	            rellenarVista(vistaParcial,a,true);
		   		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)anchoX,(int)(double)anchoY);
		   		// Half the gap on the left keeps neighbouring events apart.
		   		layoutParams.leftMargin = (int) (double)margenX + margenelementos / 2;	         
		   		layoutParams.topMargin = (int)(posY-limiteSuperior);
		   		vistaParcial.setLayoutParams(layoutParams);	         
		   		vistaParcial.setOnClickListener(clicknormal);
		   		view.addView(vistaParcial);
	   		}
	    }
	}
	
	/**
	 * The end time is start plus duration passed through Normalizar; with b false the subject
	 * shows the no-subject string, and with b true an empty subject leaves the layout's own text.
	 */
	void rellenarVista(View vistaParcial, Elemento a, boolean b) {
		Pixelator calculaPix = new Pixelator();
		vistaParcial.setTag(a);
		vistaParcial.setId((int) a.getId());
		String horafinal = calculaPix.sumaHoras(a.getInicio(), a.getFinal());
		horafinal = calculaPix.Normalizar(horafinal);
		TextView idAsunto = (TextView)vistaParcial.findViewById(R.id.idAsunto);
		if(a.getAsunto().length() != 0 || b == false) {
			if(b == false) {
				idAsunto.setText(getResources().getString(R.string.no_asunto));
			}
			else {
	   			idAsunto.setTextSize(14);
	   			idAsunto.setText("" + a.getAsunto());
			}
		}
		TextView idInicial = (TextView)vistaParcial.findViewById(R.id.idInicial);
		idInicial.setText("" + fechaFormato.obtenerHora(obtenerCal(a.getInicio())).toLowerCase());
		TextView idFinal = (TextView)vistaParcial.findViewById(R.id.idFinal);
		idFinal.setText("" + fechaFormato.obtenerHora(obtenerCal(horafinal)).toLowerCase());
		
		idInicial.setTextSize(11);
		idFinal.setTextSize(11);
		idAsunto.setTypeface(MainActivity2.pacifico);
		idInicial.setTypeface(MainActivity2.lobsterBold);
		idFinal.setTypeface(MainActivity2.lobsterBold);
		// An empty color string falls back to a fixed default color.
		if(a.getColor().length() == 0) {
			
			vistaParcial.setBackgroundDrawable(new customDrawable().customStateDrawable("#FF7ac19b"));
		}
		else { 
			customDrawable sad = new customDrawable();
			vistaParcial.setBackgroundDrawable(sad.customStateDrawable(a.getColor()));
			
		}
		
	}
	
	/**
	 * Calendar counts Sunday as 1 to Saturday 7; subtracting 2 maps Monday to 0 and Sunday, now
	 * -1, to 6.
	 */
	int  dayOfWeek() {
		int r = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		r-=2;
		if(r == -1) r=6;
		return r;
	}
	
	/**
	 * Maps column num to a Calendar weekday and formats it short: a first day of 6 uses num+1, so
	 * column 0 is Sunday; otherwise num+2, so column 0 is Monday and column 6 asks for weekday 8,
	 * which a lenient Calendar rolls over to Sunday.
	 */
	String nameOfDay(int num) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
        int first = Integer.parseInt(pref.getString("dias_inicio", "0")); 
        int tempnum;
        if(first == 6) tempnum = num+1; else tempnum = num+2;
	    Calendar cal=Calendar.getInstance();
	    cal.set(Calendar.DAY_OF_WEEK, tempnum);
	    return (String) DateFormat.format("EE", cal.getTime());
	}
 
	/**
	 * Any nonzero first day moves every day one column later, with 6 wrapping to 0.
	 */
	int traducirDia(int num) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());	
        int first = Integer.parseInt(pref.getString("dias_inicio", "0")); 
        if (first != 0) {
			if(num == 6) num = 0;
			else num = num+1;
		}
		return num;		
	}

	/**
	 * Inverse of traducirDia: column 0 becomes day 6 and every other column drops by one.
	 */
	int traducirDiaInv(int num) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());	
        int first = Integer.parseInt(pref.getString("dias_inicio", "0")); 
        if (first != 0) {
			if(num == 0) num = 6;
			else num = num-1;
		}
		return num;		
	}
	 
	/**
	 * Adds one when the first day is 0; otherwise returns num, with -1 turned into 7.
	 */
	int circular(int num) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());	
        int first = Integer.parseInt(pref.getString("dias_inicio", "0")); 
        int tempNum;
        if (first == 0) tempNum = num+1;
        else {
        	tempNum = num;
	        if(tempNum == -1) tempNum = 7;
        }
		return tempNum;
	}

	/**
	 * Pre-increments, so after a last id of 41 it returns 42.
	 */
	public int getId2() {
		_lastId += 1;
		return(_lastId);
	}

	/**
	 * The store is opened for writing only around the call, then guardarCambios reloads and
	 * redraws.
	 */
	void CrearElemento(Elemento nuevo) {
		dataSource.openW();
		dataSource.crearElemento(nuevo.getAsunto(), nuevo.getDia(), nuevo.getInicio(), nuevo.getFinal(), nuevo.getColor());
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
		dataSource.updateElemento(nuevo.getAsunto(), nuevo.getDia(), nuevo.getInicio(), nuevo.getFinal(), nuevo.getColor(),id);
		dataSource.close();
		guardarCambios();
	}
	
	/**
	 * With a nonzero first day, column c is stored day (c+6)%7, so column 0 is day 6; an hour past
	 * 23:59 moves to the next day (6 wraps to 0) before being normalized. Subject, duration and
	 * color come from ml.getPegaElemento, and getCortaCopia 1 updates while 2 creates.
	 */
	public void pega(String hora, int dia) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
        int first = Integer.parseInt(pref.getString("dias_inicio", "0")); 
        int diatemp = dia; 
        if (first != 0) {
			diatemp = (dia+6)%7;
		}
        String horatemp = hora; 
		Pixelator calculaPix = new Pixelator();
		if(calculaPix.mayorQue(hora, "23:59")) diatemp = (diatemp+1)%7;
		horatemp = calculaPix.Normalizar(horatemp);
		
		
		
		pegar = ml.getPegaElemento();
		Elemento nuevo = new Elemento(pegar.getAsunto(), diatemp, horatemp,  pegar.getFinal(), pegar.getColor(),ml.getId());
		if(ml.getCortaCopia() == 1) ml.ActualizarElemento(nuevo, pegar);
		if(ml.getCortaCopia() == 2) ml.CrearElemento(nuevo);
		ml.copiar(pegar);
	}

	
	
	
	/**
	 * Reloads the lists, re-tags and redraws every column that exists, then refreshes widgets and
	 * alarms through Tools.
	 */
	void guardarCambios() {
		iniciaArrays();
		for(int i=0;i<7;i++) {
			
			final RelativeLayout vista = (RelativeLayout)listaEventos.getChildAt(i);
			if(vista!=null) {
				vista.setTag(i);
				actualizarDatos(i,vista);
			}
		}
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
	

	
	
	/**
	 * The hour is the placeholder's top over one hour's height plus the day start: top 480 with
	 * pixels 40 and start 7 gives 6 + 7, so 13:00. Hours past midnight stay as 25:00 and the like,
	 * which pega moves to the next day. Paste is added only when getCortaCopia is positive, so
	 * item position 0 is new and 1 is paste.
	 */
	public void balloonHelper(View v, final int dia) {
		String nuevo = getResources().getString(R.string.nuevo);
		String pegar = getResources().getString(R.string.pegar);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());		
        Pixelator p  = new Pixelator();
		int horaInicio = p.getHour(pref.getString("hora_inicio", "0"));
		int hora = v.getTop()/(pixels*2);
		final String horaNuevoEvento = (hora+horaInicio)+":00";
		final QuickAction quickAction = new QuickAction(getActivity(), 1);
		ActionItem newItem= new ActionItem(1,nuevo, getResources().getDrawable(R.drawable.ic_action_new_event));
		ActionItem paste= new ActionItem(2,pegar, getResources().getDrawable(R.drawable.ic_action_paste));
			
		quickAction.addActionItem(newItem);
		if(ml.getCortaCopia() > 0) quickAction.addActionItem(paste);
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {                                          
			public void onItemClick(QuickAction source, int pos, int actionId) {                             
				if(pos == 0) {
					ml.mostrarBarraDatos(1,0, horaNuevoEvento, dia);
					quickAction.dismiss();
				}
				else if(pos == 1) {
					pega(horaNuevoEvento, dia);                 
					quickAction.dismiss();
				}
		    }
			});

			//set listener for on dismiss event
			quickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {                               
				// Removes the placeholder whichever way the popup closes; any exception is
				// ignored.
				public void onDismiss() {                            
					try {
						ViewGroup padre = (ViewGroup)nuevoEvento.getParent();
						padre.removeView(nuevoEvento);
					} catch (Exception e) {}
            }
        });
		quickAction.show(v);
	}
	
	
	/**
	 * Uses getSize from API 13 and the older getters before it. pixels is the longer side over 18
	 * times the isTabletDevice scale: 1920 / 18 = 106 with scale 1. The event area's height is
	 * that of 24:30, and margenelementos is width over 200, 5 for 1080.
	 */
	@SuppressWarnings("deprecation")
	void datosPantalla() {
		WindowManager w = getActivity().getWindowManager(); 
		Point size = new Point();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		w.getDefaultDisplay().getSize(size);
		width = size.x;
		height = size.y;
		}
		else {
			Display d = w.getDefaultDisplay();                                    
			width = d.getWidth();                                               
			height = d.getHeight();   			
		}	
		dataSource.openR();
		dataSource.close();
		if(height>width) pixels = height/18;
		else pixels = width/18;
		pixels = (int) (pixels * isTabletDevice(getActivity()));
		
	    margenlat = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,  getResources().getDisplayMetrics());
	    margenlat *= 3; margenlat/=2;
	    margenelementos = width/200;
	   margenderecho = 5;
	
	    Pixelator p = new Pixelator();
	    double altura = (p.HourToPixels("24:30", pixels*2));
	    int alturaMax = (int) altura;
	    RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, alturaMax);
		linearParams.setMargins(margenlat, 0, margenderecho, 0);
		listaEventos.setLayoutParams(linearParams);

		
	}
	
	/**
	 * Returns 1 for 12-hour labels under the same rule as marcarHoras, else 0.
	 */
	public int isAm() {
		int formatoHora = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("formato_hora", "0"));
		if((!DateFormat.is24HourFormat(getActivity()) && formatoHora==0) || formatoHora == 1 ) return 1;
		else return 0;
	}
	
	public void setDuracion(String duracion) {
		this.idDuracion.setText("" + duracion);
	}
	
	/**
	 * Parses H:mm into a cleared Calendar on a fixed date holding that hour and minute for
	 * fechaFormato; both tokens must be numeric, and any further tokens are printed.
	 */
	Calendar obtenerCal(String hora) {
		Calendar prueba = Calendar.getInstance();
		prueba.clear();
		StringTokenizer st = new StringTokenizer (hora,":");
		int h = Integer.parseInt(st.nextToken());
		int m = Integer.parseInt(st.nextToken());
		while (st.hasMoreElements())
			System.out.println(st.nextElement());
		prueba.set(1, 1, 1,h,m);
		return prueba;
	}
	
}
