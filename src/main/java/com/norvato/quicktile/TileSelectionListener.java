/*
 * Spinner selection listener that ignores every event; the selected position is read directly from
 * the spinner instead.
 */
package com.norvato.quicktile;

import android.view.View;
import android.widget.AdapterView;

public final class TileSelectionListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
