package com.android.SOM_PDA.GPS;

/**
 * Servei de localització per a Android anterior a 8.0 (IniciBBDD l'inicia amb startService quan
 * l'API és menor que 26; a partir de 26 s'usa LocationService). Below API 26 LocationService runs
 * without a notification, so this is LocationService under the name IniciBBDD starts.
 */
public class GPSservice extends LocationService {
}
