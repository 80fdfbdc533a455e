/*
 * Lists the stored dongles and lets the user delete one through a long-press context menu.
 * onResume reloads the list and registers the menu, and onPause unregisters it. The menu's only
 * item, id 1, opens a yes/no dialog, and confirming deletes the entry and reloads the list. A
 * dongle that is currently connected is refused with an error toast, both before the dialog opens
 * and again at confirmation. When the list ends up empty, the screen leaves through onBackPressed.
 */
package de.daldazo.avacar.ui.connect.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import app.core.AlertHelper;
import app.core.DialogBuilder;
import app.core.PersistedItem;
import app.core.DongleConnectionManager;
import app.core.KnownDongles;
import app.core.ListViewHelper;

public class DongleOverviewActivity extends BaseHomeActivity {

    private ListView dongleList;
    private DongleAdapter dongleAdapter;

    /**
     * The connection check runs first and short-circuits, so a dongle that became connected while
     * the dialog was open is not deleted. A delete result of -1 also counts as failure. The list
     * is reloaded in either case.
     */
    private void confirmDeleteDongle(PersistedItem dongle, DialogInterface dialogInterface, int i) {
        boolean dongleRemoveFailed = DongleConnectionManager.instance.isConnectedTo(dongle) ||
                AvaCarDatabase.getInstance().getEventDao().deleteAndLog(dongle) == -1;

        if (dongleRemoveFailed) {
            AlertHelper.showToastResource(R.string.delete_dataplug_error);
        }

        refreshDongleList();
        // Applied again because the list now has a new adapter and row count.
        ListViewHelper.setListViewHeightBasedOnChildren(dongleList);
    }

    /**
     * Builds a fresh adapter from the database on every call. With zero entries, for example after
     * the last dongle is deleted, it leaves the screen, so callers may find the activity
     * finishing.
     */
    private void refreshDongleList() {
        KnownDongles.pruneUnknownDongles();

        final List<PersistedItem> dongles = AvaCarDatabase.getInstance().getEventDao().getAll();

        dongleAdapter = new DongleAdapter(this, dongles);
        dongleList.setAdapter(dongleAdapter);

        if (dongleAdapter.getCount() == 0) {
            onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 1 is the delete item added in onCreateContextMenu; any other id falls through to
            // the superclass.
            case 1: {
                int position = ((AdapterView.AdapterContextMenuInfo) (item.getMenuInfo())).position;
                PersistedItem dongle = dongleAdapter.getItem(position);

                boolean isConnectedToDongle = DongleConnectionManager.instance.isConnectedTo(dongle);

                if (isConnectedToDongle) {
                    AlertHelper.showToastResource(R.string.delete_dataplug_error);
                } else {
                    new DialogBuilder(this)
                            .setTitle(R.string.delete_dataplug)
                            .setMessage(R.string.delete_dataplug_confirmation)
                            .setNegativeButton(R.string.no, null)
                            .setPositiveButton(R.string.yes, (di, i) -> confirmDeleteDongle(dongle, di, i))
                            .show();
                }
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongle_overview);
        final LinearLayout toolBar = findViewById(R.id.tool_bar_layout);
        final Toolbar topToolBar = toolBar.findViewById(R.id.tool_bar);

        setSupportActionBar(topToolBar);

        final ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        dongleList = this.<ListView>findViewById(R.id.dongleList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 1, 0, R.string.delete_dataplug);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the menu is active only while the screen is
        // in front.
        if (dongleList != null)
            unregisterForContextMenu(dongleList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDongleList();
        if (dongleList != null) {
            ListViewHelper.setListViewHeightBasedOnChildren(dongleList);
            registerForContextMenu(dongleList);
        }
    }
}
