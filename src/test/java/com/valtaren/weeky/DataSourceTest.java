/*
 * Tests DataSource against a real SQLite database under Robolectric. It covers inserts, day lists,
 * updates, deletes, lookups by id and subject, the first and last hours, the search for the next
 * event round the week, and opening a database left by an older schema.
 */
package com.valtaren.weeky;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DataSourceTest extends Prueba {
	DataSource ds = new DataSource(contexto());

	@Test
	public void storage_writesListsAndLooksUp() {
		ds.openW();
		// An empty table gives a first hour of 0.
		assertEquals(0.0, ds.firstHour(), 0);
		ds.crearElemento("Art", 1, "10:00", "01:00", "#FF0000FF");
		ds.crearElemento(new Elemento("Bio", 1, "08:00", "02:00", ""));
		ds.crearElemento("Art", 4, "09:30", "00:45", "#FF0000FF");
		// The three inserts get ids 1 to 3.
		assertEquals(3, ds.lastId());
		ArrayList<Elemento> martes = ds.listaDia(1);
		// Day 1 lists Bio at 08:00 before Art at 10:00.
		assertEquals("Bio", martes.get(0).getAsunto());
		assertEquals("Art", martes.get(1).getAsunto());
		ds.updateElemento("Chem", 2, "11:00", "00:45", "#FF00FF00", 1);
		assertEquals("Chem", ds.buscarId(1).getAsunto());
		assertEquals(2, (int) ds.buscarId(1).getDia());
		ds.borrarElemento(2);
		assertNull(ds.buscarId(2));
		ArrayList<Elemento> lista = new ArrayList<Elemento>(ds.todos());
		ds.CargaDatos(lista, 4);
		assertEquals(1, lista.size());
		assertEquals(Arrays.asList("Art", "Chem"), ds.listaAsuntos());
		assertEquals("#FF0000FF", ds.buscarAsunto2("Art"));
		assertNull(ds.buscarAsunto2("Drama"));
		// At this point Art starts at 09:30 on day 4 and Chem ends at 11:45 on day 2.
		assertEquals(9.0, ds.firstHour(), 0);
		assertEquals(11.5, ds.lastHour(), 0);
		ds.fillDataBase(ds.listaDia(2));
		assertEquals(1, ds.todos().size());
		// The table is refilled with one row, and its id follows on to 4.
		assertEquals(4, ds.lastId());
		ds.close();
	}

	@Test
	public void nextEvent_wrapsRoundTheWeek() {
		ds.openW();
		// An empty table has no next event.
		assertNull(ds.nextEvent(0, "00:00"));
		ds.crearElemento("Late", 6, "20:00", "01:00", "");
		assertEquals("Late", ds.nextEvent(1).getAsunto());
		ds.crearElemento("Early", 0, "08:00", "01:00", "");
		ds.crearElemento("Second", 0, "09:00", "01:00", "");
		// Searching from Sunday at 21:00 wraps round to Monday at 08:00.
		assertEquals("Early", ds.nextEvent(6, "21:00").getAsunto());
		// Only events after 08:30 count, so Second is found rather than Early.
		assertEquals("Second", ds.nextEvent(0, "08:30").getAsunto());
		assertEquals("Late", ds.nextEvent(3).getAsunto());
		assertEquals("Early", ds.nextEvent(1).getAsunto());
		ds.close();
	}

	@Test
	public void upgrade_fromAnOlderVersionRecreatesTheTable() {
		File archivo = contexto().getDatabasePath("Eventosdb");
		archivo.getParentFile().mkdirs();
		SQLiteDatabase viejo = SQLiteDatabase.openOrCreateDatabase(archivo, null);
		viejo.execSQL("CREATE TABLE eventos(_id integer primary key, asunto TEXT)");
		viejo.execSQL("INSERT INTO eventos(asunto) VALUES ('old')");
		// Version 6, with one old row and no colour column.
		viejo.setVersion(6);
		viejo.close();
		ds.openW();
		// Opening the database for writing rebuilds the table, so the old row is gone and the
		// colour column exists.
		assertEquals(0, ds.todos().size());
		ds.crearElemento("New", 3, "12:00", "01:00", "#FF009900");
		assertEquals("#FF009900", ds.todos().get(0).getColor());
		ds.close();
	}
}
