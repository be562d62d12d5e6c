/*
 * Robolectric tests of the event alarms and the nightly reminder, checked against the shadow alarm
 * and notification managers. The helpers find AlarmReceiver's pending alarm by its requestCode
 * extra: 1 for an event and 2 for the reminder. They read the saved intent back, and fire an alarm
 * by cancelling it and then sending its PendingIntent. Because of that order, the alarm the
 * receiver arms next is the only one left to find.
 */
package com.valtaren.weeky;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmReceiverTest extends Prueba {

	static AlarmManager alarmas() {
		return (AlarmManager) contexto().getSystemService(Context.ALARM_SERVICE);
	}

	static NotificationManager avisos() {
		return (NotificationManager) contexto().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static Intent intento(ScheduledAlarm alarma) {
		return shadowOf(alarma.operation).getSavedIntent();
	}

	/** The pending alarm of AlarmReceiver with this requestCode extra (1 when it has none). */
	static ScheduledAlarm alarma(int requestCode) {
		// Alarms whose intent has no component are skipped. An intent without a "requestCode"
		// extra counts as 1.
		for (ScheduledAlarm a : shadowOf(alarmas()).getScheduledAlarms())
			if (intento(a).getComponent() != null && intento(a).getComponent().getClassName().equals(AlarmReceiver.class.getName())
					&& intento(a).getIntExtra("requestCode", 1) == requestCode)
				return a;
		return null;
	}

	static void disparar(ScheduledAlarm a) throws Exception {
		// Cancelled first so the fired alarm leaves the shadow list, and alarma() afterwards finds
		// only the one armed in response.
		alarmas().cancel(a.operation);
		a.operation.send();
		esperar();
	}

	@Test
	public void eventAlarms_setAfterAChangeNotifiedAndChained() throws Exception {
		// Turns on notification, sound and vibration so that all three can be checked on the
		// event's notification.
		guardar("not_on", true);
		guardar("sonido_on", true);
		guardar("sonido_alerta", "content://settings/system/alarm_alert");
		guardar("vibrar_on", true);
		MainActivity2 a = arrancar(1);
		a.CrearElemento(new Elemento("Dentist", 0, "09:00", "00:30", ""));
		long dentista = todos().get(0).getId();
		// Creating an event arms the event alarm for it.
		assertEquals(dentista, intento(alarma(1)).getLongExtra("id", 0));
		a.CrearElemento(new Elemento("Lunch", 3, "13:00", "01:00", ""));
		long comida = todos().get(1).getId();

		// The pending alarm is cancelled and the receiver is then called by a direct broadcast
		// carrying the event's id.
		alarmas().cancel(alarma(1).operation);
		Intent disparo = new Intent(contexto(), AlarmReceiver.class).putExtra("id", dentista);
		contexto().sendBroadcast(disparo);
		esperar();
		// The notification id is the event id cast to int.
		Notification n = shadowOf(avisos()).getNotification((int) dentista);
		assertEquals("Dentist", shadowOf(n).getContentTitle().toString());
		assertEquals("09:00", shadowOf(n).getContentText().toString());
		assertEquals(Uri.parse("content://settings/system/alarm_alert"), n.sound);
		assertArrayEquals(new long[] { 700, 100, 700, 100, 700 }, n.vibrate);
		// Firing the Dentist alarm arms the next event, Lunch.
		assertEquals(comida, intento(alarma(1)).getLongExtra("id", 0));

		guardar("not_on", false);
		// With notifications off, firing Lunch shows nothing but still arms the next event,
		// wrapping round the week to Dentist.
		disparar(alarma(1));
		assertNull(shadowOf(avisos()).getNotification((int) comida));
		assertEquals(dentista, intento(alarma(1)).getLongExtra("id", 0));

		for (ScheduledAlarm s : shadowOf(alarmas()).getScheduledAlarms())
			alarmas().cancel(s.operation);
		ahora(Calendar.MONDAY, 0, 30);
		// With every alarm cancelled, the boot broadcast must arm both the event alarm and the
		// reminder, requestCode 2.
		contexto().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		esperar();
		assertEquals(dentista, intento(alarma(1)).getLongExtra("id", 0));
		assertNotNull(alarma(2));
	}

	@Test
	public void eventAlarm_startAlreadyPastIsArmedForNextWeek() {
		Calendar antes = Calendar.getInstance();
		// Today as Monday 0 through Sunday 6, at 00:00, which has already passed unless it is
		// exactly midnight.
		new DataSource(contexto()).setAlarm(new Elemento("Past", (antes.get(Calendar.DAY_OF_WEEK) + 5) % 7, "00:00", "01:00", "", 5), contexto());
		long alarma = alarma(1).triggerAtTime;
		// Allows 2 seconds either side, measured against both the clock before the call and the
		// clock now, in case time moved on during setAlarm.
		assertTrue(Math.abs(alarma - semanaSiguiente(antes)) < 2000 || Math.abs(alarma - semanaSiguiente(Calendar.getInstance())) < 2000);
	}

	/** This day's 00:00 a week on, keeping the seconds as setAlarm does; now itself at 00:00. */
	static long semanaSiguiente(Calendar ahora) {
		// Milliseconds since midnight, counting whole minutes only. At 10:15:30 the result is
		// today at 00:00:30 plus seven days. At 00:00:xx pasado is 0, so no week is added.
		long pasado = (ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE)) * 60000L;
		return ahora.getTimeInMillis() - pasado + (pasado > 0 ? 7 * 24 * 3600000L : 0);
	}

	@Test
	public void nightlyReminder_at2202ShownWhenOnAndArmedAgain() throws Exception {
		new AlarmReceiver().SetReminder(contexto());
		Calendar cuando = Calendar.getInstance();
		cuando.setTimeInMillis(alarma(2).triggerAtTime);
		assertEquals(22, cuando.get(Calendar.HOUR_OF_DAY));
		assertEquals(2, cuando.get(Calendar.MINUTE));
		// The reminder is set for 22:02 and falls within the next 24 hours.
		assertTrue(alarma(2).triggerAtTime - System.currentTimeMillis() <= 24 * 3600000L);

		disparar(alarma(2));
		// With "recordatorio_on" unset, firing shows no notification with id -1 but arms the
		// reminder again.
		assertNull(shadowOf(avisos()).getNotification(-1));
		assertNotNull(alarma(2));

		guardar("recordatorio_on", true);
		disparar(alarma(2));
		Notification n = shadowOf(avisos()).getNotification(-1);
		assertEquals(contexto().getString(R.string.checkreminder), shadowOf(n).getContentTitle().toString());
		assertNotNull(alarma(2));
	}
}
