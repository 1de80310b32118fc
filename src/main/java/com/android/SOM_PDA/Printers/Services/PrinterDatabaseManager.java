/*
 * Keeps saved Bluetooth printers as name and address rows in a one-table SQLite database. The
 * constructor opens a writable handle kept in dbase, and all the other methods reuse it, so
 * close() must be called after them. addDevice skips addresses that are already stored, getDevice
 * returns every row as a BluetoothDevice, and Delete empties the table.
 */
package com.android.SOM_PDA.Printers.Services;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.SOM_PDA.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class PrinterDatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bluetooth_devices.db";
    private static final int DATABASE_VERSION = 1;
    private static final String DEVICES_TABLE = "bluetooth_devices";

    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    private SQLiteDatabase dbase;

    public PrinterDatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the writable database runs onCreate on first use, so the table exists before any
        // other method runs.
        dbase = this.getWritableDatabase();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + DEVICES_TABLE + " (" + NAME + " text, " + ADDRESS + " text);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so all stored devices are lost.
        db.execSQL("DROP TABLE IF EXISTS " + DEVICES_TABLE);
        onCreate(db);
    }

    public void Delete() {
        dbase.execSQL("DELETE FROM " + DEVICES_TABLE + " ");
    }

    public void addDevice(String name, String dir) {
        String query = "SELECT * FROM " + DEVICES_TABLE + " where " + " " + ADDRESS + " = ? ";
        Cursor cursor = dbase.rawQuery(query, new String[]{String.valueOf(dir)});
        // Duplicates are detected by address only. If an address is already stored, a new name for
        // it is not saved and the old name stays.
        if (cursor != null && cursor.getCount() == 0) {
            String addSQL = "INSERT INTO " + DEVICES_TABLE + " (" + NAME + ", " + ADDRESS + ") VALUES(?, ?)";
            dbase.execSQL(addSQL, new Object[]{String.valueOf(name), String.valueOf(dir)});
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    public List<BluetoothDevice> getDevice() {
        String[] columns = {NAME, ADDRESS};
        List<BluetoothDevice> list = new ArrayList<>();
        Cursor cursor = dbase.query(DEVICES_TABLE, columns, null, null, null, null, null);
        if (cursor != null) {
            // An empty table gives an empty list, not null.
            if (cursor.moveToFirst()) {
                int name = cursor.getColumnIndex(NAME);
                int dir = cursor.getColumnIndex(ADDRESS);
                do {
                    String nombre = cursor.getString(name);
                    String direccion = cursor.getString(dir);
                    BluetoothDevice device = new BluetoothDevice(nombre, direccion);
                    list.add(device);
                } while (cursor.moveToNext());
            }

            cursor.close();

        }

        return list;

    }


    @Override
    public void close() {

        // The shared handle is closed only if it is still open, so a second call does nothing.
        if (dbase != null && dbase.isOpen()) {
            dbase.close();
        }

    }
}
