/*
 * Static helpers that turn the proposals held in PropostaCarSingleton into what the screens need.
 * They look proposals up by id, build ordered and non-deleted lists, and convert a proposal into a
 * Denuncia stored in SingletonDenuncia. They also split the compact timestamp into date and time
 * strings. Converting a proposal starts a FileTask that copies its photos to the temporary folder,
 * and the renamed files take the institution code and butlleti number from the singletons.
 */
package com.android.SOM_PDA.PropostaCar.Utilities;

import android.content.Context;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.PropostaCar.Enums.TipoOrden;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.android.SOM_PDA.utilities.GlobalUtilities;
import com.beans.PropostaCar.PropostaCar;
import com.beans.PropostaCar.TipoPropostaCar;
import com.beans.enums.TipoDenuncia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PropostaCarUtilities
{
    /**
     * Linear search for the first proposal whose id equals the given one. When none matches, or
     * the list is empty, i ends at size and get throws IndexOutOfBoundsException.
     */
    public static PropostaCar getPropostaById(String id, ArrayList<PropostaCar> propostes)
    {
        boolean trobat = false;
        int i = 0;

        while(i < propostes.size() && !trobat)
        {
            PropostaCar p = propostes.get(i);

            if(p.getId().equals(id))
            {
                trobat = true;
            }
            else
            {
                i++;
            }
        }

        return propostes.get(i);
    }

    /**
     * Builds a report from the proposal and stores it in SingletonDenuncia. Any exception is
     * logged and false is returned; the singleton then keeps its previous report.
     */
    public static boolean bindPropostaCarToDenuncia(Context context, PropostaCar proposta)
    {
        Denuncia denuncia = new Denuncia();

        try
        {
            denuncia.setButlleti(GlobalUtilities.generateNextNumButlleti(context));
            denuncia.setMatricula(proposta.getMatricula());
            denuncia.setDataInfraccio(getDataInfraccio(proposta.getFecha()));
            denuncia.setHorainfrac(getHoraInfraccio(proposta.getFecha()));
            denuncia.setLongitud(proposta.getLongitud());
            denuncia.setLatitud(proposta.getLatitud());
            denuncia.setIdCarrer(proposta.getIdCarrer());
            denuncia.setCarrer(proposta.getNomCarrer());
            denuncia.setCodiCarrer(UtlButlleti.getCodCarrer(proposta.getIdCarrer()));

            denuncia.setNum(proposta.getNumCarrer());
            denuncia.setAgentPOL(proposta.getAgent());
            denuncia.setObservacionsInfraccio(proposta.getObservacions());

            denuncia.setCodInfraccio(proposta.getCodInfraccio());
            denuncia.setIdInfraccio(proposta.getIdInfraccio());
            denuncia.setDescInfraccio(proposta.getDescInfraccio());
            denuncia.setDenArticle(proposta.getArticleInfraccio());
            denuncia.setDenApartat(proposta.getApartatInfraccio());
            denuncia.setDenOpcio(proposta.getOpcioInfraccio());
            denuncia.setImpdenunc(proposta.getImportInfraccio());
            denuncia.setIprpuntos(proposta.getPuntsInfraccio());

            denuncia.setDenCodLeg(proposta.getIdLegislacio());
            denuncia.setCodiNoNoti(proposta.getIdNoNotificacio());
            denuncia.setDescripcioNoNoti(proposta.getMotiuNoNotificacio());

            // The photo count is the size of the proposal's photo list, not the number of files
            // later copied.
            denuncia.setNumFotos(String.valueOf(proposta.getFotos().size()));

            // Only POL and ZB proposals get a report type; any other type leaves the Denuncia's
            // default.
            if(proposta.getTipoProposta().equals(TipoPropostaCar.POL.value))
            {
                denuncia.setTipoDenuncia(TipoDenuncia.PROPOSTA_CAR_POL);
            }
            else if(proposta.getTipoProposta().equals(TipoPropostaCar.ZB.value))
            {
                denuncia.setTipoDenuncia(TipoDenuncia.PROPOSTA_CAR_ZB);
            }

            denuncia.setInstit(SingletonInstitucion.getInstance().getInstitucio().getCodInstit());
            denuncia.setDescripcioTipusVehicle(context.getString(R.string.propostaCarTipusVehicleDefault));

            // copiarImatgesACarpetaTemporal catches and logs its own failures, so a missing photo
            // folder still leads to true and a stored report.
            copiarImatgesACarpetaTemporal(context, proposta);
            SingletonDenuncia.getInstance().setDenuncia(denuncia);
            return true;
        }
        catch (Exception ex)
        {
            LogService.escriureLog(LogLevel.ERROR, "Error al parsejar de PropostaCar -> Denuncia. |" + ex.getMessage(), LogType.PROPOSTES);
            return false;
        }
    }

    /**
     * Sorts the list the singleton returns, in place, by PropostaCar's natural order, reverses it
     * for FECHA_DESC and returns that same list object.
     */
    public static ArrayList<PropostaCar> obtenirLlistaPropostaCarOrdenada(TipoOrden tipoOrden)
    {
        ArrayList<PropostaCar> propostesCar = PropostaCarSingleton.getInstance().getPropostesCar();
        Collections.sort(propostesCar);

        if(tipoOrden.equals(TipoOrden.FECHA_DESC))
        {
            Collections.reverse(propostesCar);
        }

        return propostesCar;
    }

    /**
     * Keeps, in the chosen order, only proposals whose deleted flag is the string 0;
     * switchGalleryMapActions indexes this list by group position.
     */
    public static ArrayList<PropostaCar> getAvaiablePropostesCar()
    {
        ArrayList<PropostaCar> allProposta = PropostaCarUtilities.obtenirLlistaPropostaCarOrdenada(PropostaCarSingleton.getInstance().getTipoOrden());
        ArrayList<PropostaCar> propostaCarNoEliminades = new ArrayList<>();

        Iterator itProposta = allProposta.iterator();

        while (itProposta.hasNext())
        {
            PropostaCar tl = (PropostaCar) itProposta.next();

            if (tl.getDeleted().equals("0"))
            {
                propostaCarNoEliminades.add(tl);
            }
        }

        return propostaCarNoEliminades;
    }

    /**
     * Example: foto_0.jpeg becomes IMG_ followed by the institution code, the butlleti and
     * _foto_0.jpeg, with no separator between code and butlleti. A report must already be in
     * SingletonDenuncia.
     */
    public static String renameFilesPropostaCar(String nomFitxer)
    {
        StringBuilder nouNomFitxer = new StringBuilder();
        nouNomFitxer.append("IMG_");
        nouNomFitxer.append(SingletonInstitucion.getInstance().getInstitucio().getCodInstit());
        nouNomFitxer.append(SingletonDenuncia.getInstance().getDenuncia().getButlleti());
        nouNomFitxer.append("_");
        nouNomFitxer.append(nomFitxer);

        return nouNomFitxer.toString();
    }

    /**
     * Hands the folder listing to a FileTask; a missing folder is only logged, and nothing is
     * copied.
     */
    private static void copiarImatgesACarpetaTemporal(Context context, PropostaCar proposta)
    {
        try
        {
            String pathProposta = SessionSingleton.getInstance().getSession().getFotosPropostaCarPath() + proposta.getId();
            File folder = new File(pathProposta);

            if (folder.exists())
            {
                File llistaFitxers[] = folder.listFiles();

                FileTask fileTask = new FileTask(context, llistaFitxers, proposta.getId());
                fileTask.execute();
            }
            else
            {
                LogService.escriureLog(LogLevel.ERROR, "No s'ha trobat la ruta " + folder.getPath(), LogType.PROPOSTES);
            }
        }
        catch (Exception ex)
        {
            LogService.escriureLog(LogLevel.ERROR, ex.getMessage(), LogType.PROPOSTES);
        }
    }

    /**
     * Reads the first 8 characters as year (0-3), month (4-5) and day (6-7) and returns
     * day/month/year; input shorter than 8 characters throws StringIndexOutOfBoundsException.
     */
    public static String getDataInfraccio(String data)
    {
        String dataSubstring = data.substring(0,8);

        String any = dataSubstring.substring(0, 4);
        String mes = dataSubstring.substring(4, 6);
        String dia = dataSubstring.substring(6, 8);
        String novaData = dia + "/" + mes + "/" + any;

        return  novaData;
    }

    /**
     * Takes everything after the eighth character: 2 digits of hours, 2 of minutes and the rest as
     * seconds, joined with colons.
     */
    public static String getHoraInfraccio(String data)
    {
        String horaSubstring = data.substring(8);

        String hora = horaSubstring.substring(0, 2);
        String min = horaSubstring.substring(2, 4);
        String seg = horaSubstring.substring(4);
        String hores = hora + ":" + min + ":" + seg;

        return hores;
    }

    /**
     * Same split as getHoraInfraccio but joined without separators, giving hhmmss for a
     * 14-character timestamp.
     */
    public static String getHoraInfraccioFoto(String data)
    {
        String horaSubstring = data.substring(8);

        String hora = horaSubstring.substring(0, 2);
        String min = horaSubstring.substring(2, 4);
        String seg = horaSubstring.substring(4);
        String hores = hora + min + seg;

        return hores;
    }
}
