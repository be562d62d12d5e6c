/*
 * Declares the callbacks a host gives its views: creating, removing and replacing Elemento
 * records, selection, cut, copy and paste, scroll tracking, showing the data bar, reading per-day
 * lists and changes, marking hour ranges, and reading layout measurements.
 */
package com.valtaren.weeky;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public interface mainListener {
	public void CrearElemento(Elemento e);
	public void EliminarElemento(Elemento e);
	public void ActualizarElemento(Elemento viejo, Elemento nuevo);
	
	public void select(View v);
	public void unselect();
	
	
	public void copiar(Elemento el);
	public void pega(String mode);
	public void cortar(Elemento el);
	public int getCortaCopia();
	public Elemento getPegaElemento();
	
	public void updateScroll(int x, int y);
	
	public void mostrarBarraDatos(int modo, long id, String hora);
	/**
	 * Same as the overload above, with an extra column argument.
	 */
	public void mostrarBarraDatos(int modo, long id, String hora, int columna);
	
	public ArrayList<ElementoMod> obtenerCambios();
	public ArrayList<Elemento> obtenerMod(int dia);
	public ArrayList<Elemento> obtenerLista(int dia);
	
	/**
	 * Start and end are passed as decimal hours; pixels is the height of half an hour.
	 */
	public void marcarHoras(final LinearLayout izquierda, final LinearLayout superior, double inicio, double fin, int pixels);
	
	public int getMargen();
	public int getPixels();
	public int getId();
	public int getAncho();
	public int getScrolled();
	public void actualizarDatos(final int mode, final View v);
}
