package com.valtaren.weeky;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

/**
 * Supplies the rows of a widget list with the events of one weekday. The day is read from the
 * "dia" extra and defaults to 1.
 */
public class RemoteEventFactory implements RemoteViewsService.RemoteViewsFactory {
    ArrayList<Elemento> arrayLista;
    Context ctxt = null;
    Pixelator p = new Pixelator();
    int dia;

    public RemoteEventFactory(Context ctxt, Intent intent) {
        this.ctxt = ctxt;
        dia = intent.getIntExtra("dia", 1);
        //Create a DataSource object to manage the database
        DataSource dataSource = new DataSource(ctxt);
        dataSource.openR();
        arrayLista = dataSource.listaDia(dia);
        dataSource.close();

    }//Constructor

    @Override
    public void onCreate() {

        // No implementado
    }

    @Override
    public void onDataSetChanged() {
        /* Se llama cada vez que se refresca */

        Log.d("datasetchanged", dia + "");
        // The list is reloaded from the database each time the widget refreshes, so changes made
        // in the app show up.
        arrayLista.clear();
        DataSource dataSource = new DataSource(ctxt);
        dataSource.openR();
        arrayLista = dataSource.listaDia(dia);
        dataSource.close();


    }

    @Override
    public void onDestroy() {


    }

    @Override
    public int getCount() {
        // Devuelve el número de elementos

        return arrayLista.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(ctxt.getPackageName(),
                R.layout.evento_widget);

        Elemento e = arrayLista.get(position);

        row.setTextViewText(R.id.idAsunto, "" + e.getAsunto());
        row.setTextViewText(R.id.idInicial, e.getInicio());
        // The end time is computed as getFinal() plus getInicio(), so getFinal() holds a duration;
        // Normalizar wraps an end past midnight.
        row.setTextViewText(R.id.idFinal, "" + p.Normalizar(p.sumaHoras(e.getFinal(), e.getInicio())));


        return (row);
    }

    @Override
    public RemoteViews getLoadingView() {
        return (null);
    }

    @Override
    public int getViewTypeCount() {
        return (1);
    }

    @Override
    public long getItemId(int position) {
        return (position);
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions and change whenever the list reloads, so they are not stable.
        return (false);
    }
}
