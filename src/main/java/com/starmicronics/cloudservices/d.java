/*
 * Builds a dialog fragment from a Bundle of arguments. The nested builder a collects a context, a
 * string-resource id, title, message, button labels, an extra string and an f listener. It writes
 * them under fixed keys and returns a d with the listener set directly on its field.
 * onCreateDialog reads the same keys back, fills in defaults and wires the buttons, and the
 * positive button passes the tag and a result Bundle to the listener. Arguments must be set, as
 * a.a() does, before a(FragmentManager), c() or onCreateDialog run.
 */
package com.starmicronics.cloudservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class d extends DialogFragment {
    /**
     * Keys of the result Bundle: b carries the extra string back to the listener and a flags that
     * the positive button was pressed.
     */
    public static final String b = "String";
    public static final String a = "IsPressedPositive";

    private static final String c = "Id";
    private static final String d = "Tag";
    private static final String e = "Title";
    private static final String f = "Message";
    private static final String g = "PositiveButtonTitle";
    private static final String h = "NegativeButtonTitle";

    private String i = null;
    private String j = null;
    private f k = null;

    String a() {
        return i;
    }

    void a(FragmentManager fragmentManager) {
        // The fragment tag is the string resource resolved from the builder's id, so the same id
        // always shows under the same tag.
        show(fragmentManager, getArguments().getString(d));
    }
    void a(String result) {this.i = result;}
    String b() {return j;}
    void b(String note) {this.j = note;}
    /**
     * Returns -1 when no Id was stored, and the int is widened to long.
     */
    long c() { return getArguments().getInt(c, -1); }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();

        // Get tag, titles, message and extra string
        final String tag = args.getString(d);
        // A missing title or message becomes an empty string and a missing positive label becomes
        // "OK"; a missing negative label means no negative button is added.
        String title = args.getString(e) == null ? "" : args.getString(e);
        String message = args.getString(f) != null ? args.getString(f) : "";
        String positiveButtonTitle = args.getString(g) == null ? "OK" : args.getString(g);
        String negativeMessage = args.getString(h);
        final String extraString = args.getString(b);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set title, message and positive button
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Call listener
                        if (k == null) {
                            dialog.cancel();
                            return;
                        }

                        // For a dialog built with extra string "x", the listener receives
                        // IsPressedPositive=true and String="x".
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(a, true);

                        if (extraString != null)
                            bundle.putString(b, extraString);

                        k.a(tag, bundle);
                    }
                });

        if (negativeMessage != null) {
            builder.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        // Create the AlertDialog
        return builder.create();
    }

    static class a {
        private Context a = null;
        private Integer b;
        private String c = null;
        private String d = null;
        private String e = null;
        private String f = null;

        private String g = null;

        private f h = null;

        /**
         * The id must name a string resource, because a() resolves it through the context to form
         * the tag.
         */
        a(Context context, int id) {
            this.a = context;
            this.b = id;
        }

        a a(f listener) {
            this.h = listener;
            return this;
        }

        a a(String title) {
            this.c = title;
            return this;
        }
        a b(String message) {
            this.d = message;
            return this;
        }

        a c(String positiveButtonTitle) {
            this.e = positiveButtonTitle;
            return this;
        }

        a d(String negativeButtonTitle) {
            this.f = negativeButtonTitle;
            return this;
        }

        a e(String extraString) {
            this.g = extraString;
            return this;
        }

        d a() {
            if (a == null) throw new NullPointerException("Context must not be null.");

            // Keys are written out because this class's fields shadow the outer constants
            Bundle args = new Bundle();
            args.putInt("Id", b);
            args.putString("Tag", a.getString(b));
            args.putString("Title", c);
            args.putString("Message", d);
            args.putString("PositiveButtonTitle", e);
            args.putString("NegativeButtonTitle", f);
            args.putString("String", g);

            d dialog = new d();
            dialog.setArguments(args);
            // The listener is kept only in this field and not in the arguments Bundle, so it is
            // lost when the framework recreates the fragment.
            dialog.k = this.h;

            return dialog;
        }
    }
}
