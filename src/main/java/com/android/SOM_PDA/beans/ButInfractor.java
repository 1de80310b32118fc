package com.android.SOM_PDA.beans;

/**
 * Infractor part of a bulletin (see Butlleta). Nothing fills it yet: the infractor data are kept
 * in Denuncia.
 */
public class ButInfractor {
}
