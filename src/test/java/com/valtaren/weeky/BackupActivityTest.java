/*
 * Robolectric tests of BackupActivity. The first saves, loads, clears and removes the backup
 * through its buttons, answering each confirmation on the latest AlertDialog. The second loads a
 * truncated file and checks that the stored events are untouched.
 */
package com.valtaren.weeky;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackupActivityTest extends Prueba {

	static void responder(int boton) {
		// Clicks the given button of the latest dialog, then waits for the work it starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
		esperar();
	}

	@Test
	public void backupScreen_saveLoadClearAndRemove() throws Exception {
		// The subject holds &, quotes and <, which the XML round trip must keep.
		crear("Tom & \"Jerry\" <3>", 2, "08:00", "00:45");
		BackupActivity b = Robolectric.buildActivity(BackupActivity.class).setup().get();
		// With no backup file yet, loading and removing are disabled.
		assertFalse(b.loadData.isEnabled());
		assertFalse(b.removeFiles.isEnabled());
		b.saveData.performClick();
		assertTrue(b.savedXml.exists());
		assertTrue(b.loadData.isEnabled());
		assertTrue(b.removeFiles.isEnabled());
		// A second save leaves the earlier file behind as "backup.old".
		b.saveData.performClick();
		assertTrue(new File(b.directory, "backup.old").exists());

		b.clearData.performClick();
		// Cancelling keeps the event.
		responder(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, todos().size());
		b.clearData.performClick();
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, todos().size());

		b.loadData.performClick();
		responder(DialogInterface.BUTTON_POSITIVE);
		Elemento e = todos().get(0);
		assertEquals("Tom & \"Jerry\" <3>", e.getAsunto());
		assertEquals(2, (int) e.getDia());
		assertEquals("08:00", e.getInicio());
		assertEquals("00:45", e.getFinal());
		assertEquals("", e.getColor());
		AlarmManager am = (AlarmManager) contexto().getSystemService(Context.ALARM_SERVICE);
		// Loading arms the alarm of the loaded event.
		assertEquals(e.getId(), shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getLongExtra("id", 0));

		b.removeFiles.performClick();
		assertFalse(b.savedXml.exists());
		assertFalse(b.loadData.isEnabled());
		assertFalse(b.removeFiles.isEnabled());
	}

	@Test
	public void load_brokenFileLeavesTheEventsAsTheyAre() throws Exception {
		crear("Keep", 1, "10:00", "01:00");
		BackupActivity b = Robolectric.buildActivity(BackupActivity.class).setup().get();
		FileWriter w = new FileWriter(b.savedXml);
		// The XML ends in the middle of an attribute.
		w.write("<eventos><evento asunto=");
		w.close();
		// Enabled by hand, because no save has enabled it.
		b.loadData.setEnabled(true);
		b.loadData.performClick();
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, todos().size());
		assertEquals("Keep", todos().get(0).getAsunto());
	}
}
