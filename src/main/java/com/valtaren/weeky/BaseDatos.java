/*
 * Creates and opens the SQLite database "Eventosdb", which holds the "eventos" table with id,
 * subject, day, start, end and colour columns. onCreate runs the CREATE statement built from the
 * TablaEventos names. Any version change drops the table and creates it again, so all stored
 * events are discarded on upgrade.
 */
package com.valtaren.weeky;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class BaseDatos extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, which deletes every stored
	 * event.
	 */
	private static final int DATABASE_VERSION = 7;	
	private static final String DATABASE_NAME = "Eventosdb";
	private static final String sqlCreate = "CREATE TABLE " + TablaEventos.NOMBRE + "(" 
			+ TablaEventos.COL_ID +" integer primary key autoincrement, " + TablaEventos.COL_ASUNTO +	" TEXT, "
		+ TablaEventos.COL_DIA + " int, " + TablaEventos.COL_INICIO + " TIME, "
		+ TablaEventos.COL_FINAL + " TIME, " + TablaEventos.COL_COLOR + " TEXT);";

	public BaseDatos(Context contexto) {
		super(contexto, DATABASE_NAME, null,
				DATABASE_VERSION);
	}
	
	public static class TablaEventos {
		public static String NOMBRE = "eventos";
		/**
		 * BaseColumns._ID is "_id", the column name Android cursor adapters expect.
		 */
		public static String COL_ID = BaseColumns._ID;
		public static String COL_ASUNTO ="asunto";
		public static String COL_DIA = "dia"; 
		public static String COL_INICIO = "horainicio"; 
		public static String COL_FINAL = "horafinal";
		public static String COL_COLOR = "color";
	}
	public static class TablaColores {
		public static String NOMBRE = "colores";
		public static String COL_ID = BaseColumns._ID;
		public static String COL_ASUNTO ="asunto";
		public static String COL_COLOR = "color";
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreate);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva){	
		
		db.execSQL("DROP TABLE IF EXISTS eventos");
		db.execSQL(sqlCreate);
	}

}
