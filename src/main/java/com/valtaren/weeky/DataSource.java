/*
 * Stores weekly events in one SQLite table, converts each row to an Elemento, and schedules an
 * alarm for an event. openW or openR must be called before any other method, since every query and
 * write goes through the db field they set, and close releases the helper. Each row has an id, a
 * subject, a day from 0 (Monday) to 6 (Sunday), start and end time strings, and a color string;
 * the hour helpers read and compare those times through Pixelator. nextEvent looks for the
 * following event later the same day, then on the following days, wrapping from 6 back to 0, and
 * setAlarm turns a chosen event into a wall-clock alarm time.
 */
package com.valtaren.weeky;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.valtaren.weeky.BaseDatos.TablaEventos;

import java.util.ArrayList;
import java.util.Calendar;

public class DataSource {
	
	private SQLiteDatabase db;
	private BaseDatos dbHelper;

	private String columnaAlt= TablaEventos.COL_ID+","+TablaEventos.COL_ASUNTO+","+TablaEventos.COL_DIA+","+TablaEventos.COL_INICIO+","+TablaEventos.COL_FINAL+","+TablaEventos.COL_COLOR ;
	
	/**
	 * The order here (0 id, 1 subject, 2 day, 3 start, 4 end, 5 color) is what cursorToElemento
	 * and the getString(3) in nextEvent rely on.
	 */
	private String[] columnas = {TablaEventos.COL_ID,TablaEventos.COL_ASUNTO,TablaEventos.COL_DIA,TablaEventos.COL_INICIO,TablaEventos.COL_FINAL,TablaEventos.COL_COLOR};
	
	
	public DataSource(Context context){
		dbHelper = new BaseDatos(context);
	}
	
	public void openW(){
		this.db = dbHelper.getWritableDatabase();
	}
	
	public void openR(){
		this.db = dbHelper.getReadableDatabase();
	}
	
	/**
	 * Any exception from closing is caught and ignored; db still points at the closed handle until
	 * the next openW or openR.
	 */
	public void close(){
		try{
			dbHelper.close();
		}catch (Exception e){}
	}
	
	public void clearDataBase(){
		// Removes every row but keeps the table.
		db.execSQL("delete from "+ TablaEventos.NOMBRE);
	}
	
	/**
	 * Replaces the table's contents with lista; crearElemento does not write the elements' ids, so
	 * the stored ids are assigned by the insert, not copied from the list.
	 */
	public void fillDataBase(ArrayList<Elemento> lista){
		this.clearDataBase();
		for(int i=0;i<lista.size();i++){
			this.crearElemento(lista.get(i));
		}
	}
	
