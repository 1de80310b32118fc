package com.android.SOM_PDA.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.SOM_PDA.AppEnv;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.beans.SiglasPais;
import com.beans.Institucio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plate checks the vehicle tab and the blue zone run on a typed or read plate. */
@RunWith(RobolectricTestRunner.class)
public class MatriculaUtilsTest {

    @Before
    public void setUp() throws Exception {
        AppEnv.setUp();
        AppEnv.launch();
    }

    @Test
    public void withoutAnInstitutionPatternAPlateIsMoreThanThreeLettersOrDigits() {
        // the data's PATRO_VALIDAR_MATRICULA is empty
        assertTrue(MatriculaUtils.isFormatMatriculaValid("1234BCD"));
        assertTrue(MatriculaUtils.isFormatMatriculaValid("AB12"));
        assertFalse(MatriculaUtils.isFormatMatriculaValid("BCD"));
        assertFalse(MatriculaUtils.isFormatMatriculaValid("1234-BCD"));
    }

    @Test
    public void withAnInstitutionPatternItsSecondCharacterIsEveryMinimum() {
        // The pattern's markers were lost (they are empty strings), so the minimum length, digits
        // and letters all read the character after the first one: "t4" asks for 4 of each.
        Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
        institucio.setPatroMatricula("t4");
        try {
            assertTrue(MatriculaUtils.isFormatMatriculaValid("1234BCDF"));
            assertFalse(MatriculaUtils.isFormatMatriculaValid("1234BCD"));
            assertFalse(MatriculaUtils.isFormatMatriculaValid("1234-BCDF"));
        } finally {
            institucio.setPatroMatricula("");
        }
    }

    @Test
    public void countryIdComesFromThePlateFormat() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("102000000000002600001", MatriculaUtils.getIDPaisByMatricula("1234 BCD", app));
        assertEquals("102001200000015600069", MatriculaUtils.getIDPaisByMatricula("AB-123-CD", app));
        // Belgium has a format but no row in PAISES; an unknown text has no country
        assertEquals("", MatriculaUtils.getIDPaisByMatricula("1-ABC-123", app));
        assertEquals("", MatriculaUtils.getIDPaisByMatricula("HELLO", app));
        // the preview checks an infractor's country by its sigla; a country off the list has none
        assertEquals("", MatriculaUtils.getSiglaPaisByID(new SiglasPais(app), "102001200000019900069").getSiglaPais());
    }
}
