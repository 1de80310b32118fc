/*
 * Plain value holder whose toString picks its display text.
 */
package com.android.SOM_PDA.adapters;

public class State {
    public int id = 0;
    public String name = "";
    public String arg1 = "";
    public String arg2 = "";
    public String arg3 = "";
    public Integer option = 0;

    public State(int id, String name, String arg1, String arg2,String arg3, Integer option) {
        this.id = id;
        this.name = name;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.option = option;
    }

    @Override
    public String toString() {
        // option 0 gives just name; any other value appends arg1 in parentheses, e.g. name Alpha,
        // arg1 B and option 1 give Alpha (B). A null option throws on unboxing.
        if (option == 0) return name;
        else return (name + " (" + arg1 + ")");
    }
}
