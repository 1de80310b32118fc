/*
 * Loads two serialized settings objects from a private file at creation, keeps a one-slot plate
 * list, and runs a repeating half-second timer that empties the list once the configured reset
 * interval has passed. Settings screens are opened with startActivityForResult, and their returned
 * objects replace the in-memory settings. SaveCfg writes both objects in the same order LoadCfg
 * reads them. The timer is posted in onCreate and onResume and removed in onPause and onDestroy.
 */
package com.android.SOM_PDA.reconeixementImatges;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LainActivity extends Activity implements View.OnClickListener {

    /**
     * Parsed from IniciBBDD's institution setting; a non-numeric value makes parseInt throw
     * NumberFormatException in onCreate.
     */
    private int frames;
    /**
     * Size of the plate list; the timer clears this many entries.
     */
    private final int m_nNumList=1;
    private int m_nNumPlate=0;

    private static final String TAG = "MainActivity: ";

    /**
     * Request codes that onActivityResult uses to tell which settings screen returned.
     */
    protected final int CODE_ANPR_CFG = 1;
    protected final int CODE_ACTION_CFG = 2;

    /**
     * File name in app-private storage, shared by SaveCfg and LoadCfg.
     */
    protected final String m_sFileCfg = "EdgeLprDemo.dat";

    // Settings
    protected AnprCfg m_oAnprCfg= null;
    /**
     * Its nResetPlateQueu drives the timer reset, and the timer reads it every 500 ms, so this
     * field must be non-null while the timer runs.
     */
    protected ActionCfg m_sActionCfg= null;

    // Plate String
    private String[] m_szPlateList;



    // EDGE LPR initialized?
    protected int m_nInitialized=0;
    // LPR running?
    protected int m_nLprRunning=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults are created first and stay in place when no file exists. If the first object
        // loads and the second fails, the loaded AnprCfg is kept alongside the default ActionCfg.
        m_oAnprCfg= new AnprCfg();
        m_sActionCfg= new ActionCfg();

        // Cargamos los datos guardados de configuracion
        try {
            LoadCfg();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //coger buffer de la clase principal IniciBBDD
        frames=Integer.parseInt(IniciBBDD.institucio.getFramesOCR());

        // Every slot starts as the empty string, the same value the timer resets to.
        m_szPlateList = new String[m_nNumList];
        for(int i=0; i<m_nNumList; i++) {
            m_szPlateList[i]= "";
        }

        GetMainViewCtrID();
        SetMainViewListeners();

        FrameLayout fl = (FrameLayout) findViewById(R.id.consultar_dgt_container_ocr);

        // Baseline for the reset interval measured by timerRunnable.
        startTime = System.currentTimeMillis();

        // postDelayed returns false when the handler's looper is exiting, which is reported with a
        // toast.
        if(!timerHandler.postDelayed(timerRunnable, 0)) {
            showToast("Timer error");
        }

    }




    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer stays stopped while paused and is posted again in onResume.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already posted the runnable, so removing it before posting again keeps a
        // single 500 ms chain instead of two.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * A cancelled result keeps the previous settings. The returned objects are not written to the
     * file here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            case CODE_ANPR_CFG: {
                if(resultCode == RESULT_OK) {
                    m_oAnprCfg= (AnprCfg)intent.getSerializableExtra("AnprCfg");
                }
                break;
            }
            case CODE_ACTION_CFG: {
                if(resultCode == RESULT_OK) {
                    m_sActionCfg= (ActionCfg)intent.getSerializableExtra("ActionCfg");
                }
                break;
            }
            default: break;
        }
    }

    protected void ConfigAnpr() {
        Intent intent= new Intent();
        intent.setClass(getApplicationContext(), ConfAnprActivity.class);
        // The current settings travel as a Serializable extra, and the result is read back under
        // the same key.
        intent.putExtra("AnprCfg", m_oAnprCfg);
        startActivityForResult(intent, CODE_ANPR_CFG);
    }
    protected void ConfigActions() {
        Intent intent= new Intent();
        intent.setClass(getApplicationContext(), ConfActionActivity.class);
        intent.putExtra("ActionCfg", m_sActionCfg);
        startActivityForResult(intent, CODE_ACTION_CFG);
    }

    /**
     * Writes AnprCfg and then ActionCfg; LoadCfg casts in that order, so both methods must keep
     * the same sequence.
     */
    protected void SaveCfg() {
        FileOutputStream fos = null;
        try {
            fos= openFileOutput(m_sFileCfg, Context.MODE_PRIVATE);
            ObjectOutputStream oos= new ObjectOutputStream(fos);
            oos.writeObject(m_oAnprCfg);
            oos.writeObject(m_sActionCfg);
            // Push the buffered object data down to the file stream
            oos.flush();
        } catch (FileNotFoundException ex) {
            Log.v(TAG, ex.getLocalizedMessage());
        } catch (IOException ex) {
            Log.v(TAG, ex.getLocalizedMessage());
        } catch (Exception ex) {
            Log.v(TAG, ex.getLocalizedMessage());
        } finally {
            // The inner catch also covers the case where openFileOutput failed and fos is still
            // null.
            try {
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A missing file means nothing has been saved yet, and the defaults set in onCreate remain.
     */
    protected void LoadCfg() throws StreamCorruptedException,Exception {
        FileInputStream fis= null;
        try{
            fis= openFileInput(m_sFileCfg);
            ObjectInputStream ois= new ObjectInputStream(fis);
            m_oAnprCfg= (AnprCfg)ois.readObject();
            m_sActionCfg= (ActionCfg)ois.readObject();
            fis.close();
        } catch (FileNotFoundException ex) {
            Log.v(TAG, ex.getLocalizedMessage());
            // No settings stored
            return; }
        catch (StreamCorruptedException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            Log.v(TAG, ex.getLocalizedMessage());
            return;
        } catch (Exception ex) {
            Log.v(TAG, ex.getLocalizedMessage());
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void GetMainViewCtrID() {

    }
    public void SetMainViewListeners() {

    }

    /**
     * Acts only when initialized and not already running, and then sets the running flag, so the
     * ready toast appears once.
     */
    void SetAnprStatus() {
        if(m_nInitialized != 1) {
            return;
        }
        if(m_nLprRunning == 1) {
            return;
        }
        showToast("EdgeLpr ready to read plates");
        m_nLprRunning= 1;
        return;
    }
    // Shows toast
    public void showToast(final String toast)
    {
        // Toasts must be shown on the UI thread; runOnUiThread lets callers on other threads use
        // this method.
        runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(getApplication(), toast, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    /**
     * Created during field initialization, so it posts to the looper of the thread constructing
     * the activity.
     */
    Handler timerHandler = new Handler();

    long startTime = 0;


    // runs without a timer by reposting this handler at the end of the runnable
    Runnable timerRunnable = new Runnable() {

        @Override

        public void run() {

            long millis = System.currentTimeMillis() - startTime;

            int seconds = (int) (millis / 1000);

            int minutes = seconds / 60;

            seconds = seconds % 60;

            // The whole elapsed seconds are compared, not the count within the minute. With
            // nResetPlateQueu 10, the queue clears once 11 seconds have passed; 0 disables the reset.
            if(m_sActionCfg.nResetPlateQueu > 0 && millis / 1000 > m_sActionCfg.nResetPlateQueu) {
                // Eliminamos toda la cola de matriculas
                for (int i = 0; i < m_nNumList; i++) {
                    m_szPlateList[i] = "";
                }

                // Resetting the baseline makes clearing repeat. Because checks run every 500 ms,
                // with a value of 10 each clear lands between 11.0 and 11.5 seconds after the
                // previous baseline.
                startTime = System.currentTimeMillis();
            }

            // Reposting keeps the loop alive; only removeCallbacks in onPause or onDestroy stops
            // it.
            timerHandler.postDelayed(this, 500);

        }

    };










}
