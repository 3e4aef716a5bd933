/*
 * Starts the system timer app from a packed string holding a UI flag, a duration and an optional
 * label. The duration is converted to seconds and sent with AlarmClock extras, and the app is
 * started from the activity's current context. Parse failures and start failures are only printed
 * and never thrown.
 */
package app.quicktile.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;

import com.norvato.quicktile.QuickTileRun;

public final class SetTimerRunnable implements Runnable {
    public final QuickTileRun activity;
    public final String timeString;

    public SetTimerRunnable(QuickTileRun activity, String timeString) {
        this.activity = activity;
        this.timeString = timeString;
    }
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void run() {
        int totalSeconds = 0;
        Boolean simpleUI = false;
        String timerMessage = "";
        // layout: UI flag (1 char), hours, minutes, seconds (2 chars each), then an optional message
        try {
            String ui = timeString.substring(0, 1);
            String hoursSetTime = timeString.substring(1, 3);
            String minutesSetTime = timeString.substring(3, 5);
            String secondsSetTime = timeString.substring(5, 7);

            if (timeString.length() > 7) timerMessage = timeString.substring(7);

            // The seconds add up in steps. For example, "1012530Tea" gives 1 h = 3600, plus 25 min
            // = 5100, plus 30 s = 5130 seconds, and the label is "Tea".
            int hoursSeconds = Integer.parseInt(hoursSetTime) * 60 * 60;
            int minutesSeconds = hoursSeconds + Integer.parseInt(minutesSetTime) * 60;
            totalSeconds = minutesSeconds + Integer.parseInt(secondsSetTime);

            // Only a flag of "1" keeps the timer app's UI visible; any other first character asks
            // it to skip the UI.
            if (!"1".equals(ui))
                simpleUI = true;

        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // A bad number or a short string leaves totalSeconds at 0 and simpleUI false, so no
            // EXTRA_LENGTH is added below and the UI is shown.
            e.printStackTrace();

        }
        try {
            Intent intent = new Intent("android.intent.action.SET_TIMER");
            // A total of 0, whether from "000000" or from a parse failure, sends no length, so the
            // timer app chooses the duration itself.
            if (totalSeconds > 0) intent.putExtra(AlarmClock.EXTRA_LENGTH, totalSeconds);
            if ("" != timerMessage)
                intent.putExtra(AlarmClock.EXTRA_MESSAGE, timerMessage);
            // NEW_TASK is combined with CLEAR_TASK, so the timer app starts in a task that is
            // cleared before launch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(AlarmClock.EXTRA_SKIP_UI, simpleUI);
            activity.activeContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