	public ArrayList<Elemento> todos()
	{
		ArrayList<Elemento> temp=new ArrayList<Elemento>();
		Cursor cursor = db.rawQuery("select "+columnaAlt+" from "+TablaEventos.NOMBRE+" ORDER BY "+TablaEventos.COL_ID,null);
		Elemento nuevoElemento;
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			nuevoElemento = cursorToElemento(cursor);
			temp.add(nuevoElemento);
			cursor.moveToNext();
		}
		cursor.close();
		return temp;
	}
	
	/**
	 * COL_ID is left out of the values so the database assigns it; the row id returned by insert
	 * is discarded.
	 */
	public void crearElemento(String asunto, Integer dia, String hora_inicial, String hora_final, String color) {
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put(TablaEventos.COL_ASUNTO, asunto);
		nuevoRegistro.put(TablaEventos.COL_DIA, dia);
		nuevoRegistro.put(TablaEventos.COL_INICIO, hora_inicial);
		nuevoRegistro.put(TablaEventos.COL_FINAL, hora_final);
		nuevoRegistro.put(TablaEventos.COL_COLOR, color);
		db.insert(TablaEventos.NOMBRE, null, nuevoRegistro);
	}

	public void crearElemento(Elemento elemento){
		crearElemento(elemento.getAsunto(),elemento.getDia(),elemento.getInicio(),elemento.getFinal(),elemento.getColor());
	}
	
	public void updateElemento(String asunto, Integer dia, String hora_inicial, String hora_final,String color,
			long id) {
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put(TablaEventos.COL_ASUNTO, asunto);
		nuevoRegistro.put(TablaEventos.COL_DIA, dia);
		nuevoRegistro.put(TablaEventos.COL_INICIO, hora_inicial);
		nuevoRegistro.put(TablaEventos.COL_FINAL, hora_final);
		nuevoRegistro.put(TablaEventos.COL_COLOR, color);
		// Only the row whose id matches is changed; an unknown id changes nothing.
		db.update(TablaEventos.NOMBRE, nuevoRegistro, TablaEventos.COL_ID + " = " + id, null);
	}
	

	public void borrarElemento(long id) {
		db.delete(TablaEventos.NOMBRE, TablaEventos.COL_ID + " = " + id, null);
	}
	
	/**
	 * Same query as listaDia, but refills the caller's list in place after clearing it. Rows sort
	 * on the stored start text, so times come out in time order only when all are written in the
	 * same zero-padded form.
	 */
	public void CargaDatos(ArrayList<Elemento> lista, Integer dia)
	{
		lista.clear();
		Cursor cursor=db.query(TablaEventos.NOMBRE,columnas,TablaEventos.COL_DIA +"="+dia, null, null,null,TablaEventos.COL_INICIO);
		Elemento nuevoElemento;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			nuevoElemento=cursorToElemento(cursor);
			lista.add(nuevoElemento);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public ArrayList<Elemento> listaDia(Integer dia)
	{
		ArrayList<Elemento> listaElementos=new ArrayList<Elemento>();
		Cursor cursor=db.query(TablaEventos.NOMBRE, columnas, TablaEventos.COL_DIA+"="+dia, null, null, null, TablaEventos.COL_INICIO);
		Elemento nuevoElemento;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			nuevoElemento=cursorToElemento(cursor);
			listaElementos.add(nuevoElemento);
			cursor.moveToNext();
		}
		cursor.close();
		return listaElementos;
	}
	
	/**
	 * Subjects come sorted, so equal ones arrive next to each other and the contains check keeps
	 * one of each; rows "Math", "Art", "Math" give ["Art", "Math"].
	 */
	public ArrayList<String> listaAsuntos()
	{
		ArrayList<String> a=new ArrayList<String>();
		String[] columnaAsunto={TablaEventos.COL_ASUNTO};
		Cursor cursor=db.query(TablaEventos.NOMBRE, columnaAsunto, null, null, null, null, TablaEventos.COL_ASUNTO);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			String asunto=cursor.getString(0);
			if (!a.contains(asunto))
				a.add(asunto);
			cursor.moveToNext();
		}
		cursor.close();
		return a;
	}
	
	/**
	 * Returns the color of the first row, in subject order, whose subject equals asunto, or null
	 * if none matches; asunto must not be null because equals is called on it.
	 */
	public String buscarAsunto2(String asunto)
	{
		String[] col={TablaEventos.COL_ASUNTO,TablaEventos.COL_COLOR};
		String res=null;
		Cursor cursor=db.query(TablaEventos.NOMBRE, col, null, null, null, null,TablaEventos.COL_ASUNTO);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()&&res==null)
		{
			if (asunto.equals(cursor.getString(0)))
				res=cursor.getString(1);
			cursor.moveToNext();
		}
		cursor.close();
		return res;
	}
	
	/**
	 * Fetches only the smallest start value (ascending, limit 1); an empty table leaves "00:00",
	 * whose hour is returned.
	 */
	public double firstHour()
	{
		Pixelator ayuda=new Pixelator();
		String result="00:00";
		String[] col={TablaEventos.COL_INICIO};
		Cursor cursor=db.query(true,TablaEventos.NOMBRE, col, null, null, null, null,TablaEventos.COL_INICIO+" ASC", "1");
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
			result=cursor.getString(0);
		cursor.close();
		return ayuda.getHour(result);
		
	}
	
	
	/**
	 * For each row, the end is Pixelator.sumaHoras of its start and end columns, and mayorQue
	 * keeps the largest. The hour of that value is returned, plus 0.5 when its minutes are over
	 * 30: a largest value with hour 17 and minute 45 gives 17.5, one with minute 30 gives 17.0. An
	 * empty table gives the hour of "00:00".
	 */
	public double lastHour()
	{
		Pixelator ayuda=new Pixelator();
		String result="00:00";
		String hFinal;
		String[] col={TablaEventos.COL_INICIO,TablaEventos.COL_FINAL};
		Cursor cursor=db.query(true,TablaEventos.NOMBRE, col, null, null, null, null, null, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			hFinal=ayuda.sumaHoras(cursor.getString(0), cursor.getString(1));
			if (ayuda.mayorQue(hFinal, result))
				result=hFinal;
			cursor.moveToNext();
		}
		cursor.close();
		double resultado=ayuda.getHour(result)+0.0;
		if (ayuda.getMinute(result)>30)
			resultado+=0.5;
		return resultado;
	}
	
		/**
		 * Highest id in the table, or 0 when it is empty.
		 */
		public long lastId()
		{
			String[] col={TablaEventos.COL_ID};
			Cursor cursor=db.query(true,TablaEventos.NOMBRE, col, null, null, null, null,TablaEventos.COL_ID+" DESC", "1");
			cursor.moveToFirst();
			long result=0;
			if (!cursor.isAfterLast())
				result=cursor.getLong(0);
			cursor.close();
			return result;
			
		}
	   	
		/**
		 * id must be a stored row, because buscarId returns null otherwise and getDia is called on
		 * the result. found is set on the row with that id, and the next row in start order on the
		 * same day is the answer. If it was the day's last row, the following days are tried in
		 * turn, taking the earliest event of the first day that has one. For day 5 the tries are
		 * 6, 0, 1, 2, 3, 4 and 5, so the seventh try is the same day again and can return its
		 * first event, even the given one.
		 */
		public Elemento nextEvent(long id){
			Elemento first=buscarId(id);
			Elemento siguiente=null;
			Boolean found=false;
			int dia=first.getDia();
			Cursor cursor=db.query(TablaEventos.NOMBRE, columnas, TablaEventos.COL_DIA+"="+dia, null, null, null, TablaEventos.COL_INICIO);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()&&siguiente==null){
				if (found==true)
					siguiente=cursorToElemento(cursor);
				else{
					if (cursor.getLong(0)==id)
						found=true;
				}
			cursor.moveToNext();
			}
			cursor.close();
			int intentos=0;
			// Day 6 becomes 7, which wraps to 0.
			int diaSig=dia+1; //los dias van del 0 al 6
			if (diaSig>6)
				diaSig=diaSig-7;
			if (siguiente==null){
				while ((siguiente==null)&&(intentos<7)){
					cursor=db.query(TablaEventos.NOMBRE, columnas, TablaEventos.COL_DIA+"="+diaSig, null, null, null, TablaEventos.COL_INICIO);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()){
						siguiente=cursorToElemento(cursor);
					}
					intentos++;
					diaSig++;
					if (diaSig>6)
						diaSig=diaSig-7;
					cursor.close();
				}
			}
			return siguiente;
		}
		
    	/**
    	 * Takes the first row of day dia, in start order, for which mayorQue(hour, start) is
    	 * false, with column 3 being the start time. If there is none, it uses the same seven-day
    	 * fallback as nextEvent(long).
    	 */
    	public Elemento nextEvent(int dia, String hour){
    		Pixelator ayuda=new Pixelator();
    		Elemento siguiente=null;
    		Cursor cursor=db.query(TablaEventos.NOMBRE, columnas, TablaEventos.COL_DIA+"="+dia, null, null, null, TablaEventos.COL_INICIO);
    		cursor.moveToFirst();
    		while(!cursor.isAfterLast()&&(siguiente==null)){
    			String horainicio=cursor.getString(3);
    			if (!ayuda.mayorQue(hour,horainicio))	
    			{
    				siguiente=cursorToElemento(cursor);
    			}
    			cursor.moveToNext();
    		}
    		cursor.close();
    		int intentos=0;
    		int diaSig=dia+1; //los dias van del 0 al 6
    		if (diaSig>6)
    			diaSig=diaSig-7;
    		if (siguiente==null)
    		{
        		while ((siguiente==null)&&(intentos<7))
        		{
        			cursor=db.query(TablaEventos.NOMBRE, columnas, TablaEventos.COL_DIA+"="+diaSig, null, null, null, TablaEventos.COL_INICIO);
        			cursor.moveToFirst();
        			if (!cursor.isAfterLast())
        			{
        				siguiente=cursorToElemento(cursor);
        			}
        			intentos++;
        			diaSig++;
        			if (diaSig>6)
        				diaSig=diaSig-7;
        			cursor.close();
        		}
    		}
    		return siguiente;
    	}

		/**
		 * Calendar gives 1 for Sunday up to 7 for Saturday; subtracting 2 gives Monday 0 to
		 * Saturday 5, and Sunday's -1 becomes 6. Wednesday, 4, becomes 2.
		 */
		int dayOfWeek(){
			int diaSemana=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);//devuelve los dias que empiezan con domingo como primero
	    	diaSemana-=2; //ahora el inicio de la semana es lunes y domingo el ultimo dia
	    	if (diaSemana==-1)
	    		diaSemana=6;
	    	return diaSemana;
		}
    	
	    /**
	     * Seconds until the event are worked out as day, hour and minute differences from now; a
	     * negative total means the time has passed this week, so one week is added. Wednesday (2)
	     * at 14:30 and an event on Monday (0) at 09:00 give -172800 - 18000 - 1800 = -192600, plus
	     * 604800 = 412200 s, which is next Monday at 09:00. Request code 1 and the same target
	     * give the same PendingIntent each time, so a new call replaces the pending alarm. A null
	     * elemento schedules nothing.
	     */
	    public void setAlarm(Elemento elemento, Context contexto){
	    	Pixelator ayuda=new Pixelator();
	    	int dia=dayOfWeek();
	    	if (elemento!=null)
	    	{
		    	Intent intentAlarm= new Intent (contexto, AlarmReceiver.class);
		    	Bundle bundle=new Bundle();
		    	// AlarmReceiver gets the event id under the extra key "id".
		    	bundle.putLong("id", elemento.getId());
		    	intentAlarm.putExtras(bundle);
		    	AlarmManager alarmManager=(AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
		    	Calendar AlarmCal=Calendar.getInstance();
		    	AlarmCal.setTimeInMillis(System.currentTimeMillis());
		    	long currentTime=AlarmCal.getTimeInMillis();
		    	long nextHour=AlarmCal.get(Calendar.HOUR_OF_DAY);
		    	long nextMin=AlarmCal.get(Calendar.MINUTE);
		    	int nextDay=elemento.getDia()-dia;
		    	nextHour=ayuda.getHour(elemento.getInicio())-nextHour;
		    	nextMin=ayuda.getMinute(elemento.getInicio())-nextMin;
		    	long sumaTime=nextDay*24*60*60+60*nextHour*60+60*nextMin;
		    	if (sumaTime<0)
		    		sumaTime+=7*24*60*60;
		    	sumaTime=sumaTime*1000;
		    	long nextTime=currentTime+sumaTime;
		    	alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, PendingIntent.getBroadcast(contexto, 1, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
	    	}
	    }
		
	/**
	 * Returns null when no row has that id.
	 */
	public Elemento buscarId(long id)
	{
		Cursor cursor=db.query(TablaEventos.NOMBRE, columnas, TablaEventos.COL_ID+"="+id, null, null, null, null);
		Elemento nuevoElemento=null;
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
			nuevoElemento=cursorToElemento(cursor);
		cursor.close();
		return nuevoElemento;
	}

	
	/**
	 * Every cursor passed in must select columns in the order of columnas, because fields are read
	 * by fixed index.
	 */
	private Elemento cursorToElemento(Cursor cursor)
	{
		Elemento elemento = new Elemento(cursor.getString(1),cursor.getInt(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getLong(0));
		return elemento;
	}
	
}
