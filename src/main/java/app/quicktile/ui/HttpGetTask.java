package app.quicktile.ui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends a GET request and logs the response. It does network I/O, so it must run off the main
 * thread.
 */
public final class HttpGetTask implements Runnable {

    public final String s;
    public final QuickTileRun runner;

    public HttpGetTask(QuickTileRun runner, String str) {
        this.runner = runner;
        s = str;
    }

    @Override
    public final void run() {
        // first character is the toast flag, the rest is the URL
        String replace = s.substring(1).trim();
        HttpURLConnection urlConnection;
        URL url;
        try {
            url = new URL(replace);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in;
            // For an error status, getInputStream throws and in becomes null. The code is still
            // logged.
            int httpCode = urlConnection.getResponseCode();
            try {
                in = urlConnection.getInputStream();
            } catch (IOException exception) {
                exception.printStackTrace();
                in = null;
            }
            final int code = httpCode;
            final String response = QuickTileRun.readStream(in);
            urlConnection.disconnect();
            Log.i("QuickTile", "HttpGet activity (6.0) -- Server response(" + code + ") : " + response);
            // A toast appears only when the flag is "1". substring never returns null.
            if (s.substring(0, 1) != null && s.substring(0, 1).equals("1")) {
                // Toasts must be shown on the main looper, hence the post.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            Toast toast = Toast.makeText(runner.activeContext, "Server (code: " + code + ") : " + response, Toast.LENGTH_LONG);
                            // 17 equals Gravity.CENTER.
                            toast.setGravity(17, 0, 0);
                            toast.show();
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }
                });
            }
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
        } catch (IOException exception2) {
            exception2.printStackTrace();
        }
    }
}
