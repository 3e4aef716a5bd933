/*
 * Parses the media string as a Uri and opens it with ACTION_VIEW in a new task, granting the
 * receiving app read access to that Uri. The MIME type comes first from the content resolver and
 * then from the file extension. Any failure is only logged at debug level, so the user sees
 * nothing.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.norvato.quicktile.QuickTileRun;

/**
 * Opens a media file in the app that views its type. The type comes from the content provider, or
 * else from the file's extension.
 */
public final class OpenMediaRunnable implements Runnable {
    public final QuickTileRun activity;
    public final String media;

    public OpenMediaRunnable(QuickTileRun activity, String media) {
        this.activity = activity;
        this.media = media;
    }

    @Override
    public void run() {
        try {
            Uri uri = Uri.parse(media);
            String type = activity.activeContext.getContentResolver().getType(uri);
            if (type == null) {
                // Used when the resolver reports no type. For example, a string ending in ".mp4"
                // gives the extension "mp4", which maps to video/mp4. If the extension is unknown,
                // type stays null and the intent carries only the data Uri.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(media));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.activeContext.startActivity(intent);
        } catch (Exception e) {
            // This also catches ActivityNotFoundException when no installed app can view the type,
            // so a failed open shows nothing.
            Log.d("Open media error", e.getMessage(), e);
        }
    }
}
