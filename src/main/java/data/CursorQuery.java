package data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

/**
 * A loader of one content-resolver query. A LoaderManager runs it in the background; query() runs
 * it at once on the caller's thread.
 */
public class CursorQuery extends CursorLoader {

    public CursorQuery(Context context, Uri uri, String[] projection) {
        super(context, uri, projection, null, null, null);
    }

    public Cursor query() {
        return loadInBackground();
    }
}
