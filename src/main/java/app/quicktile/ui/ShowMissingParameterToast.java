package app.quicktile.ui;

import android.view.Gravity;
import android.widget.Toast;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

/** Runnable to show an error toast if the parameters are missing for the car mode action */
public final class ShowMissingParameterToast implements Runnable {

    public final QuickTileRun activity;

    public ShowMissingParameterToast(QuickTileRun activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Message is the car mode action name, a colon, then the missing-parameter text from the
        // active context.
        Toast toast = Toast.makeText(activity.activeContext,
                activity.getString(R.string.sp_carmode) + ": " + activity.activeContext.getString(R.string.parameter_missing),
                Toast.LENGTH_LONG);
        // Shown at the bottom, unlike the centered message toast.
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }
}
