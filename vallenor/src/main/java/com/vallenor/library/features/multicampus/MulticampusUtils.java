package com.vallenor.library.features.multicampus;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.features.multicampus.db.InitializedMulticampus;
import com.vallenor.library.model.Church;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

/**
 * Campus choice of a multi-campus church: the dialog listing its campuses, and whether a campus
 * has been chosen once (Room table InitializedMulticampus).
 */
public class MulticampusUtils {
    private static final String TAG = "MulticampusUtils";
    private static final boolean DEBUG = false;

    private final LibApplication mApplication;

    public MulticampusUtils(LibApplication application) {
        mApplication = application;
    }

    /**
     * @return whether a campus of this multi-campus church has been chosen before.
     */
    public boolean isMulticampusInitialized(@NonNull Church church) {
        // Runs the Room query on the calling thread.
        return mApplication.getDatabase().initializedMulticampusDao().findByChurch(church.getId()) != null;
    }

    private void setMulticampusInitialized(@NonNull String churchId) {
        // The insert runs on its own thread, so an isMulticampusInitialized call right after may
        // still see false. The church's own flag, set alongside it, is current at once.
        new Thread(() -> mApplication.getDatabase().initializedMulticampusDao()
                .insertAll(new InitializedMulticampus(churchId))).start();
    }

    /**
     * Lists the campuses of the church; choosing one opens it in a new church activity.
     *
     * @param cancelable whether the dialog may be left without choosing
     */
    public void openMembersDialog(@NonNull ChurchActivity activity, @NonNull Church church, boolean cancelable) {
        final List<Church.MultiCampusMember> members = church.getMembers();
        // With no campuses, no dialog is shown and nothing is recorded.
        if (members.isEmpty()) {
            return;
        }
        // Names are kept in member order, so the dialog's "which" index picks the same member.
        final String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = members.get(i).getName();
        }
        // The parent church id is the one recorded as initialized, not the chosen campus.
        final String churchId = church.getId();

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle(church.getMembersMenuTitle() != null ? church.getMembersMenuTitle() : church.getName())
                .setCancelable(cancelable)
                .setItems(names, (dialog, which) -> {
                    setMulticampusInitialized(churchId);
                    church.setInitializedMulticampus(true);
                    Church.MultiCampusMember member = members.get(which);
                    Intent intent = new Intent(activity, ChurchActivity.class);
                    // The campus opens under its own church id.
                    intent.putExtra("com.vallenor.XTRA_CHURCH_ID", member.getChurchId());
                    // A new church activity in a fresh task loads the campus, which becomes the home
                    // church (the single-top activity would only get onNewIntent).
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                });
        activity.showDialog(builder).setCancelable(cancelable);
    }
}
