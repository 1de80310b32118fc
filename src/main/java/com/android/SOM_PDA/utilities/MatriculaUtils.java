/*
 * Checks plate text against the institution's plate pattern, infers a country ID from a plate, and
 * finds country entries and copies them onto a Denuncia. getSiglaPaisByID locates an entry through
 * getPaisIndex and its NO_TROBAT sentinel. When nothing matches it returns an all-empty SiglaPais,
 * which setVehiclePais skips field by field, so the Denuncia stays unchanged. Pattern rules come
 * from SingletonInstitucion, and database lookups use the SessionSingleton session.
 */
package com.android.SOM_PDA.utilities;

import android.content.Context;

import com.Denuncia;
import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.beans.SiglaPais;
import com.android.SOM_PDA.beans.SiglasPais;
import com.beans.Institucio;
import com.beans.Session;
import com.example.ocr.procesamiento.texto.GeneradorMatricula;
import com.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class MatriculaUtils {

    public enum SiglaPaisEnum {
        DESCONOCIDO("DES"),
        ESPANA(""),
        FRANCIA(""),
        ALEMANIA(""),
        BELGICA("");

        public final String value;

        private SiglaPaisEnum(String value) {
            this.value = value;
        }


        public String getValue() {
            return this.value;
        }
    }


    /**
     * Linear search on getIdPais equality that returns the first matching index; a match at
     * position 2 of 3 gives 2, and no match or an empty list gives -1.
     */
    public static int getPaisIndex(List<SiglaPais> paisos, String dboid) {
        boolean paisTrobat = false;
        int paisIndex = 0;
        while (paisIndex < paisos.size() && !paisTrobat) {
            paisTrobat = paisos.get(paisIndex).getIdPais().equals(dboid);
            if (!paisTrobat) {
                paisIndex++;
            }
        }

        if (!paisTrobat) {
            paisIndex = GlobalEnum.NO_TROBAT.getValue();
        }
        return paisIndex;
    }

    /**
     * Counts the letters and digits in the text and rejects any other character the pattern
     * doesn't allow. It then applies the minimum digits, letters and length that the pattern
     * encodes.
     */
    public static Boolean isFormatMatriculaValid(String txtMatricula) {
        Institucio inst = SingletonInstitucion.getInstance().getInstitucio();
        CharSequence patroMatricula = inst.getPatroMatricula();
        boolean movt;
        // These defaults apply when the pattern holds no readable digit for a limit: length 3,
        // with no digits or letters required.
        int minim = 3;
        int minNums = 0;
        int minLletres = 0;

        List<Character> caractersUtilitzats = new ArrayList<>();
        boolean pattern = true;

        // With an empty pattern only the length and Utilities.isAlphaNumeric decide: "AB12"
        // (length 4) goes on to that check, while "A12" is rejected at once.
        if (inst.getPatroMatricula().equals("")) {
            if (txtMatricula.length() > 3) {
                pattern = Utilities.isAlphaNumeric(txtMatricula);
                return pattern;
            } else {
                pattern = false;
                return pattern;
            }

        } else {
            // longitud minima de la matricula
            if (inst.getPatroMatricula().contains("")) {
                int index = inst.getPatroMatricula().indexOf("") + 1;
                try {
                    // Only the single character after the marker is parsed, so each limit is 0 to
                    // 9; a non-digit there throws and the default is kept.
                    minim = Integer.parseInt(patroMatricula.charAt(index) + "");
                } catch (Exception ignored) {
                }
            }
            // minim de numeros
            if (inst.getPatroMatricula().contains("")) {
                int index = inst.getPatroMatricula().indexOf("") + 1;
                try {
                    minNums = Integer.parseInt(patroMatricula.charAt(index) + "");
                } catch (Exception ignored) {
                }
            }
            // minim de lletres
            if (inst.getPatroMatricula().contains("")) {
                int index = inst.getPatroMatricula().indexOf("") + 1;
                try {
                    minLletres = Integer.parseInt(patroMatricula.charAt(index) + "");
                } catch (Exception ignored) {
                }
            }
            // caracters no alfanumerics permesos a la matricula
            if (inst.getPatroMatricula().contains("")) {
                int index = inst.getPatroMatricula().indexOf("");
                // Collects the characters after the marker that are neither letters nor digits.
                // Other letters are skipped, and the scan stops at the first digit or at 'l', 'n'
                // or 't'.
                for (int i = index + 1; i < patroMatricula.length(); i++) {
                    if (Character.isLetter(patroMatricula.charAt(i))) {
                        if (patroMatricula.charAt(i) == 'l' || patroMatricula.charAt(i) == 'n' || patroMatricula.charAt(i) == 't') {
                            break;
                        }
                    } else if (Character.isDigit(patroMatricula.charAt(i))) {
                        break;
                    } else
                        caractersUtilitzats.add(patroMatricula.charAt(i));
                }
            }

            int totNumeros = 0;
            int totlletres = 0;
            pattern = true;
            // A character that is not a letter, a digit or in the collected set fails the check
            // and ends the loop; the count checks below can only keep the result false.
            for (int i = 0; i < txtMatricula.length(); i++) {
                movt = false;
                if (Character.isAlphabetic(txtMatricula.charAt(i))) {
                    totlletres++;
                } else if (Character.isDigit(txtMatricula.charAt(i))) {
                    totNumeros++;
                } else {
                    for (int y = 0; y < caractersUtilitzats.size(); y++) {
                        if (caractersUtilitzats.get(y) == txtMatricula.charAt(i)) {
                            movt = true;
                            break;
                        }
                    }
                    if (!movt) {
                        pattern = false;
                        break;
                    }
                }
            }
            // comprovem que totes les condicions es compleixin
            if (totNumeros < minNums) {
                pattern = false;
            } else if (totlletres < minLletres) {
                pattern = false;
            } else if (txtMatricula.length() < minim) {
                pattern = false;
            }
        }
        return pattern;
    }

    public static String getIDPaisByMatricula(String matricula, Context context) {
        String idPais;
        GeneradorMatricula generadorMatr = new GeneradorMatricula(matricula, context);

        GeneradorMatricula.TipoPais paisMatricula = generadorMatr.obtenerMatricula().paisMatricula;
        SessionSingleton sesUtil = SessionSingleton.getInstance();
        // If no Session exists a blank one is created and left in the singleton, because
        // UtlButlleti needs one for the lookup.
        if (!sesUtil.hasSession())
            sesUtil.setSession(new Session());
        UtlButlleti butBD = new UtlButlleti(context, sesUtil.getSession());
        // Looks up by the enum constant's name; for INDEFINIDO the lookup still runs, but its
        // result is then replaced with an empty ID.
        idPais = butBD.getDboideFromPais(paisMatricula.name());
        if (paisMatricula == GeneradorMatricula.TipoPais.INDEFINIDO) {
            idPais = "";
        }
        return idPais;
    }

    public static void setVehiclePais(SiglaPais mPais, Denuncia denunciaGlobal) {
        // Only non-empty fields are copied, so an empty field leaves the Denuncia's current value
        // in place.
        if (!mPais.getSiglaPais().isEmpty())
            denunciaGlobal.setSiglaPais(mPais.getSiglaPais());
        if (!mPais.getIdPais().isEmpty())
            denunciaGlobal.setDboPaisVehicle(mPais.getIdPais());
        if (!mPais.getNomPais().isEmpty())
            denunciaGlobal.setNomPaisVehicle(mPais.getNomPais());
    }

    public static SiglaPais getSiglaPaisByID(SiglasPais paisos, String dboId) {
        List<SiglaPais> arrL = paisos.getList();
        int index = getPaisIndex(arrL, dboId);
        // Returns an entry with three empty fields instead of null, so callers need no null check.
        return index == GlobalEnum.NO_TROBAT.getValue() ? new SiglaPais("", "", "") : arrL.get(index);
    }
}
