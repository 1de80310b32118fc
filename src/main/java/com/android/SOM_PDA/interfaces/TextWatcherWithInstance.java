/*
 * Text-change callback that also passes the EditText whose text changed.
 */
package com.android.SOM_PDA.interfaces;

import android.widget.EditText;

public interface TextWatcherWithInstance {

    void onTextChanged(EditText editText, CharSequence s, int start, int before, int count);

}
