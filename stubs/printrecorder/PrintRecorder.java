package printrecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared record for the printer stand-ins (Datecs, Zebra, Bixolon, Star): each entry is one thing
 * the app sent to a printer, prefixed with the device kind, e.g. "datecs text: ...",
 * "datecs barcode 75: ...", "zebra label: ...". A run or a test reads it with entries() or text().
 */
public final class PrintRecorder {

    private static final List<String> ENTRIES = new ArrayList<>();

    private PrintRecorder() {
    }

    public static synchronized void add(String entry) {
        ENTRIES.add(entry);
    }

    public static synchronized List<String> entries() {
        return new ArrayList<>(ENTRIES);
    }

    /** All entries, one a line. */
    public static synchronized String text() {
        return String.join("\n", ENTRIES);
    }

    public static synchronized void clear() {
        ENTRIES.clear();
    }
}
