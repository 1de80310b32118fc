package com;

/**
 * Holds the ticket being made, shared by the screens of a ticket; resetDenuncia starts a new one.
 */
public class SingletonDenuncia {

    private static SingletonDenuncia instance;

    private Denuncia denuncia = new Denuncia();

    private SingletonDenuncia() {
    }

    public static synchronized SingletonDenuncia getInstance() {
        if (instance == null) {
            instance = new SingletonDenuncia();
        }
        return instance;
    }

    public Denuncia getDenuncia() {
        return denuncia;
    }

    public void setDenuncia(Denuncia denuncia) {
        this.denuncia = denuncia;
    }

    public void resetDenuncia() {
        denuncia = new Denuncia();
    }
}
