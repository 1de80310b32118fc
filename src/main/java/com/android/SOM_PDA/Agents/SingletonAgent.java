/*
 * Holds one process-wide instance, created when the class loads, whose public agent field starts
 * as a new Agent.
 */
package com.android.SOM_PDA.Agents;

public class SingletonAgent {

    //region Variables
    private static final SingletonAgent ourInstance = new SingletonAgent();
    public Agent agent;
    //endregion

    public static SingletonAgent getInstance() {
        return ourInstance;
    }

    private SingletonAgent() {
        agent = new Agent();

    }


}
