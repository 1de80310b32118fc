/*
 * Click listener for a Principal dialog that keeps its activity reference and ignores every click.
 */
package com.android.SOM_PDA;

import android.content.DialogInterface;

class PrincipalNoOpListener2 implements DialogInterface.OnClickListener {
    final Principal activity;
    PrincipalNoOpListener2(final Principal thisActivity) {
        activity = thisActivity;
    }
    public void onClick(final DialogInterface dialog, final int which) {
        // NoOp
    }
}
