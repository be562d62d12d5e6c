/*
 * Feeds the day pager nine MyFragmentv2 pages, each told its position through the "posicion"
 * argument and titled with a weekday name.
 */
package com.valtaren.weeky;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentAdapter extends FragmentPagerAdapter {

	private ArrayList<String> titles = new ArrayList<String>();
	private Context _context;

	public FragmentAdapter(FragmentManager fm, Context c) {
		super(fm);
		_context = c;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Calendar cal=Calendar.getInstance();
		// Positions 0 to 8 set DAY_OF_WEEK to 1 to 9; the lenient Calendar rolls 8 and 9 over to
		// Sunday and Monday, so pages 1 to 7 run from Monday to Sunday, with Sunday and Monday
		// repeated at the two ends.
		cal.set(Calendar.DAY_OF_WEEK,position+1);
		return DateFormat.format("EEEE", cal.getTime());
	}

	@Override
	public Fragment getItem(int position) {
		Bundle b=new Bundle();
		b.putInt("posicion", position);
		MyFragmentv2 fragmento=new MyFragmentv2();
		fragmento.setArguments(b);
		return fragmento;
	}

	@Override
	public int getCount() {
		// Seven days plus the two repeated end pages, which FragmentDay jumps away from to wrap
		// round the week.
		return 9;
	}
}
