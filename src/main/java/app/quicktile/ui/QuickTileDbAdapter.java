/*
 * Wraps one writable SQLite database of tiles (schemes), their numbered cycles, actions, variables
 * and config rows. openDatabase must run before the insert, update, delete and count methods,
 * which use the shared db field directly; updateVariable alone reopens it when it is null or
 * closed. The inner helper creates the schema and seeds defaults on first open, and migrates older
 * versions step by step. It points the outer db field at the database it receives, so the outer
 * insert methods write into it. Several writes notify content URIs from the provider class so
 * observers reload; scheme, cycle, variable and config inserts notify nothing.
 */
package app.quicktile.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvato.quicktile.QuickTile_DBProvider;

import java.util.Calendar;

public final class QuickTileDbAdapter {

    /**
     * Null until openDatabase succeeds. The helper callbacks also set it during create and
     * upgrade, before getWritableDatabase returns.
     */
    public SQLiteDatabase db = null;
    public DbOpenHelper helper;
    public final Context context;

    public QuickTileDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Counts the rows of table that match a key column chosen by type: 1 events of a scheme, 2
     * conditions of an event, 3 actions of a tile, 4 cycles of a tile. Any other type passes an
     * empty filter, which counts every row. For example, type 3 with key 5 builds
     * activity_scheme_key=5. The table must hold the chosen column.
     */
    public final int countEntries(int type, int key, String table) {
        String selection = "";
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        selection = "";
                    } else {
                        selection = "cycle_tile_key="+key;
                    }
                } else {
                    selection = "activity_scheme_key="+key;
                }
            } else {
                selection = "condition_event_key="+key;
            }
        } else {
            selection = "event_scheme_key="+key;
        }
        return (int) DatabaseUtils.queryNumEntries(db, table, selection);

    }


    /**
     * Adds an enabled action to cycle number cycle of tile schemeKey and notifies both activity
     * URIs. The second and third parameter columns get fixed placeholder text. Returns the new row
     * id narrowed to int, or -1 when SQLiteDatabase.insert fails.
     */
    public final long insertActivity(int schemeKey, int activityNr, String activityPara, int sort, int cycle) {
        ContentValues values = new ContentValues();
        values.put("activity_scheme_key", schemeKey);
        values.put("activity_nr", activityNr);
        values.put("activity_para_1", activityPara);
        values.put("activity_para_2", "para2");
        values.put("activity_para_3", "para3");
        values.put("activity_cycle", cycle);
        values.put("activity_toggle", 1);
        values.put("activity_sort", sort);
        int key = (int) db.insert("activity_table", null, values);
        context.getContentResolver().notifyChange(QuickTile_DBProvider.activityQueryUri, null);
        context.getContentResolver().notifyChange(QuickTile_DBProvider.activityCurrentCycleQueryUri, null);
        return key;
    }
    /**
     * Stores a named value stamped with the current time in milliseconds. config_name is unique
     * with ON CONFLICT IGNORE, so a second insert under the same name leaves the first row
     * unchanged.
     */
    public final void insertConfig(String name, String value) {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        ContentValues contentValues = new ContentValues();
        contentValues.put("config_name", name);
        contentValues.put("config_value", value);
        contentValues.put("config_time", timeInMillis);
        db.insert("config_table", null, contentValues);
    }

    /**
     * Adds cycle number of tileKey with its display and behaviour settings. Returns the row id, or
     * -1 on failure. No URI is notified here.
     */
    public final long insertCycle(Integer tileKey, Integer number, String name, String icon, String iconAlpha, String iconColor, Integer closeSettings, Integer unlockScreen, Integer linked) {
        ContentValues values = new ContentValues();
        values.put("cycle_tile_key", tileKey);
        values.put("cycle_number", number);
        values.put("cycle_name", name);
        values.put("cycle_icon", icon);
        values.put("cycle_icon_alpha", iconAlpha);
        values.put("cycle_icon_color", iconColor);
        values.put("cycle_close_settings", closeSettings);
        values.put("cycle_unlock_screen", unlockScreen);
        values.put("cycle_linked", linked);
        return db.insert("cycle_table", null, values);

    }
    /**
     * New scheme with icon "0", alpha "255", colour "ffffffff", toggled on and one cycle, at
     * sort position sort.
     */
    public final void insertScheme(String name, int sort) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("scheme_name", name);
        contentValues.put("scheme_icon", "0");
        contentValues.put("scheme_icon_alpha", "255");
        contentValues.put("scheme_icon_color", "ffffffff");
        contentValues.put("scheme_toggle", 1);
        contentValues.put("scheme_sort", sort);
        contentValues.put("scheme_fire_cycle", 1);
        contentValues.put("scheme_cycle_count", 1);
        db.insert("scheme_table", null, contentValues);
    }

    /**
     * Sets only the display fields passed non-null, on the row matched by tile key and cycle
     * number; the schemeKey argument is compared with cycle_tile_key. At least one field must be
     * non-null, because SQLiteDatabase.update rejects empty values.
     */
    public final void updateCycle(int schemeKey, int cycleNumber, String cycleName, String cycleIcon, String cycleIconAlpha, String cycleColor) {
        ContentValues values = new ContentValues();
        if(cycleName != null) {
            values.put("cycle_name", cycleName);
        }
        if(cycleIcon != null){
            values.put("cycle_icon", cycleIcon);
        }
        if(cycleIconAlpha != null) {
            values.put("cycle_icon_alpha", cycleIconAlpha);
        }
        if(cycleColor != null) {
            values.put("cycle_icon_color", cycleColor);
        }
        db.update("cycle_table", values, "cycle_tile_key="+schemeKey+" AND cycle_number="+cycleNumber, null);
        context.getContentResolver().notifyChange(QuickTile_DBProvider.cycleUri, null);
    }
    /** Switches an action on (1) or off (0). */
    public final void toggleActivity(long key, int toggle) {
        ContentValues values = new ContentValues();
        values.put("activity_toggle", toggle);
        // Matches by row id. Unlike insertActivity and updateActivity, it notifies no URI.
        db.update("activity_table", values, "_id=?", new String[]{String.valueOf(key)});
    }

    /**
     * Removes one action by row id and notifies nothing. The remaining actions keep their
     * activity_sort values, so the sort order can have gaps.
     */
    public final void deleteActivity(long key) {
        db.delete("activity_table", "_id=?", new String[]{String.valueOf(key)});
    }

    /**
     * Swaps the action's activity_sort with its neighbour's in the same tile and cycle: the one
     * before it (direction -1) or after it (1). The first action has none before it, the last none
     * after it, and then nothing changes.
     */
    public final void moveActivity(long key, int direction) {
        try (Cursor row = db.query("activity_table", new String[]{"activity_scheme_key", "activity_cycle", "activity_sort"},
                "_id=?", new String[]{String.valueOf(key)}, null, null, null)) {
            // An unknown key leaves everything unchanged.
            if (!row.moveToFirst()) {
                return;
            }
            int sort = row.getInt(2);
            // Finds the nearest sort value strictly below (DESC, limit 1) or above (ASC, limit 1)
            // within the same tile and cycle. Any direction that is not negative searches above.
            // For example, with sorts 0, 2 and 5, the action at 2 and direction 1 picks the row at
            // 5.
            try (Cursor neighbour = db.query("activity_table", new String[]{"_id", "activity_sort"},
                    "activity_scheme_key=? AND activity_cycle=? AND activity_sort" + (direction < 0 ? "<?" : ">?"),
                    new String[]{row.getString(0), row.getString(1), String.valueOf(sort)}, null, null,
                    "activity_sort " + (direction < 0 ? "DESC" : "ASC"), "1")) {
                if (neighbour.moveToFirst()) {
                    // Swaps the two values with two updates: in the example the action takes 5 and
                    // the neighbour takes 2. A row sharing the action's own sort value is never
                    // chosen, because the comparison is strict.
                    db.execSQL("UPDATE activity_table SET activity_sort=? WHERE _id=?", new Object[]{neighbour.getInt(1), key});
                    db.execSQL("UPDATE activity_table SET activity_sort=? WHERE _id=?", new Object[]{sort, neighbour.getLong(0)});
                }
            }
        }
    }

    /**
     * Deletes a cycle of the tile with its actions; the later cycles move down by one, so the
     * cycles stay numbered 1..n.
     */
    public final void deleteCycle(int key, int cycle) {
        String[] args = {String.valueOf(key), String.valueOf(cycle)};
        // Actions go first, then the cycle row, then the higher cycles and their actions shift
        // down. For example, with cycles 1..4 and cycle 2 deleted, the old cycles 3 and 4 become 2
        // and 3 along with their actions.
        db.delete("activity_table", "activity_scheme_key=? AND activity_cycle=?", args);
        db.delete("cycle_table", "cycle_tile_key=? AND cycle_number=?", args);
        // args is reused, so the second placeholder is the deleted number and only higher cycles
        // shift. scheme_cycle_count in scheme_table is not changed here.
        db.execSQL("UPDATE activity_table SET activity_cycle=activity_cycle-1 WHERE activity_scheme_key=? AND activity_cycle>?", args);
        db.execSQL("UPDATE cycle_table SET cycle_number=cycle_number-1 WHERE cycle_tile_key=? AND cycle_number>?", args);
        context.getContentResolver().notifyChange(QuickTile_DBProvider.cycleUri, null);
    }

    /** Deletes every action of the tile. */
    public final void deleteAllActivity(int key) {
        db.delete("activity_table", "activity_scheme_key=?", new String[]{String.valueOf(key)});
        // Notifies only the current-cycle URI, not activityQueryUri.
        context.getContentResolver().notifyChange(QuickTile_DBProvider.activityCurrentCycleQueryUri, null);
    }

    /** Deletes every cycle of the tile. */
    public final void deleteAllCycle(int key) {
        db.delete("cycle_table", "cycle_tile_key=?", new String[]{String.valueOf(key)});
        context.getContentResolver().notifyChange(QuickTile_DBProvider.cycleUri, null);
    }

    /** Links the tile's cycle to a device status (0 unlinked, 1..6 the status kinds). */
    public final void updateLinkCycle(int tileKey, int cycleNumber, int linked) {
        ContentValues values = new ContentValues();
        values.put("cycle_linked", linked);
        db.update("cycle_table", values, "cycle_tile_key=? AND cycle_number=?",
                new String[]{String.valueOf(tileKey), String.valueOf(cycleNumber)});
        context.getContentResolver().notifyChange(QuickTile_DBProvider.cycleUri, null);
    }

    /**
     * Adds an enabled variable of type 0. variable_id and variable_name are each unique with ON
     * CONFLICT IGNORE, so a duplicate id or name inserts nothing and keeps the existing row. Any
     * exception from the insert is discarded.
     */
    public final void insertVariable(String id, String parameter, String name, int sort) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("variable_type", 0);
        contentValues.put("variable_id", id);
        contentValues.put("variable_para", parameter);
        contentValues.put("variable_name", name);
        contentValues.put("variable_last_set", 0L);
        contentValues.put("variable_toggle", 1);
        contentValues.put("variable_sort", sort);
        try {
            db.insert("variables_table", null, contentValues);
        } catch (Exception exc) {
        }
    }
    /**
     * Returns the text stored under config_fired_activities_count, which onCreate seeds as "0". On
     * any failure, such as no matching row making getString throw, it returns "ERROR" instead of
     * throwing.
     */
    public final String getFiredActivitiesCount() {
        String count;
        try (Cursor query = db.query(true, "config_table", new String[]{"config_value"}, "config_name=\"config_fired_activities_count\"", null, null, null, null, null)) {
            if (query != null) {
                query.moveToFirst();
            }
            count = query.getString(query.getColumnIndexOrThrow("config_value"));
        } catch (Exception exc) {
            exc.printStackTrace();
            count = "ERROR";
        }
        return count;
    }
    /**
     * Opens at most once; calls while db is set do nothing. getWritableDatabase runs onCreate or
     * onUpgrade first when needed. If anything throws, db stays null, so the next call tries
     * again.
     */
    public final void openDatabase() {
        if (db == null) {
            try {
                helper = new DbOpenHelper(context);
                db = helper.getWritableDatabase();
            } catch (Exception exc) {
            }
        }
    }

    /**
     * An activityNr below 0 or a null activityPara leaves that column unchanged. At least one must
     * be given, because update rejects empty values. Only activityQueryUri is notified.
     */
    public final void updateActivity(long activityKey, int activityNr, String activityPara) {
        ContentValues values = new ContentValues();
        if (activityNr > -1) {
            values.put("activity_nr", activityNr);
        }
        if (activityPara != null) {
            values.put("activity_para_1", activityPara);
        }
        db.update("activity_table", values, "_id=" + activityKey, null);
        context.getContentResolver().notifyChange(QuickTile_DBProvider.activityQueryUri, null);

    }

    /**
     * Unlike the other writers, it reopens the database itself when db is null or closed, for
     * example after close. A negative lastUsed or a null parameter leaves that column unchanged.
     */
    public final void updateVariable(long variableKey, String parameter, long lastUsed) {
        if (db == null || !db.isOpen()) {
            helper = new DbOpenHelper(context);
            db = helper.getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        if (parameter != null) {
            values.put("variable_para", parameter);
        }
        if (lastUsed > -1) {
            values.put("variable_last_set", lastUsed);
        }
        db.update("variables_table", values, "_id=" + variableKey, null);
    }

    /**
     * Adds nine schemes named with the numbers 2 to 10 at sort positions 1 to 9. For example, i =
     * 2 gives the name ending in 2 at sort 1.
     */
    public static void createQuickTileSchemes(QuickTileDbAdapter db){
        for(int i = 2; i <= 10; i++) {
            db.insertScheme("QuickTile "+i, i-1);
        }
    }
    /**
     * Closes the database but keeps the reference in db, so openDatabase will not reopen it. Only
     * updateVariable checks isOpen.
     */
    public final void close() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Inner class, so its callbacks can set and use the outer adapter's fields. On open,
     * SQLiteOpenHelper compares the stored version with 6 and calls onCreate, onUpgrade or
     * onDowngrade to match.
     */
    public final class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context context) {
            super(context, "qicktile_db", null, 6);
        }

        /**
         * Builds all ten tables, then seeds five variables, two config rows, ten schemes and one
         * cycle per scheme.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists scheme_table (_id integer primary key autoincrement, scheme_name text not null, scheme_toggle integer default 1, scheme_sort integer, scheme_icon text, scheme_icon_alpha text, scheme_icon_color text, scheme_fire_cycle integer default 1, scheme_cycle_count integer default 1);");
            db.execSQL("create table if not exists event_table (_id integer primary key autoincrement, event_scheme_key integer not null, event_type integer not null, event_id text not null, event_para text not null, event_name text, event_toggle integer default 1, event_sort integer);");
            db.execSQL("create table if not exists activity_table (_id integer primary key autoincrement, activity_scheme_key integer not null, activity_cycle integer default 1, activity_nr integer not null,  activity_para_1 text, activity_para_2 text, activity_para_3 text, activity_toggle integer default 1, activity_sort integer);");
            db.execSQL("create table if not exists scheme_stats_table (_id integer primary key autoincrement, schemestats_scheme_key integer not null, curr_cycle integer default 1,next_cycle integer default 1, nr_of_cycles integer default 1, lastevent_time integer, lastevent_id integer, number_of_events integer, created integer default CURRENT_TIMESTAMP);");
            db.execSQL("create table if not exists condition_table (_id integer primary key autoincrement, condition_event_key integer not null, condition_nr integer not null,condition_id text not null,  condition_para text, condition_name text, condition_toggle integer default 1, condition_sort integer);");
            db.execSQL("create table if not exists eventlog_table (_id integer primary key autoincrement, eventlog_date long, eventlog_event_key integer default -1,eventlog_event_type integer, eventlog_event_id text, eventlog_event_para text, eventlog_scheme_id integer, eventlog_condition_key integer, eventlog_condition_nr integer, eventlog_condition_id text, eventlog_condition_para text, eventlog_condition_false_count integer);");
            db.execSQL("create table if not exists variables_table (_id integer primary key autoincrement, variable_type integer not null, variable_id text unique ON CONFLICT IGNORE not null, variable_para text, variable_name text unique ON CONFLICT IGNORE not null, variable_last_set long, variable_toggle integer, variable_sort integer);");
            db.execSQL("create table if not exists widget_table (_id integer primary key autoincrement, widget_id integer not null, widget_scheme_key integer not null, widget_name text, widget_alpha text default 0, widget_cycle integer default -5, widget_type integer default 1, widget_color text default ffffff, widget_icon text,widget_size text, placeholder_wdg1 text, placeholder_wdg2 text);");
            db.execSQL("create table if not exists config_table (_id integer primary key autoincrement, config_name text unique ON CONFLICT IGNORE not null, config_value text, config_time long);");
            db.execSQL("create table if not exists cycle_table (_id integer primary key autoincrement, cycle_tile_key integer not null, cycle_number integer not null, cycle_name text, cycle_icon text, cycle_icon_alpha text, cycle_icon_color text, cycle_close_settings integer default -1,cycle_unlock_screen integer default -1, cycle_linked integer default 0 );");
            // Must come before the seeding calls, because those outer insert methods write through
            // db while getWritableDatabase has not yet returned.
            QuickTileDbAdapter.this.db = db;
            QuickTileDbAdapter.this.insertVariable("%_TIM_%", "%_TIM_%","Time", 0);
            QuickTileDbAdapter.this.insertVariable("%_DAT_%", "%_DAT_%","Date", 1);
            QuickTileDbAdapter.this.insertVariable("%_DAT_XL_%", "%_DAT_XL_%","Date XL", 2);
            QuickTileDbAdapter.this.insertVariable("%_AID_%", "%_AID_%","Android ID", 3);
            QuickTileDbAdapter.this.insertVariable("%_UID_%", "%_UID_%","Last NFC ID", 4);
            QuickTileDbAdapter.this.insertConfig("config_first_start", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            QuickTileDbAdapter.this.insertConfig("config_fired_activities_count", "0");
            // On the empty table, autoincrement gives this scheme id 1 and the nine from
            // createQuickTileSchemes ids 2..10. These match the tile keys 1..10 used by the cycle
            // loop below.
            QuickTileDbAdapter.this.insertScheme("QuickTile 1",0);
            createQuickTileSchemes(QuickTileDbAdapter.this);
            for(int i = 1; i < 11; i++) {
                QuickTileDbAdapter.this.insertCycle( i,1, "QuickTile "+i,"0", "255", "ffffffff", 1, 1, 0);
            }
        }

        /**
         * Runs every step whose condition holds, in order, so an old database catches up in one
         * pass. For example, from version 2 the steps for below 3, below 5 and below 6 run. From
         * version 3 the equal-to-3, below-5 and below-6 steps run. Each step sets the outer db
         * first so the outer insert methods write into the database being upgraded.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion < 1) {
                Log.e("QuickTile_DBAdapter", "DB : onUpgrade ... oldVersion < 1 ");
            }
            // Each ALTER is wrapped on its own, so a column that already exists only logs an error
            // and the remaining columns are still added.
            if (oldVersion < 2) {
                try {
                    db.execSQL("ALTER TABLE scheme_table ADD COLUMN scheme_icon TEXT");
                } catch (SQLException e) {
                    Log.e("QuickTile_DBAdapter", "Err: DB Update from v1");
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE scheme_table ADD COLUMN scheme_icon_alpha TEXT");
                } catch (SQLException e) {
                    Log.e("QuickTile_DBAdapter", "Err: DB Update from v1");
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE scheme_table ADD COLUMN scheme_icon_color TEXT");
                } catch (SQLException e) {
                    Log.e("QuickTile_DBAdapter", "Err: DB Update from v1");
                    e.printStackTrace();
                }
                QuickTileDbAdapter.this.db = db;
                QuickTileDbAdapter.this.insertScheme("QuickTile 1",0);
            }
            // Moves actions keyed to tile 0 onto tile 1 and resets scheme row 1 to the default
            // icon, toggle, sort and cycle fields. It then adds the nine schemes named 2 to 10.
            if (oldVersion < 3) {
                QuickTileDbAdapter.this.db = db;
                db.execSQL("UPDATE activity_table SET activity_scheme_key=1 WHERE activity_scheme_key=0");
                QuickTileDbAdapter tileDbAdapter = QuickTileDbAdapter.this;
                ContentValues contentValues = new ContentValues();
                contentValues.put("scheme_icon", "0");
                contentValues.put("scheme_icon_alpha", "255");
                contentValues.put("scheme_icon_color", "ffffffff");
                contentValues.put("scheme_toggle", 1);
                contentValues.put("scheme_sort", 0);
                contentValues.put("scheme_fire_cycle", 1);
                contentValues.put("scheme_cycle_count", 1);
                tileDbAdapter.db.update("scheme_table", contentValues, "_id=" + 1, null);
                tileDbAdapter.context.getContentResolver().notifyChange(QuickTile_DBProvider.schemeUri, null);
                createQuickTileSchemes(tileDbAdapter);
            }
            // Only a database at exactly version 3 gets this extra scheme at sort 9.
            if (oldVersion == 3) {
                QuickTileDbAdapter.this.db = db;
                QuickTileDbAdapter.this.insertScheme("QuickTile 10",9);
            }
            // Creates cycle_table if it is absent and adds the cycle columns to scheme_table. Then
            // each scheme with id 1..10 gets cycle 1, with name and icon settings copied from the
            // scheme.
            if (oldVersion < 5) {
                QuickTileDbAdapter.this.db = db;

                db.execSQL("create table if not exists cycle_table (_id integer primary key autoincrement, cycle_tile_key integer not null, cycle_number integer not null, cycle_name text, cycle_icon text, cycle_icon_alpha text, cycle_icon_color text, cycle_close_settings integer default -1,cycle_unlock_screen integer default -1, cycle_linked integer default 0 );");
                try {
                    db.execSQL("ALTER TABLE scheme_table ADD COLUMN scheme_fire_cycle integer default 1");
                } catch (SQLException e) {
                    Log.e("QuickTile_DBAdapter", "Err: DB Update from v4");
                    e.printStackTrace();
                }
                try {
                    db.execSQL("ALTER TABLE scheme_table ADD COLUMN scheme_cycle_count integer default 1");
                } catch (SQLException e) {
                    Log.e("QuickTile_DBAdapter", "Err: DB Update from v4");
                    e.printStackTrace();
                }
                QuickTileDbAdapter tileDbAdapter = QuickTileDbAdapter.this;
                for(int i = 1; i < 11; i++) {
                    // Each id 1..10 must exist, because the cursor is read after moveToFirst
                    // without checking its result.
                    Cursor cursor = tileDbAdapter.db.query(true, "scheme_table", new String[]{"_id", "scheme_name", "scheme_icon", "scheme_icon_alpha", "scheme_icon_color"}, "_id=" + String.valueOf(i), null, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                    int  schemeKey = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String schemeName = cursor.getString(cursor.getColumnIndexOrThrow("scheme_name"));
                    String schemeIcon = cursor.getString(cursor.getColumnIndexOrThrow("scheme_icon"));
                    String iconAlpha = cursor.getString(cursor.getColumnIndexOrThrow("scheme_icon_alpha"));
                    String iconColor = cursor.getString(cursor.getColumnIndexOrThrow("scheme_icon_color"));
                    int cycleNumber = 1;
                    long sqlResult = tileDbAdapter.insertCycle(schemeKey, cycleNumber, schemeName, schemeIcon, iconAlpha, iconColor, 1, 1, 0);
                    // Logs at error level even on success, reporting whether insertCycle returned
                    // a positive id.
                    Log.e("QuickTile_DBAdapter", "OK:" + (sqlResult > 0) + " " + schemeKey + " " + schemeName + " " + schemeIcon + " " + iconAlpha + " " + iconColor);
                    cursor.close();
                }
            }
            // When the previous step just created cycle_table, it already has cycle_linked, so the
            // ALTER fails and only logs. The reset to 0 still runs on every cycle row.
            if (oldVersion < 6) {
                QuickTileDbAdapter.this.db = db;
                try {
                    db.execSQL("ALTER TABLE cycle_table ADD COLUMN cycle_linked integer default 0");
                    Log.e("QuickTile_DBAdapter", "DB linked");
                } catch (SQLException e) {
                    Log.e("QuickTile_DBAdapter", "Err: DB Update from v5");
                    e.printStackTrace();
                }
                QuickTileDbAdapter.this.db.execSQL("UPDATE cycle_table SET cycle_linked=0");
            }
        }

        /**
         * The base SQLiteOpenHelper.onDowngrade throws on any downgrade. Here that exception is
         * caught and printed, an error is logged, and no tables are changed.
         */
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                super.onDowngrade(db, oldVersion, newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("QuickTile_DBAdapter", "DB ERROR: onDowngrade");
        }
    }
}
