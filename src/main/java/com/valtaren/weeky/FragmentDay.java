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

import java.util.Calendar;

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
		// main.xml's <fragment> tag creates this fragment with a null container, so inflate returns
		// the layout's own root, and ocultar and mostrar change its visibility.
		rootView= (ViewGroup) inflater.inflate(R.layout.fragment_day, container, true);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		Pixelator calculaPix=new Pixelator();
		// Both preferences are stored as strings with "0" defaults. inicioDia keeps only the whole
		// hour that getHour returns.
		inicioSemana=Integer.parseInt(pref.getString("dias_inicio", "0"));
		inicioDia=calculaPix.getHour(pref.getString("hora_inicio", "0"));
		mAdapter = new FragmentAdapter(getChildFragmentManager(), getActivity());
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mIndicator = (PageIndicator) rootView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				mostrarFecha();
				// Pages 0 and 8 repeat Sunday and Monday, so landing on one moves to the page it
				// repeats, and swiping wraps round the week.
				if (position == 0 || position == 8) {
					mPager.post(new Runnable() {
						public void run() {
							mPager.setCurrentItem(position == 0 ? 7 : 1, false);
						}
					});
				}
			}
		});
		// Page 1 is Monday: the "dia" extra, else today.
		Calendar cal = Calendar.getInstance();
		mIndicator.setCurrentItem(getActivity().getIntent().getIntExtra("dia", (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
		return rootView;
	}

	/**
	 * The shown page's day, 0 Monday to 6 Sunday.
	 */
	int diaMostrado() {
		return (mPager.getCurrentItem() + 6) % 7;
	}

	/**
	 * Shows the date of the shown day of this week as the action bar's subtitle.
	 */
	void mostrarFecha() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, diaMostrado() - (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7);
		getSherlockActivity().getSupportActionBar().setSubtitle(new FechaFormato(getActivity()).obtenerDia(cal));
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
