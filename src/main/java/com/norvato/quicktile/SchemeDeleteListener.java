/*
 * Answers the delete-scheme dialog by resetting one scheme to a single default cycle, then making
 * the `QuickTile` screen show it again. Deletion clears the scheme's activities and cycles and
 * inserts cycle 1. It then saves cycle 1 as the current cycle in preferences, tells content
 * observers that cycles changed, and rebuilds the pager at that scheme's page. The dialog is
 * dismissed in every mode-0 case.
 */
package com.norvato.quicktile;

import android.content.DialogInterface;

import app.quicktile.ui.UiRefreshRunnable;

final public class SchemeDeleteListener implements DialogInterface.OnClickListener {
    @Override
    final public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // With no pages, nothing is deleted, but the dialog is still dismissed below.
                if (this.tile.pageNumbers.isEmpty()) {
                } else {
                    QuickTile.dbAdapter.deleteAllActivity(schemeKey);
                    QuickTile.dbAdapter.deleteAllCycle(schemeKey);
                    // The reset leaves exactly one cycle, numbered 1, so the preference below and
                    // the page refresh both point at it.
                    QuickTile.dbAdapter.insertCycle(schemeKey, 1,
                            "QuickTile " + schemeKey,
                            "0", "255", "ffffffff", 1, 1, 0);

                    // Preference keys are zero-based while scheme keys start at 1: scheme key 3
                    // writes `QT_TileCycle2`.
                    this.tile.preferencesEditor.putInt("QT_TileCycle" + (schemeKey - 1), 1);
                    this.tile.preferencesEditor.commit();
                    this.tile.refreshPageCycle(1, this.tile.pager.getCurrentItem());
                    this.tile.getContentResolver().notifyChange(QuickTile_DBProvider.cycleUri, null);
                    this.tile.pagerAdapter.refresh();

                    // Removing the adapter and setting it again makes the pager rebuild its pages,
                    // so the fragments re-read the reset cycle.
                    this.tile.pager.setAdapter(null);
                    this.tile.pager.setAdapter(this.tile.pagerAdapter);
                    this.tile.pager.setCurrentItem(schemeKey - 1);
                    this.tile.runOnUiThread(new UiRefreshRunnable(this));
                }
                this.tile.deleteSchemeDialog.dismiss();
                break;
            default:
                break;
        }
    }

    public final QuickTile tile;
    public final int mode;
    public final int schemeKey;

    public SchemeDeleteListener(QuickTile tile, int key) {
        this.tile = tile;
        mode = 0;
        this.schemeKey = key;
    }
}
