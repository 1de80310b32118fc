/*
 * Abstract hook that maps an album name to the storage directory File for it.
 */
package com.android.SOM_PDA;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
