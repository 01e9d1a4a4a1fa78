/*
 * Finds duplicate images or videos on the device and prepares them for grouped display and
 * deletion. getMediaPaths queries MediaStore through queryFiles and readFileRows, which collect
 * rows into the shared static fileList. findDuplicateGroups then groups those paths by equal byte
 * length, and buildSections turns the groups into titled sections. getDocumentFile, with
 * getStorageRoot and getExternalStorageRoots, maps a plain file path on a removable volume to a
 * DocumentFile under a granted tree URI.
 */
package org.allafen.photovideogallery.duplicatefileremover.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model.FileDataModel;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model.SectionDataModel;

public class Utility {

    /**
     * External and internal MediaStore collections; queryFiles reads the external one first, then
     * the internal one.
     */
    public static Uri imagesExternalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static Uri videoExternalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static Uri imagesInternalUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
    public static Uri videoInternalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

    /**
     * Column order matters: DATA (the file path) comes first, then DISPLAY_NAME.
     */
    public static String[] imageColumns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
    public static String[] videoColumns = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME};
    /**
     * Shared across calls. readFileRows appends to it and returns it, and this class never clears
     * it.
     */
    public static ArrayList<FileDataModel> fileList = new ArrayList<>();

    /**
     * Only "getImages" and "getVideos" are handled. Any other filter leaves the list empty and
     * returns a zero-length array.
     */
    public static String[] getMediaPaths(Context context, String filterType) {

        ArrayList<FileDataModel> fileDataModels = new ArrayList<>();

        switch (filterType) {
            case "getImages":
                fileDataModels = queryFiles(context, filterType, imagesExternalUri, imageColumns, imagesInternalUri);
                break;
            case "getVideos":
                fileDataModels = queryFiles(context, filterType, videoExternalUri, videoColumns, videoInternalUri);
                break;
        }
        // Copies just the paths out of the models, in the order the rows were collected.
        String[] paths = new String[fileDataModels.size()];
        for (int i = 0; i < fileDataModels.size(); i++) {
            paths[i] = fileDataModels.get(i).getPath();
        }
        return paths;
    }


    /**
     * Each pass reassigns fileDataModels, but readFileRows always returns the same shared
     * fileList, so after both passes it holds the external rows followed by the internal ones.
     */
    public static ArrayList<FileDataModel> queryFiles(Context context, String filterType, Uri externalUri, String[] columns, Uri internalUri) {
        ArrayList<FileDataModel> fileDataModels = new ArrayList<>();
        // first pass reads external storage, second pass internal storage
        for (int j = 0; j < 2; j++) {


            // Image and video filters query the whole collection. "getFiles" instead runs one
            // query per document extension, filtered by MIME type.
            if (!filterType.equals("getFiles")) {
                if (j == 0) {
                    Cursor c = context.getContentResolver().query(externalUri, columns, null, null, null);
                    fileDataModels = readFileRows(0, 0, c, filterType);
                    c.close();
                } else {
                    Cursor c = context.getContentResolver()
                            .query(internalUri, columns, null, null, null);
                    fileDataModels = readFileRows(0, 0, c, filterType);
                    c.close();
                }
            } else {
                // Each extension in the documents array is mapped to its MIME type and used as the
                // selection argument.
                String[] arrayOfDocuments = context.getResources().getStringArray(R.array.documents);
                String mimeType = null;
                for (int i = 0; i < arrayOfDocuments.length; i++) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(arrayOfDocuments[i]);
                    if (j == 0)
                        fileDataModels = readFileRows(0, 0, context.getContentResolver().query(externalUri, columns, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{mimeType}, null), filterType);
                    else {
                        Cursor c1 = context.getContentResolver().query(internalUri, columns, MediaStore.Files.FileColumns.MIME_TYPE + "=?", new String[]{mimeType}, null);
                        fileDataModels = readFileRows(0, 0, c1, filterType);
                        c1.close();
                    }
                }

            }
        }
        return fileDataModels;
    }

    /**
     * The two index parameters are overwritten for images and videos. For any other filter they
     * stay 0, so both path and name are read from the first requested column.
     */
    private static ArrayList<FileDataModel> readFileRows(int indexFile, int fileNameIndex, Cursor cursor, String filterType) {
        // getColumnIndexOrThrow throws if the cursor lacks the column, so the columns passed to
        // the query must include DATA and DISPLAY_NAME.
        switch (filterType) {
            case "getImages":
                indexFile = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                fileNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                break;
            case "getVideos":
                indexFile = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                fileNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                break;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(indexFile);
            String name = cursor.getString(fileNameIndex);

            // Keeps only rows whose path exists on disk and does not contain "system". For
            // example, a stale entry for a deleted photo is skipped.
            if (new File(path).exists() && !path.contains("system")) {
                fileList.add(new FileDataModel(name, path));
            }
        }
        return fileList;
    }


    /**
     * Pairwise scan over paths; a group is keyed by the index of its first member. Example with
     * sizes A=10, B=20, C=10, D=10: at i=0, C and then D match, giving {0: [A, C, D]}. At i=2, D
     * matches but C is already in group 0, so that inner loop stops.
     */
    public static Map<Integer, List<String>> findDuplicateGroups(String[] mediaArray) {
        Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
        int restartIndex = 0;
        for (int i = 0; i < mediaArray.length - 1; i++) {
            // Sizes are compared as text from a double, for example "1234.0", so equal byte
            // lengths produce equal strings.
            String firstFileSize = getFileSize(mediaArray[i]);
            restartIndex = i + 1;
            boolean mapCreated = false;
            for (int j = restartIndex; j < mediaArray.length; j++) {
                String nextFileSize = getFileSize(mediaArray[j]);
                firstFileSize = getFileSize(mediaArray[i]);
                if (firstFileSize.trim().equals(nextFileSize)) {
                    if (!mapCreated) {

                        // a file that already belongs to an existing group ends its own inner loop
                        for (Integer startIndex : map.keySet()) {
                            // If file i already belongs to a group, firstFileSize is replaced by
                            // its path, which fails the size comparison below and triggers the
                            // break.
                            if (map.get(startIndex).contains(mediaArray[i])) {
                                firstFileSize = mediaArray[i];
                            }
                        }

                        // Once a group exists for i, later matches take the else branch and are
                        // appended without this check.
                        if (firstFileSize.trim().equals(nextFileSize) && i < mediaArray.length - 1 && (restartIndex < mediaArray.length)) {
                            map.put(i, new ArrayList<String>());
                            map.get(i).add(mediaArray[i]);
                            map.get(i).add(mediaArray[j]);
                            mapCreated = true;
                        } else
                            break;

                    } else
                        map.get(i).add(mediaArray[j]);

                }
            }
        }
        return map;
    }

    /**
     * Returns the length as a decimal string, or the fixed text "No file found" when the path does
     * not exist.
     */
    public static String getFileSize(String file) {
        File source = new File(file);

        if (source.exists()) {
            return String.valueOf((double) source.length());
        } else {
            return "No file found";
        }
    }

    /**
     * Each map entry becomes one section titled "Group 1", "Group 2" and so on, with a copy of its
     * path list.
     */
    public static List<SectionDataModel> buildSections(Map<Integer, List<String>> mapWithDuplicates) {
        List<SectionDataModel> sections = new ArrayList<SectionDataModel>();
        int count = 1;
        SectionDataModel dm = null;
        // HashMap iteration order is unspecified, so group numbers follow that order rather than
        // the order of the keys.
        for (Integer key : mapWithDuplicates.keySet()) {
            dm = new SectionDataModel();
            dm.setTitle("Group " + count);
            ArrayList<String> list = new ArrayList<>();

            list.addAll(mapWithDuplicates.get(key));

            count++;
            dm.setFiles(list);
            sections.add(dm);
        }
        return sections;
    }


    /**
     * Walks from the tree root down the file's path relative to its storage root. Missing folders
     * are created, and a missing last segment is created as a file (or as a folder when
     * isDirectory is true). Returns null if no root matches, the canonical path cannot be
     * resolved, or rootUri is null.
     */
    public static DocumentFile getDocumentFile(final File file, final boolean isDirectory, Uri rootUri, Context context) {

        String baseFolder = getStorageRoot(file, context);

        if (baseFolder == null) {
            return null;
        }

        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();

            // The +1 skips the separator. For example, "/storage/sdcard1/DCIM/a.jpg" under root
            // "/storage/sdcard1" gives "DCIM/a.jpg", which splits into ["DCIM", "a.jpg"].
            relativePath = fullPath.substring(baseFolder.length() + 1);
        } catch (IOException e) {
            return null;
        }

        if (rootUri == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, rootUri);

        String[] parts;

        parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            DocumentFile nextDocument = document.findFile(parts[i]);

            if (nextDocument == null) {
                // Every segment before the last is a directory, and the last one is a directory
                // too when isDirectory is set.
                if ((i < parts.length - 1) || isDirectory) {
                    nextDocument = document.createDirectory(parts[i]);
                } else {
                    // New files are created with the MIME type "image" whatever the file's actual
                    // type.
                    nextDocument = document.createFile("image", parts[i]);
                }
            }
            document = nextDocument;
        }

        return document;
    }

    /**
     * Returns the first removable-volume root that the file's canonical path starts with. Returns
     * null if none match or if resolving the path fails.
     */
    public static String getStorageRoot(File file, Context context) {

        String[] roots = getExternalStorageRoots(context);
        for (int i = 0; i < roots.length; i++) {
            try {
                if (file.getCanonicalPath().startsWith(roots[i])) {
                    return roots[i];
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the external SD card roots by inspecting external file dirs
     * and truncating at /Android.
     *
     * @return an array of external storage roots, without trailing slashes
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExternalStorageRoots(Context context) {
        List<String> roots = new ArrayList<String>();
        // getExternalFilesDirs gives one app directory per mounted volume, with null entries for
        // unavailable ones.
        for (File file : context.getExternalFilesDirs("external")) {
            // Skipping the primary external directory leaves only secondary, removable volumes.
            if ((file == null) || (file.equals(context.getExternalFilesDir("external")))) {
                continue;
            }
            // Cutting at "/Android/data" turns an app directory such as
            // "/storage/sdcard1/Android/data/<pkg>/files/external" into the volume root
            // "/storage/sdcard1".
            int index = file.getAbsolutePath().lastIndexOf("/Android/data");
            if (index >= 0) {
                String path = file.getAbsolutePath().substring(0, index);
                try {
                    // If canonicalisation fails, the uncanonicalised prefix is kept.
                    path = new File(path).getCanonicalPath();
                } catch (IOException e) {
                }
                roots.add(path);
            }
        }
        return roots.toArray(new String[roots.size()]);
    }
}
