/*
 * Entry activity that, on each resume, either shuts the app down or moves on to IniciBBDD. When
 * its intent carries SOM_OCR set to true, it resets SingletonOcrDenuncia and finishes every
 * activity in its task affinity. It then asks ActivityManager to kill this package's background
 * processes; otherwise it starts IniciBBDD.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class StartSomOcr extends Activity {

    private Boolean isSomOcr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_som_ocr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.getIntent().getBooleanExtra("SOM_OCR", false)){
            isSomOcr = true;
            SingletonOcrDenuncia.getInstance().reset();
            finishAffinity();
            killThisPackageIfRunning(getApplicationContext());
        }else {
            // This runs on every resume, not just creation, so each return to this activity starts
            // IniciBBDD again.
            startActivity(new Intent(this, IniciBBDD.class));
        }
    }

    private void killThisPackageIfRunning(final Context context) {
        SingletonOcrDenuncia.getInstance().reset();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(context.getPackageName());
    }

    /**
     * Returns false when the package has no launch intent or the activity is not found. Otherwise
     * it replaces the launch intent's component with activityName and starts it.
     */
    public static boolean openApp(Context context, String packageName, String activityName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.setComponent(new ComponentName(packageName, activityName));
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

}
