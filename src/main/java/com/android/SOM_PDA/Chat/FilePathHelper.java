package com.android.SOM_PDA.Chat;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.android.SOM_PDA.utilities.RealPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri that a file chooser returns into a path the caller can open. The column lookups
 * are RealPathUtil's; this class adds the document Uris and the copy fallback.
 */
public class FilePathHelper {

    public FilePathHelper() {
    }

    /**
     * API 19 and later: the path of a file:// Uri, of a storage, downloads or media document, or
     * of a content Uri with a _data column. Returns null when none gives a readable file, and the
     * caller then copies the content with getFilePathFromURI.
     */
    public String getPathnew(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String path = null;
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && DocumentsContract.isDocumentUri(context, uri)) {
                path = getDocumentPath(uri, context);
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                path = RealPathUtil.getRealPathFromURI_API11to18(context, uri);
            }
        } catch (Exception e) {
            path = null;
        }
        return esLlegible(path) ? path : null;
    }

    private String getDocumentPath(Uri uri, Context context) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:Download/foto.jpg"
            String[] parts = docId.split(":", 2);
            if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return RealPathUtil.getRealPathFromURI_API11to18(context, contentUri);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // "image:123"
            String[] parts = docId.split(":", 2);
            if (parts.length == 2) {
                Uri base = null;
                if ("image".equals(parts[0])) {
                    base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(parts[0])) {
                    base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(parts[0])) {
                    base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (base != null) {
                    return RealPathUtil.getRealPathFromURI_API11to18(context, ContentUris.withAppendedId(base, Long.parseLong(parts[1])));
                }
            }
        }
        return null;
    }

    /**
     * Copies the content of the Uri to the app's cache folder, under the name the provider gives,
     * and returns the copy's path; null when it cannot be read.
     */
    public String getFilePathFromURI(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String nom = getNom(uri, context);
        File desti = new File(context.getCacheDir(), nom);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(desti)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException | SecurityException e) {
            desti.delete();
            return null;
        }
        return desti.getAbsolutePath();
    }

    /**
     * Before API 19: the path of a file:// Uri, or the _data column of a content Uri.
     */
    public String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            String path = RealPathUtil.getRealPathFromURI_API11to18(context, uri);
            if (path != null) {
                return path;
            }
        } catch (Exception e) {
            // no _data column: copy the content instead
        }
        return getFilePathFromURI(uri, context);
    }

    /**
     * The display name of the content, without any folder part; the Uri's last segment when the
     * provider gives none.
     */
    private String getNom(Uri uri, Context context) {
        String nom = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                nom = cursor.getString(0);
            }
        } catch (Exception e) {
            nom = null;
        }
        if (nom == null || nom.length() == 0) {
            nom = uri.getLastPathSegment();
        }
        if (nom == null || nom.length() == 0) {
            nom = "fitxer";
        }
        return new File(nom).getName();
    }

    private static boolean esLlegible(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.canRead();
    }
}
