/*
 * Flattens duplicate groups into one list for a grid, where each SectionDataModel is followed by
 * its file paths and a row's type depends on whether it is a model or a path. Checked states are
 * read from and written to a CheckBoxSession, so another session on the same context sees them.
 * Every change recounts the checked files and their bytes into the activity's summary.
 * deleteSelectedFiles removes the checked files, first with File.delete() and then through a
 * stored document tree.
 */
package org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model.CheckBoxSession;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model.SectionDataModel;
import org.allafen.photovideogallery.duplicatefileremover.activities.SectionedRV;
import org.allafen.photovideogallery.duplicatefileremover.utils.AppPreference;
import org.allafen.photovideogallery.duplicatefileremover.utils.Utility;

/**
 * One header row for each group and a row with a CheckBox for each of its files. The checked
 * states live in CheckBoxSession, keyed by path.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int FILE = 1;

    // SectionDataModel for a header, the file's path for a file
    private List<Object> rows = new ArrayList<>();
    private SectionedRV activity;
    private CheckBoxSession session;
    private int icon;

    public SectionedAdapter(List<SectionDataModel> sections, SectionedRV activity, String type) {
        this.activity = activity;
        this.session = new CheckBoxSession(activity);
        // Any type but getVideos gets the photo icon.
        this.icon = "getVideos".equals(type) ? R.drawable.ic_video : R.drawable.ic_photo;
        for (SectionDataModel section : sections) {
            rows.add(section);
            // With groups G1 of a, b, c and G2 of d, e the rows are G1, a, b, c, G2, d, e, so
            // headers sit at 0 and 4.
            rows.addAll(section.getFiles());
        }
        // Reports the checked totals as soon as the list is built, before any tap; the activity's
        // updateSummary must already work at this point.
        updateSummary();
    }

    /** Header rows span the whole width of the grid. */
    public void setLayoutManager(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, a header takes 3 cells and each file 1.
                return getItemViewType(position) == HEADER ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof SectionDataModel ? HEADER : FILE;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == HEADER ? R.layout.item_section_header : R.layout.item_duplicate_file;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // ViewHolder is abstract, so an empty subclass is used and the views are looked up again
        // on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof SectionDataModel) {
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(((SectionDataModel) row).getTitle());
            return;
        }
        final String path = (String) row;
        ((TextView) holder.itemView.findViewById(R.id.image_path)).setText(path);
        ((TextView) holder.itemView.findViewById(R.id.image_size)).setText(Formatter.formatFileSize(activity, new File(path).length()));
        ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageResource(icon);
        CheckBox checkBox = holder.itemView.findViewById(R.id.checkbox);
        // A recycled holder still has the listener of the path it showed before; clearing it keeps
        // setChecked from writing this state under that old path.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(session.isChecked(path));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                session.setChecked(path, isChecked);
                updateSummary();
            }
        });
    }

    private void updateSummary() {
        int count = 0;
        // Lengths are summed into a double; a missing file adds 0 bytes, as File.length() returns
        // 0 for it.
        double bytes = 0;
        for (String path : checkedFiles()) {
            count++;
            bytes += new File(path).length();
        }
        activity.updateSummary(count, bytes);
    }

    private List<String> checkedFiles() {
        List<String> files = new ArrayList<>();
        for (Object row : rows) {
            // Walks every row on each call, in list order, skipping headers.
            if (row instanceof String && session.isChecked((String) row)) {
                files.add((String) row);
            }
        }
        return files;
    }

    /**
     * Deletes every checked file; true only when all of them are gone. A file that File.delete()
     * can't remove (a removable SD card) goes through the stored tree URI; with none stored, the
     * user is asked to pick the card's root, which SectionedRV.onActivityResult keeps.
     */
    public boolean deleteSelectedFiles(final Activity activity) {
        boolean allDeleted = true;
        // Only the activity passed in, not the field, is used here to read the tree URI and launch
        // the picker.
        String treeUri = AppPreference.getTreeUri(activity);
        for (String path : checkedFiles()) {
            File file = new File(path);
            // A file that is already gone counts as deleted.
            if (file.delete() || !file.exists()) {
                continue;
            }
            DocumentFile document = treeUri.isEmpty() ? null : Utility.getDocumentFile(file, false, Uri.parse(treeUri), activity);
            // A missing document or a refused delete leaves allDeleted false, but the loop goes on
            // with the other files.
            if (document == null || !document.delete()) {
                allDeleted = false;
            }
        }
        // The picker opens only when something failed and no tree URI was stored; with a stored
        // URI, failures are only reported through the result.
        if (!allDeleted && treeUri.isEmpty()) {
            // Posted to the UI thread, as this method may run off it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 0);
                }
            });
        }
        return allDeleted;
    }
}
