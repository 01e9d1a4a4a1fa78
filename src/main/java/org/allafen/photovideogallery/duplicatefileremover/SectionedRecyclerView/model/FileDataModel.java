/*
 * Wraps one file path, set in the constructor and readable only through getPath.
 */
package org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model;

public class FileDataModel {

    private String path;

    public FileDataModel(String name, String path){
        this.path  = path;
    }

    public String getPath(){
        return path;
    }
}
