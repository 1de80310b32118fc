package com.android.SOM_PDA.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * TextWatcher that attaches itself to the view given to the constructor and hands each change
 * to a single callback, with the watched view, the new text and the same start, before and count
 * that TextWatcher.onTextChanged receives. The callback runs on every change, including setText.
 */
public class EasyTextWatcher implements TextWatcher {

    public interface Listener {
        void onTextChanged(TextView view, CharSequence text, int start, int before, int count);
    }

    private final TextView view;
    private final Listener listener;

    public EasyTextWatcher(TextView view, Listener listener) {
        this.view = view;
        this.listener = listener;
        view.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null)
            listener.onTextChanged(view, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
