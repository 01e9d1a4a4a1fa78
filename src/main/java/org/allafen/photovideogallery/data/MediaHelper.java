/*
 * Exposes one MediaStore URI covering every file type on external storage, for queries not limited
 * to images or videos.
 */
package org.allafen.photovideogallery.data;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaHelper {

    /** MediaStore's URI for all files of external storage. */
    public static final Uri externalUri = MediaStore.Files.getContentUri("external");
}
