/*
 * Sets a clock alarm a given number of minutes from now. The parameter is parsed as a minute
 * count, turned into a wall-clock hour and minute, and sent as ACTION_SET_ALARM. The clock UI is
 * skipped when "no_alarm_show" is on (the default). A non-number, or a count outside 1 to 1440,
 * shows a parameter-missing toast instead.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.widget.Toast;

import util.MessageFormatter;

import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.R;

import java.util.Calendar;

/**
 * Implements method to set an alarm after X minutes.
 */
public final class SetAlarmInMinutesTask implements Runnable {
    public final QuickTileRun quickTile;
    public final String parameter;


    @Override
    public final void run() {
        // Loads the preferences from the active context here rather than relying on
        // quickTile.preferences.
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(quickTile.activeContext);
        long minutes;
        try {
            // A parse failure is printed through TileHelper.printError and becomes -1, which the
            // range check rejects.
            minutes = Long.parseLong(parameter);
        } catch (NumberFormatException e) {
            TileHelper.printError("Could not parse ", e, System.out);
            minutes = -1L;
        }
        // Accepts 1 to 1440 minutes, that is, at most one day ahead.
        if (minutes > 0 && minutes <= 60* 24) {
            // Minutes become milliseconds: 30 minutes is 30 * 60 * 1000 = 1,800,000 ms, added to
            // the current time.
            Long parsedMinutes = minutes * 60L * 1000L;
            long currentTimeMillisLong = Calendar.getInstance().getTimeInMillis();
            Long futureTime = parsedMinutes + currentTimeMillisLong;
            Calendar cal = Calendar.getInstance();

            cal.setTimeInMillis(futureTime);
            // Only the hour and minute of the target moment are sent, so the date is dropped. At
            // 23:50 a value of 30 gives 0:20, and 1440 gives the current hour and minute again.
            int futureHour = cal.get(Calendar.HOUR_OF_DAY);
            int futureMinutes = cal.get(Calendar.MINUTE);

            Intent alarmIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
            alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmIntent.putExtra(AlarmClock.EXTRA_HOUR, futureHour);
            alarmIntent.putExtra(AlarmClock.EXTRA_MINUTES, futureMinutes);
            final Boolean noAlarmShow = defaultSharedPreferences.getBoolean("no_alarm_show", true);
            if (noAlarmShow) {
                alarmIntent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
            }
            alarmIntent.putExtra(AlarmClock.EXTRA_MESSAGE, "Alarm QuickTile");
            
            try {
                quickTile.activeContext.startActivity(alarmIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    QuickTileRun context = quickTile.activeContext;
                    StringBuilder message = new StringBuilder();
                    MessageFormatter.appendLabel(quickTile, R.string.sp_alarmtimer, message, ": ");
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

    public SetAlarmInMinutesTask(final QuickTileRun quickTile, String parameter) {
        this.quickTile = quickTile;
        this.parameter = parameter;
    }
}
