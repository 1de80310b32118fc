/*
 * Keeps DeltaCar tasks and their photos on local storage. Paths come from the session singleton. A
 * task list is saved to a JSON file and reloaded later, keeping only tasks dated today and
 * deleting the photo folders of the others. Base64 photos are decoded into a folder per task code.
 * A task's photos are copied into a shared selected-photos folder, replacing what was there. From
 * that folder they are copied into the app temp folder under names built from a date and the code.
 */
package com.android.SOM_PDA.DeltaCar;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.SessionSingleton;
import com.android.SOM_PDA.IniciBBDD;
import com.beans.Session;
import com.beans.TascaDeltaCar;
import com.google.gson.Gson;
import com.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtilsDeltaCar {
    private Context context;
    private String date;
    private Session session;
    public FileUtilsDeltaCar(Context context){
        this.context = context;
        // The session is captured here, but the methods below read SessionSingleton again on each
        // call.
        session = SessionSingleton.getInstance().getSession();
    }
    public FileUtilsDeltaCar(){
        session = SessionSingleton.getInstance().getSession();
    }
    public void createJsonFromDCT(ArrayList<TascaDeltaCar> tdc_list){
        String rutaArxiu = SessionSingleton.getInstance().getSession().getRutaArxiu_TDC();
        createJsonFromDCT(tdc_list, rutaArxiu);
    }
    public void createJsonFromDCT(ArrayList<TascaDeltaCar> tdc_list, String rutaArxiu){
        // The reload method expects the keys codi, data, isSelected, latitud, longitud, matricula,
        // nomcarrer and textoDenunciado, so Gson must serialise TascaDeltaCar with those names.
        String json = new Gson().toJson(tdc_list);
        // Any failure is swallowed, so the caller cannot tell whether the file was written.
        try{
            createFile(rutaArxiu,json);
        }catch (Exception e){

        }
    }
    private int getRandom(){
        // nextInt(81) gives 0 to 80, so the result is always between 10 and 90, two digits.
        return new Random().nextInt(81) + 10;
    }
    public void copyFotosFromPathToSelectedImages(TascaDeltaCar tdc) throws JSONException {
        String arrelPathDC = SessionSingleton.getInstance().getSession().getArrelFotosDC();
        String arrelPathSelectedFotos = SessionSingleton.getInstance().getSession().getArrelSelectedFotos();
        File selectedImagesFolder = new File(arrelPathSelectedFotos);
        // The root is joined to the code with no separator, so it is expected to end with one.
        File singleFolder = new File(arrelPathDC+tdc.getCodi()+"/");
        File []lista =null;
        if(singleFolder.exists() && singleFolder.isDirectory()) {
            lista = singleFolder.listFiles();
        }
        // mkdir creates only the last level, so the parent of the selected folder must already
        // exist.
        if(!selectedImagesFolder.exists()){
            selectedImagesFolder.mkdir();
        }else{
            // Files left from a previously selected task are removed first, so the folder ends up
            // holding only this task's photos.
            File []imagenes = selectedImagesFolder.listFiles();
            if(imagenes.length>0) {
                for (int i = 0; i < imagenes.length; i++) {
                    String imgName = imagenes[i].getAbsolutePath();
                    File imgToDelete = new File(imgName);
                    imgToDelete.delete();
                }
            }

        }

        // The task may have no photo folder
        if(lista != null) {
            for(int j=0;j<lista.length;j++){
                try {
                    // Each file keeps its name. A failed copy is logged and the loop goes on with
                    // the next file.
                    copy(lista[j],new File(selectedImagesFolder+"/"+lista[j].getName()));
                }catch (IOException e){
                    e.printStackTrace();
                    Utilities.escriureLogDC("Copy selected file"+e.getMessage());
                }
            }
        }

    }
    /**
     * The destination is overwritten, and try-with-resources closes both streams even when a read
     * or write throws.
     */
    private static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the file, which ends the loop; with a non-empty
                // buffer it never returns 0.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
    public void createFotoPaths(String folderName, JSONArray imagenesBase64)throws JSONException{
        String arrelPathDC = SessionSingleton.getInstance().getSession().getArrelFotosDC();
        File fileDCFolder = new File(arrelPathDC);
        if(!fileDCFolder.exists()){
            fileDCFolder.mkdir();
        }
        String filesPath = arrelPathDC + folderName+"/";
        File f = new File(filesPath);
        // Photos are decoded only when the task folder is new; if it already exists, the images
        // passed in are ignored.
        if(!f.exists()){
            f.mkdir();
            File file;
            String filePath;
            for(int i=0; i<imagenesBase64.length();i++){
                // The name is the current milliseconds followed by two random digits, retried
                // until no file has that path.
                do {
                    String imgName = System.currentTimeMillis()+String.valueOf(getRandom());
                    filePath = filesPath+imgName+".jpeg";
                    file = new File(filePath);
                } while (file.exists());
                byte[] valueDecoded= Base64.decode(imagenesBase64.get(i).toString().getBytes(), Base64.DEFAULT);
                try {
                    try (FileOutputStream fos = new FileOutputStream(file.getAbsoluteFile())) {
                        fos.write(valueDecoded);
                    }
                }
                catch (java.io.IOException e) {
                    // A failed write is logged and the loop goes on with the next image.
                    Log.e("PictureDemo", "Exception in photoCallback", e);
                }
            }
        }

    }

    /**
     * Any existing file at the path is deleted and the whole string is written in the platform's
     * default charset.
     */
    private void createFile(String rutaArxiu, String obj) throws IOException {
        FileOutputStream fos = null;
        try {
            File f = new File(rutaArxiu);
            if(f.exists() && f.isFile()){
                f.delete();
            }
            fos = new FileOutputStream(rutaArxiu);
            byte[] barr = obj.getBytes();
            fos.write(barr,0,barr.length);
            fos.close();
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        finally{
            if(fos != null)
                fos.close();
        }
    }
    /**
     * Returns true only when the file exists, parses, and holds at least one task from today. A
     * missing file, an I/O or JSON error, or a file with only older tasks gives false and leaves
     * the task singleton unchanged.
     */
    public Boolean ifIsExsistJsonSaveToTasksSingleton(){
        Boolean result = false;
        Boolean disableInternet = false;

        String dateMonthYear;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            dateMonthYear = (String) DateFormat.format("yyyyMMdd", new Date());
        }else{
            // With a null date no task can match, so every task counts as from another day.
            dateMonthYear = null;
        }
        ArrayList <TascaDeltaCar> tarcasDCTempo = new ArrayList <>();
        File f = new File(SessionSingleton.getInstance().getSession().getRutaArxiu_TDC());
        if(f.exists() && f.isFile()) {
            try (InputStream is = new FileInputStream(f)) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                String json = new String(buffer, "UTF-8");
                JSONArray jsonArray = new JSONArray(json);
                for (int i=0; i < jsonArray.length(); i++) {
                    TascaDeltaCar tdc = new TascaDeltaCar();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String codi = jsonObject.getString("codi");
                    String date = jsonObject.getString("data");
                    // The first eight characters of data are compared with today in yyyyMMdd form.
                    String dateStort = date.substring(0,8);
                    if(!dateStort.equals(dateMonthYear)){
                        disableInternet = true;
                        // Tasks from other days are not loaded and their photo folders are
                        // deleted.
                        deleteFoto(codi);
                    }else {
                        Boolean isSelected = jsonObject.getBoolean("isSelected");
                        String latitud = jsonObject.getString("latitud");
                        String longitud = jsonObject.getString("longitud");
                        String matricula = jsonObject.getString("matricula");
                        String nomcarrer = jsonObject.getString("nomcarrer");
                        String textoDenunciado = jsonObject.getString("textoDenunciado");
                        tdc.setCodi(codi);
                        tdc.setData(date);
                        tdc.setSelected(isSelected);
                        tdc.setLatitud(latitud);
                        tdc.setLongitud(longitud);
                        tdc.setTextoDenunciado(textoDenunciado);
                        tdc.setMatricula(matricula);
                        tdc.setNomcarrer(nomcarrer);
                        tarcasDCTempo.add(tdc);
                    }

                }
                if(tarcasDCTempo.size()>0) {
                    // The same list is stored in the task singleton and handed to IniciBBDD.gb.
                    SingletonTasquesDeltaCar.getInstance().setTasckDeltaCar(tarcasDCTempo);
                    IniciBBDD.gb.addTasquesDc(tarcasDCTempo);
                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }
    public void deleteFoto(String codi){

        // The root and the code are joined directly, as in the other photo paths.
        String filePath = SessionSingleton.getInstance().getSession().getArrelFotosDC()+codi;
        File file = new File(filePath);
        if(file.exists() && file.isDirectory()) {
            String[] children = file.list();
            for (int j = 0; j < children.length; j++) {
                // Only the folder's direct entries are deleted. File.delete on the folder itself
                // fails if anything is left in it.
                new File(file, children[j]).delete();
            }
            file.delete();
        }
    }

    /**
     * Compares o2 with o1, so tasks sort newest first by getDate.
     */
    public class TasksTimeComparator implements Comparator<TascaDeltaCar> {

        @Override
        public int compare(TascaDeltaCar o1, TascaDeltaCar o2) {

            return o2.getDate().compareTo(o1.getDate());

        }
    }
    /**
     * Sorts the given list in place and returns that same list.
     */
    public ArrayList<TascaDeltaCar> sortTasksByTime(ArrayList<TascaDeltaCar> listTasques){
        Collections.sort(listTasques, new TasksTimeComparator());
        return listTasques;
    }
    /**
     * Each file is named IMG_ followed by the date, the code, an underscore and the source name
     * without ".jpeg", ending in ".jpg". For example, date D, code C and photo abc.jpeg give
     * IMG_DC_abc.jpg.
     */
    public void copyFotosFromSelectedToTemp(String codi, String _date){

        String srcFolder = SessionSingleton.getInstance().getSession().getArrelSelectedFotos();
        String dstFolder = SessionSingleton.getInstance().getSession().getArrelAppTemp();
        File srcDir = new File(srcFolder);
        if(srcDir.exists() && srcDir.isDirectory()){
            File [] imagenes = srcDir.listFiles();
            if(imagenes.length>0){
                for(File fotoPath:imagenes){
                    try {
                        String imgName = fotoPath.getName();
                        imgName = imgName.replace(".jpeg","");
                        copy(fotoPath.getAbsoluteFile(), new File(dstFolder+"/"+"IMG_"+_date+codi+"_"+imgName +".jpg"));
                    }catch (IOException e){
                        // A failed copy is only printed, and the loop goes on with the remaining
                        // photos.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
