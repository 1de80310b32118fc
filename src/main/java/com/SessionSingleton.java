/*
 * Holds one lazily created, process-wide Session. The first getInstance call builds the holder,
 * which starts with a new Session that setSession can replace or set to null.
 */
package com;

import com.beans.Session;

public class SessionSingleton {

    private Session session;
    private static SessionSingleton sessionSingleton;

    private SessionSingleton(){
        if(this.session == null)
            this.session = new Session();
    }

    public static SessionSingleton getInstance(){
        if(sessionSingleton == null)
            sessionSingleton = new SessionSingleton();

        return sessionSingleton;
    }

    public void setSession( Session sessionToSet){
        this.session = sessionToSet;
    }

    /**
     * Returns false only after setSession(null), because the constructor always creates a Session.
     */
    public boolean hasSession(){
        return this.session != null;
    }

    public Session getSession(){
        return this.session;
    }
}
