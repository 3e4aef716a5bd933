/*
 * Cursor adapter that draws each row of a tile's action list with list_row_activity; the
 * constructor never sets fragment, so it stays null until assigned.
 */
package app.quicktile.ui;

import android.content.Context;

import com.norvato.quicktile.R;

import app.tile.TileCursorAdapter;

/** The action rows of a tile's list; fragment is the list that owns it. */
public final class SettingsTileAdapter extends TileCursorAdapter {

    public ActivityListFragment fragment;

    public SettingsTileAdapter(Context context, String[] from, int[] to) {
        super(context, from, to);
        setViewResource(R.layout.list_row_activity);
    }
}
