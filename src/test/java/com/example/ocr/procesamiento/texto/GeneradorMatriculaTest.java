package com.example.ocr.procesamiento.texto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.android.SOM_PDA.AppEnv;
import com.example.ocr.procesamiento.texto.GeneradorMatricula.TipoPais;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The plate formats read from somOCR/FormatosMatriculas and the choice between countries. */
@RunWith(RobolectricTestRunner.class)
public class GeneradorMatriculaTest {

    @Before
    public void setUp() throws Exception {
        // the formats the updater lays in somOCR/FormatosMatriculas
        AppEnv.setUp();
        resetSingletons();
    }

    @Test
    public void spanishFormatSpacesHyphensForbiddenLettersAndIdentifier() {
        assertPlate("1234BCD", TipoPais.ESPANA, "1234 BCD");
        assertPlate("1234BCD", TipoPais.ESPANA, "1234-BCD");
        assertPlate("1234BCD", TipoPais.ESPANA, "E1234BCD");
        assertPlate("M1234AB", TipoPais.ESPANA, "M-1234-AB");
        // a vowel, a wrong key in front, a short text: no plate
        assertNone("1234BCA");
        assertNone("F1234BCD");
        assertNone("123BCD");
    }

    @Test
    public void otherCountriesAndWhichCountryWins() throws Exception {
        assertPlate("AB-123-CD", TipoPais.FRANCIA, "AB-123-CD");
        assertPlate("AB123CD", TipoPais.FRANCIA, "AB 123 CD");
        assertPlate("AB-123-CD", TipoPais.FRANCIA, "AB-123-CD75");
        // Belgium reads ':' as '-'
        assertPlate("1-ABC-123", TipoPais.BELGICA, "1:ABC:123");
        // when Belgium knows France's format too, France, of lower rank, wins unless Belgium is asked for
        Files.write(new File(Environment.getExternalStorageDirectory(), "somOCR/FormatosMatriculas/formatos_belgica.xml").toPath(),
                ("<formatos><placa><tipo>compartit</tipo><lineas>1</lineas><linea><caracteres>9</caracteres>"
                        + "<formato>llgnnngll</formato></linea></placa></formatos>").getBytes(StandardCharsets.UTF_8));
        resetSingletons();
        assertPlate("AB-123-CD", TipoPais.FRANCIA, "AB-123-CD");
        GeneradorMatricula.Matricula m = new GeneradorMatricula("AB-123-CD", TipoPais.BELGICA, RuntimeEnvironment.getApplication()).obtenerMatricula();
        assertEquals(TipoPais.BELGICA, m.paisMatricula);
        assertFalse(new GeneradorMatricula("1234BCD", TipoPais.FRANCIA, RuntimeEnvironment.getApplication()).obtenerMatricula().correcta);
    }

    @Test
    public void aFormatLackingItsTypeIsSkippedAndLendsTheNextOneNothing() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "somOCR/FormatosMatriculas/formatos_belgica.xml").toPath(),
                ("<formatos><placa><lineas>1</lineas><linea><caracteres>5</caracteres><formato>nnnnn</formato></linea></placa>"
                        + "<placa><tipo>actual</tipo><lineas>1</lineas><linea><caracteres>9</caracteres><formato>nglllgnnn</formato></linea></placa>"
                        + "</formatos>").getBytes(StandardCharsets.UTF_8));
        resetSingletons();
        assertPlate("1-ABC-123", TipoPais.BELGICA, "1:ABC:123");
        assertNone("12345");
    }

    private static void assertPlate(String plate, TipoPais pais, String text) {
        GeneradorMatricula.Matricula m = new GeneradorMatricula(text, RuntimeEnvironment.getApplication()).obtenerMatricula();
        assertEquals(text, plate, m.licencia);
        assertEquals(text, pais, m.paisMatricula);
    }

    private static void assertNone(String text) {
        GeneradorMatricula.Matricula m = new GeneradorMatricula(text, RuntimeEnvironment.getApplication()).obtenerMatricula();
        assertFalse(text, m.correcta);
        assertEquals(TipoPais.INDEFINIDO, m.paisMatricula);
    }

    /** The country builders and the format readers keep the formats they first read. */
    private static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{com.example.ocr.utilidades.Formatos.class, com.example.ocr.utilidades.HelperFicheros.class,
                ConstructorEspana.class, ConstructorFrancia.class, ConstructorBelgica.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
