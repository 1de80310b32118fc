package updater;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the separate updater program that lays the databases and terminal file into
 * place. The app opens butlleti.db, gravbut.db and terminal.xml from
 * {@code <external storage>/SOMINTEC/Dades/} and never creates them; a run or a test calls
 * {@link #layDown(File, String)} first, inside the app's process (it builds the databases with
 * the platform's SQLiteDatabase).
 *
 * <p>The schema and data are the project's plain SQL files {@code src/main/sql/butlleti.sql} and
 * {@code src/main/sql/gravbut.sql}, read from the class path as {@code /sql/<name>} or else from
 * {@code src/main/sql/} under the working directory.
 *
 * <p>Each lay-down replaces butlleti.db (master data) and creates gravbut.db (recorded tickets)
 * and terminal.xml (terminal id and ticket counters) only where they are missing, so tickets and
 * counters already on the terminal are kept. The other files it lays (the institution's logos,
 * the plate formats of the OCR) are the project's {@code src/main/data/}, which mirrors the
 * external storage root; they are replaced at each lay-down.
 */
public final class Updater {

    /** Stands for the server's base URL in the URL columns of INSTIPARAMETRES. */
    public static final String SERVER_TOKEN = "${SERVER}";

    /** Terminal number written to a new terminal.xml (numeric, as the app requires). */
    public static final String ID_TERMINAL = "001";

    /** Folders beside Dades/ under the SOMINTEC root that the app uses without creating them. */
    private static final String[] SIBLING_DIRS = {
            "Transf", "Proces", "Temp", "Errors", "Firmas", "ImatgesPendents", "Galery",
            "Duplicados", "Logs", "messages", "messagesAvis", "deleteServei", "deleteAlerta",
            "Fotos/PropostaCar/Propostes", "Fotos/PropostaCar/Tmp"
    };

    /** Folders inside Dades/. */
    private static final String[] DADES_DIRS = {
            "TempFotosRecuperats", "FotosDC", "FotosPropostesCar", "SelectedFotos"
    };

    private Updater() {
    }

    /**
     * Lays the app's data files into {@code dadesDir} (normally
     * {@code <external storage>/SOMINTEC/Dades}) and creates the folders the app needs beside it.
     * {@code serverBaseUrl} (e.g. "http://127.0.0.1:8080") replaces {@link #SERVER_TOKEN} in
     * INSTIPARAMETRES.URLWEBSERVICE and URL_DOWNLOADDATA; a trailing "/" is dropped.
     */
    public static void layDown(File dadesDir, String serverBaseUrl) throws IOException {
        if (serverBaseUrl == null) {
            throw new IllegalArgumentException("serverBaseUrl is null");
        }
        String baseUrl = serverBaseUrl;
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }

        mkdirs(dadesDir);
        for (String dir : DADES_DIRS) {
            mkdirs(new File(dadesDir, dir));
        }
        File arrel = dadesDir.getAbsoluteFile().getParentFile();
        if (arrel != null) {
            for (String dir : SIBLING_DIRS) {
                mkdirs(new File(arrel, dir));
            }
        }

        // Master data: always a fresh copy, dated now.
        File butlleti = new File(dadesDir, "butlleti.db");
        deleteDatabase(butlleti);
        String codInstit;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(butlleti, null);
        try {
            db.beginTransaction();
            try {
                executeScript(db, readSql("butlleti.sql"));
                String ara = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date());
                db.execSQL("UPDATE INSTIPARAMETRES SET"
                                + " URLWEBSERVICE = replace(URLWEBSERVICE, ?, ?),"
                                + " URL_DOWNLOADDATA = replace(URL_DOWNLOADDATA, ?, ?),"
                                + " ULTIMA_ACTUALITZACIO = ?",
                        new Object[]{SERVER_TOKEN, baseUrl, SERVER_TOKEN, baseUrl, ara});
                codInstit = selectCodInstit(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }

        // Recorded tickets: created empty when missing.
        File gravbut = new File(dadesDir, "gravbut.db");
        if (!gravbut.exists()) {
            deleteDatabase(gravbut);
            SQLiteDatabase gdb = SQLiteDatabase.openOrCreateDatabase(gravbut, null);
            try {
                gdb.beginTransaction();
                try {
                    executeScript(gdb, readSql("gravbut.sql"));
                    gdb.setTransactionSuccessful();
                } finally {
                    gdb.endTransaction();
                }
            } finally {
                gdb.close();
            }
        }

        if (arrel != null) {
            copyTree(new File(System.getProperty("user.dir"), "src/main/data"), arrel.getParentFile());
        }

        // Terminal file: created with counters at 1 when missing.
        File terminal = new File(dadesDir, "terminal.xml");
        if (!terminal.exists()) {
            new File(dadesDir, "terminal.tmp").delete();
            writeTerminal(terminal, codInstit);
        }
    }

    /**
     * The format Utilities.GetParametreTerminal / SetParametreTerminal read: one FIG_TERMINAL
     * element, no declaration and no white space. CODINSTIT is the institution's short code,
     * ANYBUT the two-digit year of the counters, ERROR 0 (nothing wrong).
     */
    private static void writeTerminal(File terminal, String codInstit) throws IOException {
        String anyBut = new SimpleDateFormat("yy", Locale.ROOT).format(new Date());
        String xml = "<FIG_TERMINAL>"
                + "<CODINSTIT>" + codInstit + "</CODINSTIT>"
                + "<IDTERMINAL>" + ID_TERMINAL + "</IDTERMINAL>"
                + "<ANYBUT>" + anyBut + "</ANYBUT>"
                + "<CNTBUT>1</CNTBUT>"
                + "<CNTBUTSAN>1</CNTBUTSAN>"
                + "<VERDESCBUT>0</VERDESCBUT>"
                + "<ERROR>0</ERROR>"
                + "</FIG_TERMINAL>";
        try (OutputStream out = new FileOutputStream(terminal)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String selectCodInstit(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT CODINSTIT FROM INSTIPARAMETRES LIMIT 1", null);
        try {
            if (c.moveToFirst() && c.getString(0) != null) {
                return c.getString(0);
            }
            return "";
        } finally {
            c.close();
        }
    }

    private static void executeScript(SQLiteDatabase db, String sql) {
        for (String statement : splitStatements(sql)) {
            db.execSQL(statement);
        }
    }

    /**
     * Splits a script at the semicolons that end its statements, leaving out "--" and block
     * comments; semicolons and dashes inside quoted strings or identifiers stay in place.
     */
    static List<String> splitStatements(String sql) {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char ch = sql.charAt(i);
            char next = i + 1 < n ? sql.charAt(i + 1) : '\0';
            if (ch == '-' && next == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
                current.append(' ');
            } else if (ch == '/' && next == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                current.append(' ');
            } else if (ch == '\'' || ch == '"') {
                // A quoted string or identifier; a doubled quote is an escaped one.
                current.append(ch);
                i++;
                while (i < n) {
                    char q = sql.charAt(i);
                    current.append(q);
                    i++;
                    if (q == ch) {
                        if (i < n && sql.charAt(i) == ch) {
                            current.append(ch);
                            i++;
                        } else {
                            break;
                        }
                    }
                }
            } else if (ch == ';') {
                addStatement(statements, current);
                i++;
            } else {
                current.append(ch);
                i++;
            }
        }
        addStatement(statements, current);
        return statements;
    }

    private static void addStatement(List<String> statements, StringBuilder current) {
        String statement = current.toString().trim();
        if (!statement.isEmpty()) {
            statements.add(statement);
        }
        current.setLength(0);
    }

    private static String readSql(String name) throws IOException {
        InputStream in = Updater.class.getResourceAsStream("/sql/" + name);
        if (in == null) {
            File file = new File(System.getProperty("user.dir"), "src/main/sql/" + name);
            if (!file.isFile()) {
                throw new FileNotFoundException("sql/" + name + " is neither on the class path nor at " + file);
            }
            in = new FileInputStream(file);
        }
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void deleteDatabase(File db) {
        for (String suffix : new String[]{"", "-journal", "-wal", "-shm"}) {
            new File(db.getPath() + suffix).delete();
        }
    }

    private static void copyTree(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                mkdirs(target);
                copyTree(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
