/*
 * Read-only content provider over the app's SQLite database. `query` passes each content URI
 * through `uriMatcher` to pick a table or an event–scheme join. It then appends a WHERE clause
 * built from the last path segment or from query parameters, and sometimes forces a fixed sort
 * order. Every value taken from a URI is turned into an SQL literal by `sqlText` or `sqlNumber`
 * before it is appended. `onCreate` opens the database through the adapter, and `query` opens a
 * readable handle itself if the adapter's `db` field is null. `insert`, `delete`, `update` and
 * `getType` do no work.
 */
package com.norvato.quicktile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import app.quicktile.ui.QuickTileDbAdapter;

public class QuickTile_DBProvider extends ContentProvider {
    // Authority of the provider
    static final String PROVIDER_NAME =".QuickTile_DBProvider";
    
    //Table URIs
    public static final Uri schemeUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/scheme_table/SCHEME" ); //for query of a single scheme
    /**
     * Matches ACTIVITIES_FOR_QUERY; the caller adds ACTIVITY_SCHEME_KEY as a query parameter, and
     * only activities with activity_toggle=1 are returned.
     */
    public static final Uri activityQueryUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/activity_table/ACTIVITY_QUERY" ); //for selective query of all active activities
    /**
     * Needs the query parameters ACTIVITY_SCHEME_KEY and ACTIVITY_CYCLE_KEY, and returns only
     * toggled-on activities of that cycle.
     */
    public static final Uri activityCycleQueryUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/activity_table/ACTIVITY_CYCLE_QUERY" ); //for selective query of activities of cycled tile
    /**
     * Takes the same two parameters as activityCycleQueryUri but applies no activity_toggle
     * filter.
     */
    public static final Uri activityCurrentCycleQueryUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/activity_table/ACTIVITY_CURRENT_CYCLE_QUERY" ); //for selective query of activities of current cycle
    /**
     * Needs the query parameters TILE_KEY and CYCLE; a missing one turns into SQL NULL and yields
     * no rows.
     */
    public static final Uri cycleUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/cycle_table/CYCLE" ); //for query of cycle number
    /**
     * Needs the query parameter ACTIVITY_KEY, matched against activity_table._id.
     */
    public static final Uri singleActivityQueryUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/activity_table/SINGLE_ACTIVITY_QUERY" ); //for single activity query
    public static final Uri variablesUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/variables_table" ); //for query of variables table
    /**
     * Used as is, it matches WIDGETS (all rows); with a numeric segment appended, as in the widget
     * receiver, it matches WIDGET (one widget_id).
     */
    public static final Uri widgetUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/widget_table" ); //for query of widget table
    public static final Uri configUri = Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/config_table" ); //for query of config table
    
    // Remaining content URIs of the provider
    static {
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/scheme_table" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/scheme_table/GETFIRECYCLE" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/event_table" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/activity_table" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/condition_table" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/event_table/SCHEME" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/event_table/SCHEME_QUERY" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/event_table/ACTIVITY" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/condition_table/EVENT" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/condition_table/CONDITION_QUERY" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/event_table/EVENT_QUERY" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/event_table/TIMEEVENT" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/eventlog_table" );
        Uri.parse( "content://"+PROVIDER_NAME+"/qicktile_db/variables_table/VARFORCONDITION" );
    }
    
    // Create the constants used to differentiate between the different URI requests.
    private static final int ALL_SCHEMES = 1; 
    /**
     * The codes only label switch cases in query, so they must stay distinct but need not be
     * ordered or contiguous.
     */
    private static final int ALL_EVENTS = 2;
    private static final int ALL_ACTIVITIES = 3;
    private static final int ALL_CONDITIONS = 4;
    private static final int EVENTS_FOR_ONE_SCHEME = 6;
    private static final int ACTIVITIES_FOR_ONE_EVENT = 7;
    private static final int CONDITIONS_FOR_ONE_EVENT = 8;
    private static final int EVENTS_FOR_QUERY = 9;
    private static final int SCHEMES_FOR_QUERY = 10;
    private static final int SINGLE_ACTIVITY = 12;
    private static final int CONDITIONS_FOR_ONE_EVENT_QUERY = 13;
    private static final int TIMER_RECEIVER_QUERY = 14;
    private static final int EVENTLOG = 15;
    private static final int VARIABLES = 16;
    private static final int VARIABLES_FOR_CONDITION = 17;
    private static final int WIDGETS = 18;
    private static final int CONFIG = 19;
    private static final int SCHEME = 20;
    private static final int ACTIVITIES_FOR_QUERY = 11;
    private static final int ACTIVITIES_FOR_CYCLE_QUERY = 21;
    private static final int CYCLE = 23;
    private static final int SCHEME_CYCLE = 24;
    private static final int ACTIVITIES_FOR_CURRENT_CYCLE_QUERY = 25;
    private static final int WIDGET = 30;
    
