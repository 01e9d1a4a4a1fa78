/*
 * Scans the device for duplicate media of the kind named by the intent's "Type" extra and lets the
 * user delete the selected files. FetchData builds the duplicate groups and the section list off
 * the main thread, then setupRecyclerView hands them to SectionedAdapter. delete_items checks that
 * at least one path is checked in CheckBoxSession before DeleteData runs the adapter's delete.
 * Afterwards either the results list comes back, or after two seconds the success screen opens
 * with the summary text from updateSummary and this activity finishes. The loader, progress and
 * results layouts are switched by visibility at each step.
 */
package org.allafen.photovideogallery.duplicatefileremover.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.allafen.photovideogallery.Commonclass;
import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.activities.base.SharedMediaActivity;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.ItemDecoration.DividerItemDecoration;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.adapter.SectionedAdapter;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model.CheckBoxSession;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model.SectionDataModel;
import org.allafen.photovideogallery.duplicatefileremover.utils.ActivityStackManager;
import org.allafen.photovideogallery.duplicatefileremover.utils.AppPreference;
import org.allafen.photovideogallery.duplicatefileremover.utils.Utility;

public class SectionedRV extends SharedMediaActivity {

    LinearLayout contentLayout;
    RelativeLayout rootLayout;
    String type;
    /**
     * Written by DeleteData off the main thread and read in its onPostExecute.
     */
    private boolean deleted = false;
    Context context;
    SectionedAdapter adapter;
    /**
     * Holds the duplicate groups from Utility.findDuplicateGroups. It keeps its empty initial map
     * when type matches no case.
     */
    Map<Integer, List<String>> filesByGroup= new HashMap<>();
    /**
     * Replaced as a whole by FetchData. delete_items reads it, and the adapter gets this list
     * through setupRecyclerView.
     */
    List<SectionDataModel> sections = new ArrayList<>();
    /**
     * Text built by updateSummary. It is shown in text_size and passed to the success screen by
     * scheduleFinish, so it is null if updateSummary never ran.
     */
    private String summary;
    private Handler handler = new Handler();


