/*
 * Formats the date or the time of a Calendar, reading the choice from the default shared
 * preferences on every call. The value "0", which is also used when the preference is unset, gives
 * the device's locale format; other values give fixed patterns.
 */
package com.valtaren.weeky;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class FechaFormato {

	
	Activity activity;
	
	public FechaFormato(Activity activity){
		this.activity=activity;
	}
	
	String obtenerDia(Calendar cal){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		String s;
		// 1 puts the year first, 2 the month first, and any other value the day first; a stored
		// value that is not a number makes parseInt throw.
		int tipoDia=Integer.parseInt(pref.getString("formato_fecha", "0"));
		if (tipoDia==0){
			java.text.DateFormat formato=android.text.format.DateFormat.getDateFormat(activity);
			s=formato.format(cal.getTime());
		}
		else if (tipoDia==1){
			s=(String) android.text.format.DateFormat.format("yyyy/MM/dd", cal.getTime());
		}
		else if (tipoDia==2){
			s=(String) android.text.format.DateFormat.format("MM/dd/yyyy", cal.getTime());
		}
		else{
			s=(String) android.text.format.DateFormat.format("dd/MM/yyyy", cal.getTime());
		}
		return s;
	}

	String obtenerHora(Calendar cal)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
		String s;
		// 1 gives a 12-hour clock with the AM/PM marker, and any other nonzero value the kk:mm
		// pattern.
		int tipoHora=Integer.parseInt(pref.getString("formato_hora", "0"));
		if (tipoHora==0){
			java.text.DateFormat formato= android.text.format.DateFormat.getTimeFormat(activity);
			s=formato.format(cal.getTime());
		}
		else if (tipoHora==1){
			s=(String) android.text.format.DateFormat.format("hh:mm a", cal.getTime());
		}
		else {
			s=(String) android.text.format.DateFormat.format("kk:mm", cal.getTime());
		}
		return s;
			
	}
}
