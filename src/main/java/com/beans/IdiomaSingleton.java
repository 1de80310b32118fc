package com.beans;

import java.util.Locale;

public class IdiomaSingleton {


    /**
     * Created eagerly when the class loads. The constructor is public, so other instances can
     * still be made.
     */
    private static final IdiomaSingleton ourInstance = new IdiomaSingleton();
    private String codidioma;
    private Locale locale;

    private final String defaultLocaleCode = "es-ES";
    private String print_idioma;

    public IdiomaSingleton() {
    }

    public static IdiomaSingleton getInstance() {
        return ourInstance;
    }

    public String getPrint_idioma() { return print_idioma; }

    public void setPrint_idioma(String print_idioma) {
        this.print_idioma = print_idioma;
    }

    /**
     * A null code falls back to "es-ES".
     */
    public String getCodidioma() {
        return codidioma == null ? defaultLocaleCode : codidioma;
    }

    public void setCodidioma(String codidioma) {
        this.codidioma = codidioma;
    }

    public void setCodidiomaLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * The Locale is built once from the code and then cached. A later setCodidioma does not change
     * it; only setCodidiomaLocale replaces it.
     */
    public Locale getCodidiomaLocale() {
        if(locale ==null) {
            locale = new Locale(getCodidioma());
        }
        return locale;
    }
    public void initPrint_idioma() {
        print_idioma = null;
    }
}
