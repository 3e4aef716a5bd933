package app.quicktile.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import java.io.PrintStream;

public final class TileHelper implements u2.w.a_2, d7.f_2.a_2 {
    /**
     * All setters are pushed to the system only by the final updateTile(), so it must stay last.
     */
    public static void configureTile(Tile quickTile, String label, String description, Icon icon, int state) {
        quickTile.setLabel(label);
        quickTile.setContentDescription(description);
        quickTile.setIcon(icon);
        quickTile.setState(state);
        quickTile.updateTile();
    }

    public static void printError(String msg, NumberFormatException e, PrintStream out) {
        out.println(msg + e);
    }

    /**
     * 
     * @param input Reference to Context
     * @return Returns the target SDK version of the app
     */
    @Override
    public String a(Context input) {
        ApplicationInfo applicationInfo = input.getApplicationInfo();
        // Returns an empty string instead of a version when no application info is available.
        return (applicationInfo!=null)?String.valueOf(applicationInfo.targetSdkVersion):"";
    }

    @Override
    public Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        // Advances the cursor one row and reads column 0 as a Long. Returns null once rows run
        // out.
        return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
    }

}
