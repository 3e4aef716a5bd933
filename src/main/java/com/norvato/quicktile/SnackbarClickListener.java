package com.norvato.quicktile;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.SnackbarManager;

/**
 * Shows a placeholder snackbar when the floating action button is clicked.
 */
public final class SnackbarClickListener implements View.OnClickListener {
    /**
     * Builds a snackbar with a fixed message and no action, then queues it with the shared
     * SnackbarManager.
     */
    @Override
    public final void onClick(View view) {
        int[] styleAttrs = Snackbar.s;
        ViewGroup parent = null;
        // Walk up to a CoordinatorLayout, or else the content FrameLayout.
        while (true) {
            if (view instanceof CoordinatorLayout) {
                parent = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parent = (ViewGroup) view;
                    break;
                }
                parent = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof View) {
                    view = (View) viewParent;
                } else {
                    view = null;
                }
            }
            if (view == null) {
                break;
            }
        }
        if (parent == null)
            throw new IllegalArgumentException(
                "No suitable parent found from the given view. Please provide a valid view.");
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray attributes = context.obtainStyledAttributes(styleAttrs);
        // -1 marks an attribute the theme does not set.
        int firstStyleId = attributes.getResourceId(0, -1);
        int secondStyleId = attributes.getResourceId(1, -1);
        attributes.recycle();
        // The xor with true negates: the mtrl layout is used only when both attributes resolve.
        boolean snackbarActionTintResIsSet = (firstStyleId == -1 || secondStyleId == -1) ^ true;
        int layoutId = snackbarActionTintResIsSet ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include;
        SnackbarContentLayout contentView = (SnackbarContentLayout) inflater.inflate(layoutId, parent, false);
        Snackbar snackbar = new Snackbar(context, parent, contentView, contentView);
        SnackbarContentLayout contentLayout = ((SnackbarContentLayout) snackbar.c.getChildAt(0));
        TextView textView = contentLayout.getMessageView();
        textView.setText("Replace with your own action");
        snackbar.e = 0;
        Button actionView = ((SnackbarContentLayout) snackbar.c.getChildAt(0)).getActionView();
        TextUtils.isEmpty("Action");
        // 8 is View.GONE; with the listener cleared, the snackbar shows no action.
        actionView.setVisibility(8);
        actionView.setOnClickListener((View.OnClickListener) null);
        snackbar.r = false;
        SnackbarManager manager = SnackbarManager.b();
        int duration = snackbar.h();
        SnackbarManager.Callback callback = snackbar.m;
        // Every read and write of manager state below happens under this lock.
        synchronized (manager.a) {
            // If this callback is already current, only its duration is updated and its timeout
            // rescheduled.
            if (manager.c(callback)) {
                SnackbarManager.SnackbarRecord current = manager.c;
                current.b = duration;
                manager.b.removeCallbacksAndMessages(current);
                manager.d(manager.c);
            } else {
                SnackbarManager.SnackbarRecord next = manager.d;
                // A pending record for the same callback is reused; otherwise the pending slot is
                // replaced, dropping whatever was queued.
                if (next != null && callback != null && next.a.get() == callback) {
                    manager.d.b = duration;
                } else {
                    manager.d = new SnackbarManager.SnackbarRecord(duration, callback);
                }

                SnackbarManager.SnackbarRecord current = manager.c;
                // The pending record is promoted only when nothing is current or a(current, 4)
                // returns false.
                if (current == null || !manager.a(current, 4)) {
                    manager.c = null;
                    SnackbarManager.SnackbarRecord pending = manager.d;
                    if (pending != null) {
                        manager.c = pending;
                        manager.d = null;
                        SnackbarManager.Callback pendingCallback = pending.a.get();
                        if (pendingCallback != null) {
                            pendingCallback.a();
                        } else {
                            // A collected callback leaves no current record, so nothing is shown.
                            manager.c = null;
                        }
                    }
                }
            }
        }
    }
}