    /**
     * Posts to the main-thread handler and waits 2000 ms, so the deleting state stays on screen
     * before the success screen opens and this activity finishes.
     */
    private void scheduleFinish(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityStackManager.showDeleteSuccess(SectionedRV.this, summary);
                finish();
            }
        },2000);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        updateSystemBars();
        rootLayout.setBackgroundColor(getPrimaryColor());
        contentLayout.setBackgroundColor(getPrimaryColor());
    }

    /**
     * Only checks whether any path is checked, stopping at the first hit. Which files are deleted
     * is left to the adapter in DeleteData.
     */
    public void delete_items(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CheckBoxSession session = new CheckBoxSession(this);
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {

            if (count > 0) {
                break;
            }

            // Unset keys read as checked, so count stays 0 only when every path in every section
            // has been set to false, or there are no paths at all.
            for (int j = 0; j < sections.get(i).getFiles().size(); j++) {
                String data = sections.get(i).getFiles().get(j);

                if (session.isChecked(data)) {
                    count++;
                }
                if (count > 0) {
                    break;
                }
            }
        }

        if (count == 0) {
            builder.setTitle("No Files Selected");
            builder.setMessage("Please select at least on Item");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setTitle("Delete Files");
            builder.setMessage("Do you want to delete files?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing is deleted until YES is pressed. doInBackground does not read its
                    // arguments, so an empty array is passed.
                    new SectionedRV.DeleteData().execute(new String[0]);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /**
     * Closes the screen, and overridePendingTransition right after finish sets the
     * right_to_left/left_to_right exit animation.
     */
    public void finish(View view) {
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sectioned_rv);
        context = this;
        // Started right after setContentView because onPreExecute runs synchronously inside
        // execute and needs the inflated views and the "Type" extra.
        new FetchData().execute("");

        rootLayout = findViewById(R.id.root_layout);
        contentLayout = findViewById(R.id.card1);
        // nextInt(2) returns 0 or 1, so an ad shows on about half of the creations.
        if (new Random().nextInt(2) == 0) {
            Commonclass.showAd(SectionedRV.this);
        }

    }

    /**
     * Keeps the storage root that SectionedAdapter.deleteSelectedFiles asked the user to pick, so
     * the next delete goes through it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted here. The read and write grants are made persistable, so
        // the saved tree URI keeps working after a restart.
        if (resultCode == RESULT_OK && data != null) {
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppPreference.saveTreeUri(this, data.getData());
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // A delete's pending success screen goes with this screen.
        handler.removeCallbacksAndMessages(null);
        // Clears the selection store, as DuplicateRemoveActivity does, so a later scan starts with
        // every path read as checked.
        getSharedPreferences("myapp", MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Runs the adapter's delete off the main thread, and its boolean result goes into deleted for
     * onPostExecute.
     */
    public class DeleteData extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            deleted = adapter.deleteSelectedFiles(SectionedRV.this);
            return "Executed";
        }


        protected void onPostExecute(String result) {
            // Only a false result with no tree URI saved returns to the results list. Any other
            // case, including a false result when a tree URI is stored, shows the deleting state
            // and schedules the success screen.
            if (!deleted && AppPreference.getTreeUri(SectionedRV.this).isEmpty()) {
                SectionedRV.this.findViewById(R.id.loader_layout).setVisibility(View.GONE);
                SectionedRV.this.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                SectionedRV.this.findViewById(R.id.progress_bar_delete).setVisibility(View.GONE);
                SectionedRV.this.findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
                return;
            }
            SectionedRV.this.findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            SectionedRV.this.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            SectionedRV.this.findViewById(R.id.progress_bar_delete).setVisibility(View.VISIBLE);
            SectionedRV.this.findViewById(R.id.results_layout).setVisibility(View.GONE);

            TextView textView = findViewById(R.id.scan_process);
            textView.setText("Deleting duplicates..");

            scheduleFinish();

        }

        /**
         * Hides the results and shows the delete spinner with "Please wait" while the background
         * delete runs.
         */
        protected void onPreExecute() {
            SectionedRV.this.findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
            SectionedRV.this.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            SectionedRV.this.findViewById(R.id.progress_bar_delete).setVisibility(View.VISIBLE);
            SectionedRV.this.findViewById(R.id.results_layout).setVisibility(View.GONE);

            TextView textView = findViewById(R.id.scan_process);
            textView.setText("Please wait");
        }
    }



    /**
     * The summary strings put no space between the count and "File(s)".
     */
    public void updateSummary(int totalFiles, double totalSize) {
        DecimalFormat formatter = new DecimalFormat("#0.00");



        if (totalFiles != 0) {
            // Dividing by 1024 gives KB, and above 1024 KB it divides again for MB. Example: 3
            // files and 5,242,880 give 5120 KB, then 5.00 MB, so the text is "(3File(s),5.00 MB
            // size) ".
            double size = totalSize / 1024f;

            if (size > 1024) {
                size = size / 1024;

                summary = "(" + totalFiles + "File(s)," + formatter.format(size) + " MB size) ";
                ((TextView) (findViewById(R.id.text_size))).setText(summary);
            } else {
                summary = "(" +  totalFiles + "File(s)," +formatter.format(size) + " KB size) ";
                ((TextView)(findViewById(R.id.text_size))).setText(summary);
            }
        } else {
            // With no files the text is fixed and totalSize is ignored.
            summary = "(0 File(s),0 KB size)";
            ((TextView)(findViewById(R.id.text_size))).setText(summary);

        }

    }

    /**
     * onPreExecute reads the "Type" extra on the main thread, doInBackground scans and groups
     * duplicates, and onPostExecute shows either the empty layout or the list.
     */
    public class FetchData extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            assert type != null;
            // All four known types make the same call and pass type on to Utility.getMediaPaths.
            // Any other type leaves filesByGroup unchanged.
            switch (type) {
                case "getAudios":
                    filesByGroup = Utility.findDuplicateGroups(Utility.getMediaPaths(context, type));
                    break;
                case "getImages":
                    filesByGroup = Utility.findDuplicateGroups(Utility.getMediaPaths(context, type));
                    break;
                case "getVideos":
                    filesByGroup = Utility.findDuplicateGroups(Utility.getMediaPaths(context, type));
                    break;
                case "getFiles":
                    filesByGroup = Utility.findDuplicateGroups(Utility.getMediaPaths(context, type));
                    break;
                default:
                    break;
            }
            // Runs for every type, so even an unknown type replaces sections with ones built from
            // the unchanged map.
            sections = Utility.buildSections(filesByGroup);
            return "Executed";
        }


        protected void onPostExecute(String result) {
            findViewById(R.id.loader_layout).setVisibility(View.GONE);


            // With no sections, empty_layout is shown and results_layout stays hidden from
            // onPreExecute.
            if (sections.size() <= 0) {
                findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);

            }
            else {
                findViewById(R.id.results_layout).setVisibility(View.VISIBLE);
                setupRecyclerView(sections);
            }


        }

        protected void onPreExecute() {
            findViewById(R.id.results_layout).setVisibility(View.GONE);

            Bundle bundle = getIntent().getExtras();
            assert bundle != null;
            type = bundle.getString("Type");
            assert type != null;
            // Only images and videos set an icon; every other type keeps the icon from the layout.
            switch (type) {
                case "getImages":
                    ((ImageView) findViewById(R.id.fileTypeIcon)).setImageResource(R.drawable.ic_photo);
                    break;
                case "getVideos":
                    ((ImageView) findViewById(R.id.fileTypeIcon)).setImageResource(R.drawable.ic_video);
                    break;
                default:
                    break;
            }

        }

        protected void onProgressUpdate(Void... values) {}
    }

    /**
     * Each call adds another DividerItemDecoration to the same RecyclerView, and FetchData calls
     * this once. The one-column GridLayoutManager is given both to the RecyclerView and to the
     * adapter, and the adapter also receives type.
     */
    public void setupRecyclerView(List<SectionDataModel> sections) {


        RecyclerView recyclerView = findViewById(R.id.sectionRV);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, null));

        recyclerView.setHasFixedSize(true);
        adapter = new SectionedAdapter(sections, this, type);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }

}
