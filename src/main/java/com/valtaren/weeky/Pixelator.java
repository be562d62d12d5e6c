/*
 * Converts between "H:MM" strings, pixel offsets and hour counts, and adds and compares such
 * times. getHour and getMinute split the text at ':' and parse each part. Every string method here
 * therefore needs both parts to be integers and throws on other input. Sums are not wrapped past
 * 23 hours; Normalizar does that separately.
 */
package com.valtaren.weeky;

import java.util.StringTokenizer;

public class Pixelator {

    //Convert hours into pixels so they can be displayed on the screen
    public double HourToPixels(String hour, double pix_per_hour) {
        double pixels = 0;
        int hour_i = getHour(hour);
        int min_i = getMinute(hour);
        // Example: "02:30" at 40 pixels per hour gives 2*40 + 30*40/60 = 100.
        pixels = (hour_i * pix_per_hour) + ((min_i * pix_per_hour) / 60);
        return pixels;
    }

    public String Normalizar(String hourString) {
        String hora;
        int hour_i = getHour(hourString);
        int min_i = getMinute(hourString);
        // Only the hour wraps: "25:10" becomes "01:10", and the minutes pass through unchanged.
        while (hour_i > 23)
            hour_i -= 24;
        hora = String.format("%02d", hour_i) + ":" + String.format("%02d", min_i);

        return hora;
    }

    public String PixelsToHours(double pixels, double pix_per_hour) {
        // mins holds the total minutes and hours the whole hours, and the carry loops add the
        // hours a second time, which the final hours/2 undoes. Example: 100 px at 40 per hour
        // gives mins 150, hours 2; the carries give 30 and 4, so the result is "02:30". At -20 px,
        // mins -30 becomes 30 with hours -1, then 47, giving "23:30".
        int mins = (int) ((pixels * 60) / pix_per_hour);
        int hours = (int) (pixels / pix_per_hour);
        while (mins < 0) {
            mins += 60;
            hours--;
        }
        while (mins > 59) {
            mins -= 60;
            hours++;
        }
        if (hours < 0)
            hours += 48;
        String hora = String.format("%02d", (hours / 2)) + ":" + String.format("%02d", mins);

        return hora;
    }

    public double HourToPixels(double hour, double pix_per_hour) {
        double pixels = hour * pix_per_hour;
        return pixels;
    }

    public int getHour(String hourString) {
        int hora;
        StringTokenizer tokens = new StringTokenizer(hourString, ":");
        hora = Integer.valueOf(tokens.nextToken());
        return hora;
    }

    public int getMinute(String hourString) {
        int minuto;
        StringTokenizer tokens = new StringTokenizer(hourString, ":");
        // Skip the hour token
        Integer.valueOf(tokens.nextToken());
        minuto = Integer.valueOf(tokens.nextToken());
        return minuto;
    }

    public String sumaHoras(String primera, String segunda) {
        String retorno;
        int horasFinal = 0;
        // Minutes are added first and carried into the hours. Example: "23:45" plus "01:30" gives
        // 75 minutes, then 15 with a carry of 1, so the result is "25:15".
        int minutosFinal = getMinute(primera) + getMinute(segunda);
        while (minutosFinal < 0) {
            minutosFinal += 60;
            horasFinal--;
        }
        while (minutosFinal > 59) {
            minutosFinal -= 60;
            horasFinal++;
        }
        horasFinal += getHour(primera) + getHour(segunda);

        retorno = String.format("%02d", horasFinal) + ":" + String.format("%02d", minutosFinal);
        return retorno;
    }//sumaHoras

    /**
     * Strictly later: equal times return false.
     */
    public boolean mayorQue(String primera, String segunda) {
        if (getHour(primera) > getHour(segunda)) {
            return true;
        } else if (getHour(primera) == getHour(segunda) && getMinute(primera) > getMinute(segunda)) {
            return true;
        } else return false;
    }//mayorQue

    public boolean mayorQue(String inicio, String duracion, String hoy) {
        // The unwrapped sum means an end such as "25:15" counts as later than any same-day time.
        String hActual = sumaHoras(inicio, duracion);
        if (getHour(hActual) > getHour(hoy)) {
            return true;
        } else if (getHour(hActual) == getHour(hoy) && getMinute(hActual) > getMinute(hoy)) {
            return true;
        } else return false;
    }//mayorQue
}//pixelator
