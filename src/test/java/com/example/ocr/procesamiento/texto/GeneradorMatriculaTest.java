package com.example.ocr.procesamiento.texto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.example.ocr.procesamiento.texto.GeneradorMatricula.TipoPais;

import org.junit.After;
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

    private final File dir = new File(Environment.getExternalStorageDirectory(), "somOCR/FormatosMatriculas");

    @Before
    public void setUp() throws Exception {
        dir.mkdirs();
        // Spain: 1234 BCD, no vowels; an optional "E" in front is cut
        write("espana", placa("actual", 7, "nnnnlll",
                "<identificador>true</identificador><nCaracteres_identificador>1</nCaracteres_identificador>"
                        + "<caracteres_identificador>l</caracteres_identificador><identificador_key>E</identificador_key>"
                        + "<caracter>A</caracter><caracter>E</caracter><caracter>I</caracter><caracter>O</caracter><caracter>U</caracter>"));
        // France: AB-123-CD, the department number after it is cut
        write("francia", placa("siv", 9, "llgnnngll",
                "<identificador_final>true</identificador_final><nCaracteres_identificador_final>2</nCaracteres_identificador_final>"
                        + "<caracteres_identificador_final>nn</caracteres_identificador_final>"));
        // Belgium: 1-ABC-123, and a format France also has
        write("belgica", placa("actual", 9, "nglllgnnn", "") + placa("compartit", 9, "llgnnngll", ""));
        resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        for (String pais : new String[]{"espana", "francia", "belgica"}) new File(dir, "formatos_" + pais + ".xml").delete();
        resetSingletons();
    }

    @Test
    public void spanishFormatSpacesHyphensForbiddenLettersAndIdentifier() {
        assertPlate("1234BCD", TipoPais.ESPANA, "1234 BCD");
        assertPlate("1234BCD", TipoPais.ESPANA, "1234-BCD");
        assertPlate("1234BCD", TipoPais.ESPANA, "E1234BCD");
        // a vowel, a wrong key in front, a short text: no plate
        assertNone("1234BCA");
        assertNone("F1234BCD");
        assertNone("123BCD");
    }

    @Test
    public void otherCountriesAndWhichCountryWins() {
        assertPlate("AB-123-CD", TipoPais.FRANCIA, "AB-123-CD");
        assertPlate("AB123CD", TipoPais.FRANCIA, "AB 123 CD");
        assertPlate("AB-123-CD", TipoPais.FRANCIA, "AB-123-CD75");
        // Belgium reads ':' as '-'
        assertPlate("1-ABC-123", TipoPais.BELGICA, "1:ABC:123");
        // both countries know this format: France, of lower rank, wins unless Belgium is asked for
        GeneradorMatricula.Matricula m = new GeneradorMatricula("AB-123-CD", TipoPais.BELGICA, RuntimeEnvironment.getApplication()).obtenerMatricula();
        assertEquals(TipoPais.BELGICA, m.paisMatricula);
        assertFalse(new GeneradorMatricula("1234BCD", TipoPais.FRANCIA, RuntimeEnvironment.getApplication()).obtenerMatricula().correcta);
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

    private static String placa(String tipo, int caracteres, String formato, String extra) {
        return "<placa>\n  <tipo>" + tipo + "</tipo>\n  <lineas>1</lineas>\n  <linea><caracteres>" + caracteres
                + "</caracteres><formato>" + formato + "</formato></linea>\n  " + extra + "\n</placa>\n";
    }

    private void write(String pais, String placas) throws Exception {
        Files.write(new File(dir, "formatos_" + pais + ".xml").toPath(),
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<formatos>\n" + placas + "</formatos>\n").getBytes(StandardCharsets.UTF_8));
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
