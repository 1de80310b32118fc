/*
 * Holds one list row for RecupDen: display text, ticket number, a free text field (where RecupDen
 * stores the photo count), infraction id and agent code. setRecupDenObj fills the first four
 * fields; the agent is set separately and stays "" if never set.
 */
package com.android.SOM_PDA;

public class RecupDenObj {

    private String tvDescri = "";
    private String butlleta = "";
    private String param = "";
    private String DBOInfrac = "";
    private String agent = "";

    public void setRecupDenObj(String _tvDescri, String _butlleta, String _param, String _DBOInfrac) {
        tvDescri = _tvDescri;
        butlleta = _butlleta;
        param = _param;
        DBOInfrac = _DBOInfrac;
    }

    public String getTvDescri() {
        return tvDescri;
    }

    public String getButlleta() {
        return butlleta;
    }

    public String getParam() {
        return param;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getDBOInfrac() {
        return DBOInfrac;
    }

    public void setDBOInfrac(String DBOInfrac) {
        this.DBOInfrac = DBOInfrac;
    }
}
