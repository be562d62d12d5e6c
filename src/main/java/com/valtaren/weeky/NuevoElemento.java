/*
 * Holds the event data form: onCreateView applies the language setting through Tools, inflates
 * barra_datos hidden and keeps references to its text fields, sample view and seek bar. ocultar
 * and mostrar then hide or show the whole form.
 */
package com.valtaren.weeky;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.valtaren.weeky.utils.Tools;

public class NuevoElemento extends SherlockFragment {


	EditText idAsunto;
	EditText idHora;
	EditText txtColor;
	EditText idDuracion;
	View muestraEjemplo;
	SeekBar idSeek;
	ViewGroup rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Tools t = new Tools();
		t.setLanguage(getActivity());
		// main.xml's <fragment> tag creates this fragment with a null container, so the returned
		// view is the form's own root and hiding it hides the form.
		rootView = (ViewGroup)inflater.inflate(R.layout.barra_datos, container, true);
		// Starts hidden; the form appears only after mostrar is called.
		rootView.setVisibility(View.GONE);
		idAsunto = (EditText) rootView.findViewById(R.id.idAsunto);
		idHora = (EditText) rootView.findViewById(R.id.idHora);
		txtColor = (EditText) rootView.findViewById(R.id.txtColor);
		idDuracion = (EditText) rootView.findViewById(R.id.idDuracion);
		muestraEjemplo = rootView.findViewById(R.id.muestraEjemplo);
		idSeek = (SeekBar) rootView.findViewById(R.id.idSeek);
		return rootView;
	}

	/**
	 * Both toggles need onCreateView to have run, since rootView is null until then.
	 */
	void ocultar() {
		rootView.setVisibility(View.GONE);
	}

	/**
	 * Makes the form visible again with its fields' current contents.
	 */
	void mostrar() {
		rootView.setVisibility(View.VISIBLE);
	}
}
