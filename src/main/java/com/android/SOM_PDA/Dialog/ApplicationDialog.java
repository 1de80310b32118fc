/*
 * Holds the content and outcome of one dialog: the icon, title, message and button labels to show,
 * whether touching outside may close it, whether its activity is open, and which button closed it.
 * The fields are package-private so ApplicationDialogActivity reads and writes them directly after
 * SingletonApplicationDialog hands the object over.
 */
package com.android.SOM_PDA.Dialog;

public class ApplicationDialog {

    public static final int NO_DIALOG_RESULT = 0;
    public static final int OK_DIALOG_RESULT = 1;
    public static final int KO_DIALOG_RESULT = 2;

    String iconName;
    String titleName;
    String messageValue;
    /**
     * Stays NO_DIALOG_RESULT until a button press sets OK_DIALOG_RESULT or KO_DIALOG_RESULT.
     */
    int dialogResult = NO_DIALOG_RESULT;
    Boolean isHendCancelable = true;
    String positiveButton;
    String negativeButton;
    Boolean isDialogActivityOpened = false;
    private String mState;


    public String getIconName() {
        return iconName;
    }

    /**
     * Cuts the name at the first ".png", so "alert.png" becomes "alert", the plain name that
     * drawable lookup by name expects; a null name throws a NullPointerException.
     */
    public void setIconName(String iconName) {

        if (iconName.contains(".png")) {
            String formatedIconName = iconName.substring(0, iconName.indexOf(".png"));
            this.iconName = formatedIconName;
        }
        else {
            this.iconName = iconName;
        }
    }

    /**
     * Stores iconName as given, without the ".png" stripping that the three-argument constructor
     * applies.
     */
    public ApplicationDialog(String iconName, String titleName, String messageValue, String positiveButton, String negativeButton) {

        this.iconName = iconName;
        this.titleName = titleName;
        this.messageValue = messageValue;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    public ApplicationDialog(String titleName, String messageValue) {

        this.titleName = titleName;
        this.messageValue = messageValue;
    }

    public ApplicationDialog(String iconName, String titleName, String messageValue) {
        this.titleName = titleName;
        this.messageValue = messageValue;
        if (iconName != null) {
            setIconName(iconName);
        }
    }

    public ApplicationDialog(String titleName, String messageValue, String positiveButton, String negativeButton) {
        this.titleName = titleName;
        this.messageValue = messageValue;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
    }

    public ApplicationDialog(String messageValue) {

        this.messageValue = messageValue;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }
}
