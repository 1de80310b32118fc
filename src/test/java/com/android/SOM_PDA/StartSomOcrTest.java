package com.android.SOM_PDA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.SingletonDenuncia;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.lecturasSomOcr.ControllerDataBaseLecturas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * J33: the OCR app hands over a reading (lecturas.db) with an agent's login; the agent picks the
 * infraction and a traffic ticket opens filled from the reading.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSomOcrTest {

    @Before
    public void setUp() throws Exception {
        tearDown();
        AppEnv.setUp();
        SingletonDenuncia.getInstance().resetDenuncia();
        // the infraction the institution offers to readings
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(Environment.getExternalStorageDirectory(),
                "SOMINTEC/Dades/butlleti.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE DETINFRAC SET ALIAS_SOMOCR = 'Velocitat' WHERE IPRDBOIDE = '1003'");
        db.close();
    }

    /** No reading is left pending for the next test. */
    @After
    public void tearDown() {
        SingletonOcrDenuncia.getInstance().reset();
    }

    @Test
    public void ocrAppLogsInAndATicketOpensFromTheReading() {
        // what the OCR app wrote into the readings database: the plate, its picture and its data
        ContentValues lectura = new ContentValues();
        lectura.put("MATRICULA", "1234BCD");
        lectura.put("FECHA_HORA", "20240510101500");
        lectura.put("IS_IMAGE", 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        lectura.put("IMAGEN", png.toByteArray());
        lectura.put("INFORMACION_DGT", "{\"matricula\":\"1234 BCD\",\"modeloCoche\":\"IBIZA\",\"descripcionVehiculo\":\"SEAT\"}");
        long id = ControllerDataBaseLecturas.getInstance().insert("lecturas", lectura);

        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("granted", "OK")
                .putExtra("SOM_OCR_LOGIN_FROM_PASS", "1001||policia||" + id);
        IniciBBDD inici = Robolectric.buildActivity(IniciBBDD.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        // no login to type: the infraction to pick and "Denunciar"
        assertEquals(View.INVISIBLE, inici.findViewById(R.id.lnInici_usuari).getVisibility());
        assertEquals("Velocitat", ((TextView) ((Spinner) inici.findViewById(R.id.sp_config_hide_codanul)).getSelectedView()).getText().toString());
        Button denunciar = inici.findViewById(R.id.btn_acces);
        assertEquals("Denunciar", denunciar.getText().toString());

        denunciar.performClick();
        ShadowLooper.idleMainLooper();
        Principal menu = Robolectric.buildActivity(Principal.class, shadowOf(inici).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Intent ticket = shadowOf(menu).getNextStartedActivity();
        assertEquals(ConstMENU.NOVADEN_ID, ticket.getStringExtra(NovaDenTab.SRC));
        NovaDenTab tabs = Robolectric.buildActivity(NovaDenTab.class, ticket).setup().get();
        InfraccioBBDD infraccio = Robolectric.buildActivity(InfraccioBBDD.class, new Intent(tabs, InfraccioBBDD.class)).setup().get();
        Vehicle vehicle = Robolectric.buildActivity(Vehicle.class, new Intent(tabs, Vehicle.class)).setup().get();

        // the infraction picked, the reading's vehicle, and its picture as the ticket's photo
        assertEquals("48101", ((EditText) infraccio.findViewById(R.id.objCodinfrac)).getText().toString());
        assertEquals("1234BCD", ((EditText) vehicle.findViewById(R.id.objMat)).getText().toString());
        assertEquals("SEAT", ((EditText) vehicle.findViewById(R.id.objListMarca)).getText().toString());
        assertEquals("IBIZA", ((EditText) vehicle.findViewById(R.id.objModel)).getText().toString());
        String butlleti = ((EditText) infraccio.findViewById(R.id.objButlleti)).getText().toString();
        String[] photos = new File(IniciBBDD.session.getArrelApp_temp()).list((d, name) -> name.startsWith("IMG_") && name.contains(butlleti));
        assertEquals(1, photos.length);
    }

    @Test
    public void theOcrAppClosesThisAppOrElseTheLauncherOpens() {
        SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().setLectura("7");
        StartSomOcr close = Robolectric.buildActivity(StartSomOcr.class, new Intent().putExtra("SOM_OCR", true)).setup().get();
        assertTrue(close.isFinishing());
        assertEquals("", SingletonOcrDenuncia.getInstance().getDenunciaSomOcr().getLectura());

        StartSomOcr open = Robolectric.buildActivity(StartSomOcr.class, new Intent()).setup().get();
        assertEquals(IniciBBDD.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }
}
