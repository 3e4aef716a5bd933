/*
 * Lets subclasses bind rows with a two-argument bindView and keeps a public reference to whichever
 * cursor the adapter holds. Rows are filled only after a cursor arrives through swapCursor.
 */
package app.tile;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

/**
 * Cursor adapter that keeps the current cursor in a public field and binds each row through
 * bindView(View, Cursor). A subclass sets its row layout with setViewResource.
 */
public abstract class CursorAdapterBase extends ResourceCursorAdapter {

    public Cursor cursor;

    public CursorAdapterBase(Context context) {
        // Layout 0, a null cursor and flags 0 mean no row layout yet, no data yet and no automatic
        // requery.
        super(context, 0, null, 0);
    }

    public abstract void bindView(View view, Cursor cursor);

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Drops the Context argument and forwards only the view and cursor.
        bindView(view, cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The field is set before the superclass swap, so it already holds the new cursor. The old
        // cursor is returned to the caller and is not closed here.
        cursor = newCursor;
        return super.swapCursor(newCursor);
    }
}
