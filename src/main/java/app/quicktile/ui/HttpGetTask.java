/*
 * Sends an HTTP GET and logs the response code and body. It can also show them in a toast. The
 * parameter packs a one-character toast flag followed by the address. run does the blocking
 * connect and read on the calling thread. Only the toast is posted to the main looper, which is
 * needed because a toast must be created on a thread with a looper.
 */
package app.quicktile.ui;

import android.os.Handler;
import android.view.Gravity;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class HttpGetTask implements Runnable {

    public final String parameter;
    public final QuickTileRun runner;

    public HttpGetTask(QuickTileRun runner, String parameter) {
        this.runner = runner;
        this.parameter = parameter;
    }

    @Override
    public final void run() {
        // first character is the toast flag, the rest is the URL
        String address = parameter.substring(1).trim();
        HttpURLConnection urlConnection;
        URL url;
        try {
            url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in;
            // The response code is read before the body. For error statuses getInputStream throws,
            // so the stream is set to null and the code is still logged.
            final int code = urlConnection.getResponseCode();
            try {
                in = urlConnection.getInputStream();
            } catch (IOException exception) {
                exception.printStackTrace();
                in = null;
            }
            final String response = QuickTileRun.readStream(in);
            urlConnection.disconnect();
            Log.i("QuickTile", "HttpGet activity (6.0) -- Server response(" + code + ") : " + response);
            // A toast appears only when the flag is "1".
            if (parameter.substring(0, 1).equals("1")) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // runner.activeContext is read when the posted code runs on the main
                        // thread, not when the request finished. Failures while showing the toast
                        // are printed rather than thrown.
                        try {
                            Toast toast = Toast.makeText(runner.activeContext, "Server (code: " + code + ") : " + response, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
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
