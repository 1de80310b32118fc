package com.android.SOM_PDA.anulacions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.IniciBBDD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cancellation codes printed on blue-zone tickets (CODI_ANULACIO 1/5, 3 and 6). */
@RunWith(RobolectricTestRunner.class)
public class AnulacionsTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        AppEnv.launch();
    }

    @Test
    public void parkeonCodeIsDayAgentTypeMinutesAndCheckDigitAndNeverRepeatsAStoredOne() {
        // 29/02/2024 = day 60 (03c), terminal 1 (01), fine type 1, 03:17 = 197 min (0c5), check 7
        String codi = AnulacionParkeon.getInstance().getClauAnulacioParkeonActualitzat("1", 1, "29/02/2024", "03:17", true);
        assertEquals("03c0110c57", codi);
        // a terminal over 100 keeps its last two digits: 123 -> 23 (17)
        assertEquals("03c1710c52", AnulacionParkeon.getInstance().getClauAnulacioParkeonActualitzat("1", 123, "29/02/2024", "03:17", true));

        desaButlletaAmbCodi(codi);
        // the next one marks the minutes (bit 11: 8c5) and gets its own check digit
        assertEquals("03c0118c58", AnulacionParkeon.getInstance().getClauAnulacioParkeonActualitzat("1", 1, "29/02/2024", "03:17", true));
    }

    @Test
    public void parkeonQrCodeIsTheDecimalCodeWithItsVerhoeffDigitInBase32() {
        // type 1 adds 30 to the hour: 45 39 05 1234 + Verhoeff 4 = 45390512344 = 1A8NOG6O in base 32
        assertEquals("1A8NOG6O", AnulacionParkeonQr.getInstance().getClauAnulacioQr("1", "1234", "14/02/2024 09:05"));
        // type 3 adds 400 to the day; only the last 8 characters of the agent count, letters as 0
        assertEquals("3UG2CDA4G2L", AnulacionParkeonQr.getInstance().getClauAnulacioQr("3", "AB12C45678", "14/02/2024 09:05"));
    }

    @Test
    public void boiLlobregatQrCodeListsPlateTimesAndTheErrorFlag() {
        assertEquals("1234ABC#14/02/2024#09:05#0001#001#0#1111#01#10#111",
                AnulacionQrBoiLlobregat.getInstance().getClauAnulacioQr("2", "1234ABC", "14/02/2024 09:05"));
        assertEquals("1234ABC#14/02/2024#0000#001#0#1111#01#10#111",
                AnulacionQrBoiLlobregat.getInstance().getClauAnulacioQr("5", "1234ABC", "14/02/2024"));
    }

    @Test
    public void verhoeffDigitCatchesEverySingleDigitErrorAndSwap() {
        assertEquals("3", VerhoeffUtl.GenerateVerhoeffDigit("236"));
        assertEquals("1", VerhoeffUtl.GenerateVerhoeffDigit("12345"));
        String num = "4539051234";
        String digit = VerhoeffUtl.GenerateVerhoeffDigit(num);
        for (int i = 0; i < num.length(); i++) {
            for (char c = '0'; c <= '9'; c++) {
                if (c == num.charAt(i)) continue;
                String error = num.substring(0, i) + c + num.substring(i + 1);
                assertNotEquals(error, digit, VerhoeffUtl.GenerateVerhoeffDigit(error));
            }
            if (i + 1 < num.length() && num.charAt(i) != num.charAt(i + 1)) {
                String swap = num.substring(0, i) + num.charAt(i + 1) + num.charAt(i) + num.substring(i + 2);
                assertNotEquals(swap, digit, VerhoeffUtl.GenerateVerhoeffDigit(swap));
            }
        }
    }

    /** A blue-zone ticket saved with the code, as the preview saves it. */
    private static void desaButlletaAmbCodi(String codi) {
        SingletonDenuncia.getInstance().resetDenuncia();
        Denuncia d = SingletonDenuncia.getInstance().getDenuncia();
        d.setButlleti("9" + System.currentTimeMillis());
        d.setTipusbutlleti("Z");
        d.setMatricula("5678DEF");
        d.setDataInfraccio("29/02/2024");
        d.setHorainfrac("03:17");
        d.setAnulcod(codi);
        assertTrue(IniciBBDD.gb.DesaButlletiGravBut(SessionSingleton.getInstance().getSession(), IniciBBDD.institucio));
    }
}
