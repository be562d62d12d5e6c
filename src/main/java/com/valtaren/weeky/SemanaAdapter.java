/*
 * A FragmentPagerAdapter with one page: a SemanaFragment that gets its position in the "posicion"
 * argument.
 */
package com.valtaren.weeky;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class SemanaAdapter extends FragmentPagerAdapter {
    private Context _context;
    private ArrayList<String> titles = new ArrayList<String>();


    public SemanaAdapter(FragmentManager fm, Context contexto) {
        super(fm);
        _context = contexto;

    }//constructor

    @Override
    public CharSequence getPageTitle(int position) {
        Calendar cal = Calendar.getInstance();


        // The Calendar set here does not affect the returned title.
        cal.set(Calendar.DAY_OF_WEEK, position + 1);

        // Every page gets the same fixed title.
        return "Week";
    }

    @Override
    public Fragment getItem(int position) {

        Bundle b = new Bundle();
        b.putInt("posicion", position);

        SemanaFragment fragmento = new SemanaFragment();
        fragmento.setArguments(b);
        return fragmento;
    }

    @Override
    public int getCount() {

        // Only position 0 is ever requested.
        return 1;
    }


}
