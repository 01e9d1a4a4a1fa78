/*
 * Turns a file into a content URI under the package name plus .provider; getUriForFile throws
 * IllegalArgumentException for a file outside the provider's configured roots.
 */
package org.allafen.photovideogallery.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider; the manifest registers it under the package name plus ".provider".
 */
public class LegacyCompatFileProvider extends FileProvider {

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
