/*
 * Keeps one eagerly created pair of strings: the menu to open and the field to focus in it. Both
 * start empty, and init clears them again.
 */
package com.android.SOM_PDA;

public class SingletonMenu {
    private static final SingletonMenu ourInstance = new SingletonMenu();

    private String menu_to_open="";
    private String camp_to_focus="";

    public String getMenu_to_open() {
        return menu_to_open;
    }

    public String getCamp_to_focus() {
        return camp_to_focus;
    }

    public void init(){
        menu_to_open="";
        camp_to_focus="";
    }

    /**
     * For example, "menu%%field" stores "menu" and "field", and "a%%b%%c" keeps only "a" and "b".
     * A value with no "%%" clears the field, and "" clears both.
     */
    public void setMenu_to_open(String menu_to_open) {
        if(menu_to_open.equals("")){
            this.menu_to_open="";
            this.camp_to_focus="";
        }else if(menu_to_open.contains("%%")){
            String[] menu_to_focus=menu_to_open.split("%%", -1);
            this.menu_to_open=menu_to_focus[0];
            this.camp_to_focus=menu_to_focus[1];
        }else {
            this.menu_to_open = menu_to_open;
            this.camp_to_focus="";
        }
    }

    public static SingletonMenu getInstance() {
        return ourInstance;
    }

    SingletonMenu() {
    }
}
