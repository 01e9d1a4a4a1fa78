/*
 * Pairs a section title with a list of path strings. Both are null until set, and getFiles returns
 * the stored list itself, so changes made to it show in the section.
 */
package org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model;

import java.util.ArrayList;

public class SectionDataModel {

    private String title;
    private ArrayList<String> files;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle(){
        return this.title;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<String> files) {
        this.files = files;
    }
}
