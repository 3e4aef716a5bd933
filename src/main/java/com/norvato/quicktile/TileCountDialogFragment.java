/*
 * Builds the dialog for choosing how many tiles to show. Each entry of tile_count_array becomes a
 * row whose icon key is its one-based position. The theme preference chooses the dialog style, and
 * taps go to a TileCountClickListener given the same preferences. onAttach binds the host as
 * TileCountListener, which that click listener calls back.
 */
package com.norvato.quicktile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;

import app.quicktile.ui.IconTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TileCountDialogFragment
extends DialogFragment {
    public TileCountListener tileCountListener;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        int index;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Resources resources = getResources();
        int arrayId = R.array.tile_count_array;
        String[] stringArray = resources.getStringArray(arrayId);
        ArrayList<HashMap<String, ?>> arrayList = new ArrayList<>();
        index = 0;
        while (index < stringArray.length) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value1", stringArray[index]);
            // Row 0 gets icon "1" and row 1 gets "2", matching the count TileCountClickListener
            // derives from the same position.
            hashMap.put("icon", String.valueOf(index + 1));
            arrayList.add(hashMap);
            ++index;
        }
        String[] from = new String[]{"value1", "icon"};
        int[] to = new int[]{R.id.row_text1, R.id.row_image_left};
        IconTypeAdapter iconTypeAdapter = new IconTypeAdapter(this, getActivity(), arrayList, from, to, sharedPreferences);
        iconTypeAdapter.notifyDataSetChanged();
        // The theme is stored as a string, so a non-numeric value makes Integer.valueOf throw
        // NumberFormatException. Value 1, and any value other than 2 or 3, uses the base style.
        switch (Integer.valueOf(sharedPreferences.getString("QT_THEME_PREF_STRING", "1"))) {
            default: {
                builder = new AlertDialog.Builder(this.getActivity(), R.style.QuickTile_AlertDialog_Tile);
                break;
            }
            case 3: {
                builder = new AlertDialog.Builder(this.getActivity(), R.style.QuickTile_AlertDialog_Tile_3);
                break;
            }
            case 2: {
                builder = new AlertDialog.Builder(this.getActivity(), R.style.QuickTile_AlertDialog_Tile_2);
                break;
            }
            case 1: {
                builder = new AlertDialog.Builder(this.getActivity(), R.style.QuickTile_AlertDialog_Tile);
            }
        }
        builder.setTitle(R.string.choose_number_of_tiles).setAdapter(iconTypeAdapter, new TileCountClickListener(this, sharedPreferences));
        AlertDialog alertDialog = builder.create();
        // The list view is styled only after create() has built the dialog: dividers are 2 pixels
        // high and white.
        alertDialog.getListView().setDividerHeight(2);
        alertDialog.getListView().setDivider(new ColorDrawable(Color.WHITE));
        return alertDialog;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement TileCountListener, or attaching fails with a
            // ClassCastException.
            this.tileCountListener = (TileCountListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(context.toString() + " must implement mTileCountUpdateListener");
        }
    }

    public static interface TileCountListener {
        void onTileCountSelected(int tileCount);
    }

}
