package com;

import static org.junit.Assert.assertEquals;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.utilities.GlobalUtilities;
import com.beans.Institucio;
import com.beans.Session;
import com.utilities.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ticket numbers, as a new ticket's infraction tab asks for one: the institution's format picks
 * the generator (FactoryGeneradorNumButlleti), which builds the number from the institution, the
 * terminal and the counters of terminal.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneradorNumButlletiTest {

    private Principal menu;
    private Institucio institucio;
    private Session session;

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        // the institution 12345 with terminal 001, as logging in loads them
        menu = AppEnv.menu("1001", "policia");
        institucio = SingletonInstitucion.getInstance().getInstitucio();
        session = SessionSingleton.getInstance().getSession();
        NovaDenTab.TipusButlleti = "D";
    }

    @Test
    public void standardNumberIsInstitutionTerminalAndCounter() {
        String counter = counter("CNTBUT");
        assertEquals("345" + "001" + counter, next());

        // a saved ticket moves the counter on
        Utilities.IncrementaCntButlleti(session, "D");
        String nextCounter = String.format("%05d", Integer.parseInt(counter) + 1);
        assertEquals("345001" + nextCounter, next());

        institucio.setButConAno(true);
        assertEquals("345001" + new SimpleDateFormat("yy").format(new Date()) + nextCounter, next());
        institucio.setButConAno(false);
        institucio.setDigitsNumPda("2");
        assertEquals("34501" + nextCounter, next());
    }

    @Test
    public void dibaNumberIsIneCodeTerminalAndTheCounterOfTheTicketType() {
        institucio.setFormatButlleta("1");
        assertEquals("08999" + "01" + counter("CNTBUT"), next());

        NovaDenTab.TipusButlleti = "S";
        assertEquals("08999" + "01" + counter("CNTBUTSAN"), next());
    }

    @Test
    public void aFormatThatIsNoNumberGivesTheStandardNumber() {
        institucio.setFormatButlleta("x");
        assertEquals("345001" + counter("CNTBUT"), next());
    }

    @Test
    public void theInstitutionsPatternShapesTheNumber() {
        // i institution, p terminal, c counter: each run of letters keeps the value's last digits
        institucio.setPatroButlleta("iii-pp-cccccc");
        assertEquals("345-01-0" + counter("CNTBUT"), next());
    }

    private String next() {
        return GlobalUtilities.generateNextNumButlleti(menu);
    }

    private String counter(String name) {
        return String.format("%05d", Integer.parseInt(Utilities.GetParametreTerminal(name, session)));
    }
}
