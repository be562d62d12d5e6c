package com.valtaren.weeky;

public interface RelojListener {
    //Receives the start time and the duration picked in the clock dialog

    void setInicial(String inicial);

    void setDuracion(String duracion);

    int isAm();
}
