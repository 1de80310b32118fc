/*
 * Pairs one line of text with an int origen; PreguntesRespostesPushList right-aligns entries whose
 * origen is 1.
 */
package com.android.SOM_PDA.notificacionsPush;

class RespostesPreguntes {

        public String text;
        public int origen;

        public RespostesPreguntes(String text, int origen) {
            this.text = text;
            this.origen = origen;
        }
}
