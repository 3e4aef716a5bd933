/*
 * Sets a clock alarm at a fixed time of day taken from a stored "HH:MM"-style string. Valid input
 * sends ACTION_SET_ALARM with the hour, the minute and a fixed label, and skips the clock UI when
 * "no_alarm_show" is on (the default). Anything unparsable or out of range shows a
 * parameter-missing toast on the main thread instead.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.AlarmClock;
import android.widget.Toast;

import util.MessageFormatter;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

public final class SetAlarmAtTimeTask implements Runnable {
    public final QuickTileRun quickTile;
    public final String time;

    @Override
    public final void run() {
        // -1 marks a value as not parsed and always fails the range check below.
        int hour = -1, minute = -1;
        try {
            // The hour is the first two characters and the minute is everything from index 3.
            // "07:30" gives 7 and 30, while in "7:30" the hour text "7:" fails to parse.
            hour = Integer.valueOf(time.substring(0, 2));
            minute = Integer.valueOf(time.substring(3));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        if (hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) {
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
            intent.putExtra(AlarmClock.EXTRA_MINUTES, minute);
            // Reads quickTile.preferences as it was already loaded by other code; this task does
            // not load it itself.
            final Boolean noAlarmShow = quickTile.preferences.getBoolean("no_alarm_show", true);
            if (noAlarmShow) {
                intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
            }
            intent.putExtra(AlarmClock.EXTRA_MESSAGE, "Alarm QuickTile");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                quickTile.activeContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    QuickTileRun context = quickTile.activeContext;
                    StringBuilder message = new StringBuilder();
                    MessageFormatter.appendLabel(quickTile, R.string.sp_alarm, message, ": ");
                    Toast
                            .makeText(
                                    context,
                                    message.append(quickTile.activeContext
                                            .getString(R.string.parameter_missing)).toString(),
                                    Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public SetAlarmAtTimeTask(QuickTileRun quickTile, String parameter) {
        this.quickTile = quickTile;
        this.time = parameter;
    }
}
