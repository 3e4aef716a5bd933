/*
 * Dialog click listener that saves the calendar ID at the tapped item position into shared
 * preferences under "Cal_id_pref".
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

// Calendar selection listener
public final class CalendarSelectListener implements DialogInterface.OnClickListener {
    /**
     * Raw list indexed by dialog item position; each element must be an Integer, because onClick
     * casts it before storing.
     */
    public final ArrayList calendarIds;
    public final SharedPreferences sprefs;

    public CalendarSelectListener(ArrayList calendarIds, SharedPreferences sprefs) {
        this.calendarIds = calendarIds;
        this.sprefs = sprefs;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int item) {
        Log.e("SettingsActivity", "CalendarID: " + calendarIds.get(item).toString() + " item position: " + item);
        final SharedPreferences.Editor edit = sprefs.edit();
        // A non-Integer element throws ClassCastException here, after the log line has already
        // run; commit writes synchronously on the calling thread.
        edit.putInt("Cal_id_pref", (Integer)calendarIds.get(item));
        edit.commit();
    }
}
