package com.norvato.quicktile;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a placeholder snackbar when the floating action button is clicked.
 */
public final class SnackbarClickListener implements View.OnClickListener {
    /**
     * Shows a snackbar with a fixed message and no action.
     */
    @Override
    public final void onClick(View view) {
        Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }
}