    // Maps the content URIs to the query types above.
    public static final UriMatcher uriMatcher;
    static {
        // With NO_MATCH, any URI not registered below yields -1, which query sends to its default
        // branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/scheme_table", ALL_SCHEMES);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/scheme_table/SCHEME"+"/*", SCHEME);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/scheme_table/GETFIRECYCLE", SCHEME_CYCLE);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/event_table", ALL_EVENTS);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/activity_table", ALL_ACTIVITIES);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/condition_table", ALL_CONDITIONS);
        // "#" accepts only a segment of digits, so a non-numeric scheme key falls through to
        // NO_MATCH.
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/event_table/"+"SCHEME"+"/#", EVENTS_FOR_ONE_SCHEME);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/event_table/"+"SCHEME_QUERY"+"/*", EVENTS_FOR_QUERY);
        // Registered under event_table, but query reads activity_table for this code, filtered by
        // activity_scheme_key.
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/event_table/"+"ACTIVITY"+"/#", ACTIVITIES_FOR_ONE_EVENT);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/condition_table/"+"EVENT"+"/#", CONDITIONS_FOR_ONE_EVENT);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/condition_table/"+"CONDITION_QUERY", CONDITIONS_FOR_ONE_EVENT_QUERY); //conditions for stored event
        // Despite the code's name, this URI returns event rows joined with their schemes.
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/event_table/"+"EVENT_QUERY", SCHEMES_FOR_QUERY);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/activity_table/"+"ACTIVITY_QUERY", ACTIVITIES_FOR_QUERY);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/activity_table/"+"ACTIVITY_CYCLE_QUERY", ACTIVITIES_FOR_CYCLE_QUERY);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/cycle_table/"+"CYCLE", CYCLE);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/activity_table/"+"SINGLE_ACTIVITY_QUERY", SINGLE_ACTIVITY);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/activity_table/"+"ACTIVITY_CURRENT_CYCLE_QUERY", ACTIVITIES_FOR_CURRENT_CYCLE_QUERY);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/event_table/"+"TIMEEVENT", TIMER_RECEIVER_QUERY);  //special query for timer receiver events
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/eventlog_table", EVENTLOG);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/variables_table", VARIABLES);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/variables_table/"+"VARFORCONDITION", VARIABLES_FOR_CONDITION);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/widget_table", WIDGETS);
        // A digits-only segment selects a single widget; the bare widget_table path is WIDGETS.
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/widget_table/"+"#", WIDGET);
        uriMatcher.addURI(PROVIDER_NAME, "qicktile_db/config_table", CONFIG);
    }
    
    // Database adapter
    public QuickTileDbAdapter dbHelper;
    
    // Quotes a URI value as an SQL string literal.
    private static String sqlText(String value) {
        // String.valueOf turns a missing (null) value into the text "null", so it compares against
        // the string 'null', not SQL NULL. sqlEscapeString wraps the value in single quotes and
        // doubles embedded quotes, e.g. O'x becomes 'O''x'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
    
    // Returns a URI value as an SQL integer literal, or quoted as a string if it is not a number.
    private static String sqlNumber(String value) {
        // A missing parameter becomes SQL NULL; since col=NULL is never true in SQL, that query
        // returns no rows.
        if (value == null) {
            return "NULL";
        }
        try {
            // Surrounding whitespace is ignored, e.g. " 42 " becomes 42.
            return String.valueOf(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            // Non-numeric text such as "4a", and numbers beyond the long range
            // (NumberFormatException), are quoted as strings instead.
            return DatabaseUtils.sqlEscapeString(value);
        }
    }
    
    
    
    // ---------- Overriden Methods -----------
    
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Each provider instance owns its own adapter; query later reads its db field and may
        // replace it.
        dbHelper = new QuickTileDbAdapter(context);
        dbHelper.openDatabase(); // open the database
        return true;
    }

    @Override
    public String getType (Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
    
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not handled here; no row is inserted and null is returned.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows deleted for every URI.
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
	
	// The SQLiteQueryBuilder is a helper class that creates the
	// proper SQL syntax for us.
	String sQuery = sortOrder; // replaced below where a fixed sort order is used
	// The builder starts with no table; the empty-table check after the switch depends on this to
	// detect unmatched URIs.
	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

	// Use the UriMatcher to see what kind of query we have and format the db query accordingly
	switch (uriMatcher.match(uri)) {
	    case SCHEME:
		qb.setTables("scheme_table");
		qb.appendWhere("_id=" + sqlText(uri.getLastPathSegment()));
		break;
	    case SCHEME_CYCLE:
		qb.setTables("scheme_table");
		// SCHEME_CYCLE takes the scheme id from the TILE_KEY query parameter rather than from the
		// path.
		qb.appendWhere("_id=" + sqlNumber(uri.getQueryParameter("TILE_KEY")));
		break;
	    case ALL_SCHEMES:
		qb.setTables("scheme_table");
		break;
	    case ALL_EVENTS:
		qb.setTables("event_table");
		break;
	    case ALL_ACTIVITIES:
		qb.setTables("activity_table");
		break;
	    case ALL_CONDITIONS:
		qb.setTables("condition_table");
		break;
	    case EVENTS_FOR_ONE_SCHEME:
		qb.setTables("event_table");
		// The "#" pattern guarantees digits here, but the value is still compared as a quoted
		// string.
		qb.appendWhere("event_scheme_key" + "=" + sqlText(uri.getLastPathSegment()));
		// A fixed sort replaces whatever sortOrder the caller passed.
		sQuery = "event_sort" + " ASC";
		break;
	    case EVENTS_FOR_QUERY:
		qb.setTables("event_table");
		// All three parameters are quoted as text; an absent one becomes the literal 'null'.
		qb.appendWhere("event_type" + "=" + sqlText(uri.getQueryParameter("event_type")) + " AND " + "event_id"
		    + "=" + sqlText(uri.getQueryParameter("event_id")) + " AND " + "event_para"
		    + "=" + sqlText(uri.getQueryParameter("event_para")));
		// This case keeps the caller's own sort order.
		sQuery = sortOrder;
		break;
	    case SCHEMES_FOR_QUERY:
		// Aliases a (events) and b (schemes) let the WHERE clause and the sort name the same
		// column in either table.
		qb.setTables("event_table" + " a LEFT JOIN " + "scheme_table" + " b ON (a."+"event_scheme_key"+" = b."+"_id" + ")");
		// Matches events of the given type whose id is EVENT_ID or the literal
		// QuickTile_ANY_dummy, with equal event_para. Both the event and its scheme must be
		// toggled on. Because b.scheme_toggle must equal 1, events without a matching scheme row
		// drop out.
		qb.appendWhere("event_type" + "=" + sqlNumber(uri.getQueryParameter("EVENT_TYPE")) + " AND (a." + "event_id"
		    + "=" + sqlText(uri.getQueryParameter("EVENT_ID")) + " OR a." + "event_id" + "=\"QuickTile_ANY_dummy\") AND a." + "event_para"
		    + "=" + sqlText(uri.getQueryParameter("EVENT_PARA")) + " AND a." + "event_toggle" + "=" + "1 AND b." + "scheme_toggle" + "=" + "1");
		// Events are returned in their schemes' sort order.
		sQuery = "b." + "scheme_sort" + " ASC";
		break;
	    case ACTIVITIES_FOR_ONE_EVENT:
		qb.setTables("activity_table");
		qb.appendWhere("activity_scheme_key" + "=" + sqlText(uri.getLastPathSegment()));
		sQuery = "activity_sort" + " ASC";
		break;
	    case CONDITIONS_FOR_ONE_EVENT_QUERY:
		qb.setTables("condition_table");
		// Returns only the toggled-on conditions of the event given by EVENT_KEY, in
		// condition_sort order.
		qb.appendWhere("condition_event_key" + "=" + sqlNumber(uri.getQueryParameter("EVENT_KEY"))+ " AND " + "condition_toggle"+"="+"1");
		sQuery = "condition_sort" + " ASC";
		break;
	    case CONDITIONS_FOR_ONE_EVENT:
		qb.setTables("condition_table");
		qb.appendWhere("condition_event_key" + "=" + sqlText(uri.getLastPathSegment()));
		sQuery = "condition_sort" + " ASC";
		break;
	    case ACTIVITIES_FOR_CYCLE_QUERY:
		qb.setTables("activity_table");
		// Compared with ACTIVITIES_FOR_CURRENT_CYCLE_QUERY below, the only difference is the
		// activity_toggle=1 filter.
		qb.appendWhere("activity_scheme_key" + "=" + sqlNumber(uri.getQueryParameter("ACTIVITY_SCHEME_KEY")) + " AND " + "activity_toggle" + "=" + "1" + " AND " + "activity_cycle" + "=" + sqlNumber(uri.getQueryParameter("ACTIVITY_CYCLE_KEY")));
		sQuery = "activity_sort" + " ASC";
		break;
	    case ACTIVITIES_FOR_CURRENT_CYCLE_QUERY:
		qb.setTables("activity_table");
		qb.appendWhere("activity_scheme_key" + "=" + sqlNumber(uri.getQueryParameter("ACTIVITY_SCHEME_KEY")) + " AND " + "activity_cycle" + "=" + sqlNumber(uri.getQueryParameter("ACTIVITY_CYCLE_KEY")));
		sQuery = "activity_sort" + " ASC";
		break;
	    case ACTIVITIES_FOR_QUERY:
	    case 22: // same selection as ACTIVITIES_FOR_QUERY; no URI is mapped to it
		qb.setTables("activity_table");
		qb.appendWhere("activity_scheme_key" + "=" + sqlNumber(uri.getQueryParameter("ACTIVITY_SCHEME_KEY")) + " AND " + "activity_toggle" + "=" + "1");
		sQuery = "activity_sort" + " ASC";
		break;
	    case SINGLE_ACTIVITY:
		qb.setTables("activity_table");
		// Returns at most the one activity whose _id equals ACTIVITY_KEY.
		qb.appendWhere("_id=" + sqlNumber(uri.getQueryParameter("ACTIVITY_KEY")));
		break;
	    case CYCLE:
		qb.setTables("cycle_table");
		// Selects the cycle row for one tile and cycle number.
		qb.appendWhere("cycle_tile_key" + "=" + sqlNumber(uri.getQueryParameter("TILE_KEY")) + " AND " + "cycle_number" + "=" + sqlNumber(uri.getQueryParameter("CYCLE")));
		break;
	    case TIMER_RECEIVER_QUERY:
		qb.setTables("event_table" + " a LEFT JOIN " + "scheme_table" + " b ON (a."+"event_scheme_key"+" = b."+"_id" + ")");
		// Returns every toggled-on event of one type whose scheme is also toggled on, regardless
		// of id or para.
		qb.appendWhere("event_type" + "=" + sqlNumber(uri.getQueryParameter("EVENT_TYPE")) +" AND " + "a." + "event_toggle"+"="+"1 AND b." + "scheme_toggle"+"="+"1");
		sQuery = "a." + "event_para" + " ASC";
		break;
	    case EVENTLOG:
		qb.setTables("eventlog_table");
		// Newest log entries come first.
		sQuery = "eventlog_date" + " DESC";
		break;
	    case VARIABLES:
		qb.setTables("variables_table");
		break;
	    case VARIABLES_FOR_CONDITION:
		qb.setTables("variables_table");
		// variable_id is compared as quoted text.
		qb.appendWhere("variable_id" + "=" + sqlText(uri.getQueryParameter("VARIABLE_ID")));
		break;
	    case WIDGETS:
		qb.setTables("widget_table");
		break;
	    case WIDGET:
		qb.setTables("widget_table");
		// The segment is digits only (pattern "#"), so it becomes an integer literal.
		qb.appendWhere("widget_id" + "=" + sqlNumber(uri.getLastPathSegment()));
		break;
	    case CONFIG:
		qb.setTables("config_table");
		break;
	    // Unmatched URIs are only logged; the table stays unset, so the check below returns null.
	    default:
		Log.e("QuickTile_Provider", "ERROR: Unknown URI: " + uri);
		break;
	}
	
	//check if there is a table set
	if ("".equals(qb.getTables())) {
	    // Callers must handle a null cursor for unknown URIs, as the widget receiver does.
	    return null;
	}
	
	// open the database on first use
	SQLiteDatabase db_t = dbHelper.db;
	// If the adapter has no open handle, an adapter-owned DbOpenHelper is created (inner-class
	// syntax) and a readable database is stored back, so later queries reuse it.
	if (db_t == null) {
	    dbHelper.helper = dbHelper.new DbOpenHelper(dbHelper.context);
	    dbHelper.db = dbHelper.helper.getReadableDatabase();
	    db_t = dbHelper.db;
	}
	    
	// SQLiteQueryBuilder ANDs the caller's selection and selectionArgs with the WHERE clause
	// appended above; grouping and having are not used.
	Cursor cursor = qb.query(db_t, projection, selection,
	    selectionArgs, null, null, sQuery);
	
	// Make sure that potential listeners are getting notified
	cursor.setNotificationUri(getContext().getContentResolver(), uri);
	// On an empty result moveToFirst returns false; callers should check getCount instead.
	cursor.moveToFirst();
	
	return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
	   
	// Reports zero rows updated for every URI.
	return 0;
    }
}
