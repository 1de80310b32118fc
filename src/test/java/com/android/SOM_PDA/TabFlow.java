package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The ticket's tab screens as an agent fills them. Robolectric's TabHost does not start tab
 * contents, so a tab's screen is built here from the intent its tab host holds, with the tab
 * activity as its parent.
 */
public final class TabFlow {

    private TabFlow() {
    }

    /**
     * Robolectric's tab host tells its listener of every selection, also of the tab already
     * selected; a device's does not. LlocTabActivity's listener selects the tab it is told of, so
     * without this the two would call each other for ever.
     */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowTabHost {
        @Implementation
        @Override
        protected void setCurrentTabByTag(String tag) {
            if (!tag.equals(getCurrentTabTag())) super.setCurrentTabByTag(tag);
        }
    }

    /** A screen started inside the tab activity, as its tab host would. */
    public static <T extends Activity> ActivityController<T> child(TabActivity host, Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        shadowOf(controller.get()).setParent(host);
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The screen of the tab with this tag. */
    public static <T extends Activity> ActivityController<T> tab(TabActivity host, String tag, Class<T> screen) {
        ShadowTabHost tabs = Shadow.extract(host.getTabHost());
        TabHost.TabSpec spec = tabs.getSpecByTag(tag);
        return child(host, screen, ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
    }

    /** The plate, its country (E) from the list, and the first brand the typed text suggests. */
    public static void fillVehicle(TabActivity host, String plate, String brand) {
        ActivityController<Vehicle> controller = tab(host, "vehicle", Vehicle.class);
        Vehicle vehicle = controller.get();
        ((EditText) vehicle.findViewById(R.id.objMat)).setText(plate);
        Spinner countries = vehicle.findViewById(R.id.spinner);
        for (int i = 0; i < countries.getCount(); i++) {
            View row = countries.getAdapter().getView(i, null, countries);
            if ("E".equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
                countries.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
        if (brand != null) {
            pick(vehicle.findViewById(R.id.objListMarca), brand);
        }
        controller.pause();
    }

    /** Types into a suggestion field and taps its first suggestion. */
    public static void pick(AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        for (int i = 0; i < 40 && field.getAdapter().getCount() == 0; i++) {
            sleep(100);
            ShadowLooper.idleMainLooper();
        }
        field.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        shadowOf(suggestions).performItemClick(0);
        ShadowLooper.idleMainLooper();
    }

    /** The print tab: its handler starts the preview. */
    public static ActivityController<PreviewActivity> preview(TabActivity host) {
        tab(host, "imprimir", PreviewActivityHandler.class);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return preview;
    }

    /** Saving and sending run on threads of their own, which report to the screen when done. */
    public static Intent waitForStart(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
