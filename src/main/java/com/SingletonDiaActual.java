package com;

import java.util.Calendar;

/**
 * A l'assignar el valor al constructor podem saber el dia de l'app posada en marxa
 */
public class SingletonDiaActual {

    private static final SingletonDiaActual ourInstance = new SingletonDiaActual();
    private int diaActual;

    public static SingletonDiaActual getInstance() {
        return ourInstance;
    }

    private SingletonDiaActual() {
        Calendar c = Calendar.getInstance();
        // Day of year (1–366), taken once at class load; a date change while running is not seen.
        diaActual = c.get(Calendar.DAY_OF_YEAR);
    }

    public int getDiaActual(){
        return diaActual;
    }
}
