/*
 * Eagerly created singleton holding a loading flag that callers set, read and clear. It does no
 * locking or waiting; it only records the state.
 */
package com.android.SOM_PDA;

class WSCallsSemafor
{
    private static final WSCallsSemafor ourInstance = new WSCallsSemafor();

    static WSCallsSemafor getInstance() {
        return ourInstance;
    }

    private Boolean isLoading = false;

    private WSCallsSemafor() {
    }

    public void SetLoading()
    {
        isLoading = true;
    }

    public Boolean GetLoading()
    {
        return isLoading;
    }

    public void DeleteLoading()
    {
        isLoading = false;
    }
}
