/*
 * Static helpers for the chat screens. guardaFileForChat turns a JSON file payload into a file
 * under the app's messages folder, after checking through isInsideFolder that the target cannot
 * resolve outside that folder. getCornerBitmapFromPath and getRoundedCornerBitmap make circular
 * and rounded-corner bitmaps. scheduleJob queues GetMessagesChatService through JobScheduler, and
 * formatedDate turns a compact date-time string into a short label.
 */
package com.android.SOM_PDA.Chat;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Base64;

import com.SessionSingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChatUtils {

    /**
     * Gson parses jsonItem into a Fitxer and its Base64 content is decoded before any folder is
     * touched. The bytes are written to messages/<path>/<nomFitxer> under the app root, replacing
     * any existing file. Errors are printed, not thrown, so callers cannot tell whether the write
     * succeeded.
     */
    public static void guardaFileForChat(String path, String nomFitxer, String jsonItem) {
        Gson gson = new GsonBuilder().create();
        Fitxer fitxer = gson.fromJson(jsonItem, Fitxer.class);

        byte[] tempArray = Base64.decode(fitxer.Contingut, Base64.DEFAULT);
        File pathMessagess = new File(SessionSingleton.getInstance().getSession().getArrelApp() + "messages/");
        if(!pathMessagess.exists()) {
            // mkdir creates only the last folder level, so the app root must already exist.
            pathMessagess.mkdir();
        }

        File pathFile = new File(pathMessagess.getAbsolutePath() + "/" + path + "/");
        File newFile = new File(pathFile.getAbsolutePath() + "/" + nomFitxer);
        // Both the per-message folder and the file must resolve inside their parent, so names
        // whose ".." segments lead elsewhere are silently skipped.
        if (!isInsideFolder(pathMessagess, pathFile) || !isInsideFolder(pathFile, newFile)) {
            return;
        }

        if(!pathFile.exists()) {
            pathFile.mkdir();
        }

        if (!newFile.exists()) {

            try {
                pathFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try(FileOutputStream fos = new FileOutputStream(newFile))
        {
            // escribimos los bytes en el fichero
            fos.write(tempArray);
            fos.flush();
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Compares canonical paths and appends a separator, so a sibling such as "messages2" does not
     * count as inside "messages" and a path equal to base is rejected; any I/O error also counts
     * as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap getCornerBitmapFromPath(String pathImatge){
        File file = new File(pathImatge);
        if(file.exists() && file.isFile()){
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // Cuts a 120x120 circle (radius 60) centred on pixel (75,75) of the decoded image.
            bitmap = getCroppedBitmap(bitmap, 75,75, 60);
            return  bitmap;
        }
        else
            return null;
    }

    private static Bitmap getCroppedBitmap(Bitmap bitmap, Integer x, Integer y, Integer radius) {
        // The output is square with a side of twice the radius; the circle is drawn first and
        // SRC_IN then keeps source pixels only where it is opaque.
        Bitmap output = Bitmap.createBitmap(radius << 1, radius << 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Shifting by radius minus x and y puts source point (x, y) at the circle's centre, for
        // example -75 + 60 = -15 on each axis.
        canvas.drawBitmap(bitmap, -x + radius, -y + radius, paint);
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {

        // The output matches the input size; the corner radius in pixels is applied to all four
        // corners, and SRC_IN removes source pixels outside the rounded rectangle.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public  static void scheduleJob(Context context) {
        ComponentName serviceName = new ComponentName(context, GetMessagesChatService.class);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {


            // Job id 0 is always used, so scheduling again replaces any pending job with that id;
            // below Lollipop nothing is scheduled.
            JobInfo.Builder builder = new JobInfo.Builder(0, serviceName);
            builder.setMinimumLatency(1000); //1000 -> 1 seg
            builder.setOverrideDeadline(3000); //3000 -> 3 seg
            JobScheduler jobScheduler = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                jobScheduler = context.getSystemService(JobScheduler.class);
            } else {
                jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            }
            jobScheduler.schedule(builder.build());
        }
    }

    public static String formatedDate(String inputDate){
        // Takes characters 6-7, then 4-5, then 8-9 and 10-11 of the input and returns them as
        // "dd/MM HH:mm"; any input shorter than 12 characters throws
        // StringIndexOutOfBoundsException.
        String formated = inputDate.substring(6,8) + "/" + inputDate.substring(4,6) + " " + inputDate.substring(8,10) + ":" + inputDate.substring(10,12);
        return formated;
    }
}
