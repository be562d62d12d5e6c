package com.valtaren.weeky;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.PageIndicator;

public class FragmentDay extends SherlockFragment{
	
	ViewGroup rootView;
	int inicioSemana;
	int inicioDia;
	private ViewPager mPager;
	private PageIndicator mIndicator;
	private FragmentAdapter mAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		// With attachToRoot true, inflate returns the container itself. rootView is therefore the
		// container, and ocultar and mostrar change its visibility.
		rootView= (ViewGroup) inflater.inflate(R.layout.fragment_day, container, true);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Pixelator calculaPix=new Pixelator();
		// Both preferences are stored as strings with "0" defaults. inicioDia keeps only the whole
		// hour that getHour returns.
		inicioSemana=Integer.parseInt(pref.getString("dias_inicio", "0"));
		inicioDia=calculaPix.getHour(pref.getString("hora_inicio", "0"));
		return rootView;
	}

	/**
	 * ocultar, mostrar and esVisible need onCreateView to have run first; before that rootView is
	 * null.
	 */
	void ocultar(){
		rootView.setVisibility(View.GONE);
	}
	
	void mostrar(){
		rootView.setVisibility(View.VISIBLE);
	}
	
	public boolean esVisible(){
		return (rootView.getVisibility()==View.VISIBLE);
	}
}
