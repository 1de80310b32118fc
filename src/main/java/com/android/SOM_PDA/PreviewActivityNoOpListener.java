/*
 * Dialog click listener that keeps a reference to its PreviewActivity and does nothing when
 * clicked.
 */
package com.android.SOM_PDA;

import android.content.DialogInterface;

class PreviewActivityNoOpListener implements DialogInterface.OnClickListener {
    final PreviewActivity activity;

    PreviewActivityNoOpListener(final PreviewActivity activity) {
        this.activity = activity;
    }

    public void onClick(final DialogInterface dialog, final int which) {
        // No op ...
    }
}
