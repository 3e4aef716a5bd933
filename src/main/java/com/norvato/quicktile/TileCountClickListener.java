/*
 * Handles a tap in the tile-count dialog. A permitted count is passed to the dialog's listener and
 * confirmed in a toast; a barred count only shows a toast.
 */
package com.norvato.quicktile;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

public final class TileCountClickListener implements DialogInterface.OnClickListener {
    public final TileCountDialogFragment dialogFragment;
    public final SharedPreferences preferences;

    public TileCountClickListener(TileCountDialogFragment tileCountDialogFragment, SharedPreferences sharedPreferences) {
        dialogFragment = tileCountDialogFragment;
        preferences = sharedPreferences;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FragmentActivity activity;
        String message;
        // Counts above three are only available when UI_helper is 1
        if (preferences.getInt("UI_helper", 0) != 1 && which >= 3) {
            activity = dialogFragment.getActivity();
            // which is zero-based, so index 3 reports the number 4 followed by the string resource
            // text.
            message = which + 1 + dialogFragment.getString(R.string.tile_count_pro_onlx);
        } else {
            // Example: which 0 gives count 1 and the toast "1Tile", and which 2 gives "3Tiles".
            int tileCount = which + 1;
            dialogFragment.getArguments().getInt("tile_count_pref");
            // tileCountListener is set in the dialog's onAttach, so the dialog must be attached
            // before any tap arrives.
            dialogFragment.tileCountListener.onTileCountSelected(tileCount);
            activity = dialogFragment.getActivity();
            String suffix = which == 0 ? "Tile" : "Tiles";
            message = tileCount + suffix;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
