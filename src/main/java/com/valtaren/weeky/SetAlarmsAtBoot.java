/*
 * After the device boots, finds today's next event from the current time and sets its alarm. It
 * then re-arms the reminder through AlarmReceiver.
 */
package com.valtaren.weeky;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetAlarmsAtBoot extends BroadcastReceiver {
    public static String horaActual() {
        Date ahora = new Date();
        // "HH" runs 0-23, so the hour after midnight is 00:MM and that day's events still count.
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm");
        return formateador.format(ahora);
    }//hora actual

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts other than boot completed are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            int dia = dayOfWeek();
            String hora = horaActual();

            DataSource dataSource = new DataSource(context);
            dataSource.openR();
            // The day index and the "HH:mm" time are the lookup keys.
            Elemento e = dataSource.nextEvent(dia, hora);
            dataSource.close();
            dataSource.setAlarm(e, context);

            AlarmReceiver am = new AlarmReceiver();
            am.SetReminder(context);
        }
    }//onReceive

    // Monday = 0 ... Sunday = 6
    int dayOfWeek() {
        int indice = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2, so Monday gives 0, Saturday gives 5, and
        // Sunday gives -1, which becomes 6.
        indice -= 2;
        if (indice == -1)
            indice = 6;
        return indice;
    }
}
