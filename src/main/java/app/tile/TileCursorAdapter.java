/*
 * Binds rows of a tile-settings cursor to list row widgets, turning stored codes into readable
 * labels, icons and row dimming. The constructor records the source column names and the target
 * view ids. swapCursor resolves those names to column indices through findColumns. bindView then
 * walks the target ids in order and reads the column at the same position for each view. Text
 * views are formatted by view id and, for the parameter view, by a numeric prefix in the stored
 * value; image views get icons, visibility and row alpha. Resources, the package manager and a
 * scheme flag come from the fragment field of SettingsTileAdapter, so the adapter must be that
 * subclass at runtime or the cast throws ClassCastException.
 */
package app.tile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.R;

import app.quicktile.ui.SettingsTileAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two parallel arrays, toViewIds and columnIndices, whose positions must line up: entry i of
 * one names the view that is filled from entry i of the other.
 */
public class TileCursorAdapter extends CursorAdapterBase {
    /**
     * Contains the list of column IDs which will be used to bind data from the Cursor to the
     * UI widgets.
     */
    public int[] columnIndices;

    /**
     * Column names that findColumns resolves on every swapCursor; position i feeds the view at
     * toViewIds[i].
     */
    public String[] fromColumns;

    /**
     * If provided, this is the column that will be used to convert the Cursor to a string that can
     * be passed off to the View that cares (such as an EditText) when the user choses one of the
     * View's choices.
     */
    public int textColumn = -1;

    /**
     * Target view ids, walked in order by bindView; the array must not be longer than fromColumns,
     * or the lookup at the same position runs past the end of columnIndices.
     */
    public int[] toViewIds;

    /**
     * Fills one row: for each target id found inside view, reads the matching column as a string
     * and formats it by widget type and id. Ids that are absent from the row are skipped silently.
     * columnIndices must already have been set by swapCursor with a non-null cursor, because the
     * constructor leaves it null.
     */
    @Override
    public final void bindView(View view, Cursor cursor) {
        int[] bindIndices = this.toViewIds;
        int bindIndicesCount = bindIndices.length;
        int[] columnIndices = this.columnIndices;
        for (int i = 0; i < bindIndicesCount; ++i) {
            View aView = view.findViewById(bindIndices[i]);
            if (aView != null) {
                String columnText = cursor.getString(columnIndices[i]);
                // Null columns are treated as empty text, so the string handling below never sees
                // null.
                if(columnText == null) {
                    columnText = "";
                }
                if (aView instanceof TextView) {
                    TextView textView = (TextView) aView;
                    // resources and package info come from the fragment owning the list adapter
                    var fragment = ((SettingsTileAdapter) this).fragment;

                    // Only three text view ids get special formatting; any other text view shows
                    // the raw column text.
                    switch (textView.getId()){
                        case R.id.row_root_txt:
                            // Starts at -1 so that a non-numeric value falls through to the
                            // default branch and hides the label.
                            int stringIndex = -1;
                            try {
                                stringIndex = Integer.parseInt(columnText);
                            } catch (NumberFormatException ignored) {}
                            // The column here is a tile index. For the listed indices the label is
                            // shown in red with the fixed text ROOT; for all others it is made
                            // invisible and cleared. The same set is checked for imageView_plugin
                            // below, so the two lists must be kept in step.
                            switch (stringIndex){
                                case 8:
                                case 22:
                                case 32:
                                case 41:
                                case 45:
                                case 46:
                                case 47:
                                case 49:
                                case 59:
                                case 61:
                                case 62:
                                case 63:
                                case 64:
                                case 66:
                                case 67:
                                    textView.setVisibility(View.VISIBLE);
                                    textView.setTextColor(fragment.getResources().getColor(R.color.red_500));
                                    columnText = "ROOT";
                                    break;
                                default:
                                    textView.setVisibility(View.INVISIBLE);
                                    columnText = "";
                                    break;
                            }
                            break;
                        case R.id.activity_id:
                            textView.setVisibility(View.VISIBLE);
                            int activityIndex;
                            try {
                                activityIndex = Integer.parseInt(columnText);
                                // Equivalent to activityIndex < activityNames.length. An in-range
                                // index is replaced by its name: with five names, 3 shows
                                // activityNames[3], while 7 keeps the text 7.
                                if (activityIndex+1 <= QuickTile.activityNames.length) {
                                    columnText = QuickTile.activityNames[Integer.parseInt(columnText)];
                                }
                            }catch (NumberFormatException e){
                                // A non-numeric value is logged and shown unchanged.
                                e.printStackTrace();
                            }
                            break;
                        case R.id.activity_para:
                            textView.setVisibility(View.VISIBLE);
                            // The limit -1 keeps trailing empty fields, so a value such as 12#
                            // still yields two pieces and splitted[1] is the empty string.
                            String[] splitted = columnText.split("#", -1);
                            // Removes only the index and its '#'. Cases 36 and 60 re-parse the
                            // whole remainder, including any further '#' characters. An empty
                            // value has no index and lands in the default branch.
                            columnText = columnText.substring(Math.min(splitted[0].length()+1, columnText.length()));
                            // The first piece selects the formatter and must be numeric or empty.
                            // An empty piece becomes -1, reaches the default branch and shows the
                            // remainder as it is.
                            int index = splitted[0].isEmpty() ? -1 : Integer.parseInt(splitted[0]);
                            // Most branches read splitted[1], the field after the first '#',
                            // rather than the whole remainder. Branches that index a string array
                            // expect that field to be a valid position in the array.
                            switch (index){
                                case 11:
                                    columnText = splitted[1];
                                    // Divides by 1000 with integer truncation and appends the
                                    // seconds label: 11#5000 gives 5 plus the label, and 11#2500
                                    // gives 2.
                                    columnText = String.valueOf(Integer.parseInt(columnText) / 1000) + fragment.getActivity().getString(R.string.seconds);
                                    break;
                                case 7:
                                    columnText = fragment.getResources().getStringArray(R.array.ringerarray)[Integer.parseInt(splitted[1])];
                                    break;
                                case 5:
                                case 6:
                                case 8:
                                case 20:
                                case 21:
                                case 22:
                                case 26:
                                case 27:
                                case 41:
                                case 46:
                                case 47:
                                case 62:
                                case 67:
                                    // Every index in this group shares one array, and splitted[1]
                                    // picks its entry; for example, 5#1 shows the second entry of
                                    // onofftoggle.
                                    columnText = fragment.getResources().getStringArray(R.array.onofftoggle)[Integer.parseInt(splitted[1])];
                                    break;

                                case 12: // media button tile
                                    columnText = fragment.getResources().getStringArray(R.array.mediabuttons)[Integer.parseInt(splitted[1])];
                                    break;
                                case 9:
                                case 45: // launch app tile (shortcut)

                                    try {
                                        columnText = splitted[1];
                                        // Resolves a package name to its app label. If the package
                                        // is not installed, NameNotFoundException leaves the
                                        // package name on screen.
                                        ApplicationInfo applicationInfo = fragment.packageManager.getApplicationInfo(columnText, PackageManager.GET_META_DATA);
                                        columnText = fragment.packageManager.getApplicationLabel(applicationInfo).toString();
                                    } catch (final PackageManager.NameNotFoundException e) {
                                        // NOP
                                    }
                                    break;
                                case 25:
                                    columnText = splitted[1];
                                    // Only -30, -20 and -10 are rewritten into the auto label
                                    // followed by toggle, on or off; any other number is shown as
                                    // stored.
                                    switch (Integer.parseInt(columnText)){
                                        case -30:
                                            columnText = fragment.getString(R.string.sp_auto) + " " + fragment.getString(R.string.sp_toggle);
                                            break;
                                        case -20:
                                            columnText = fragment.getString(R.string.sp_auto) + " " + fragment.getString(R.string.sp_on);
                                            break;
                                        case -10:
                                            columnText = fragment.getString(R.string.sp_auto) + " " + fragment.getString(R.string.sp_off);
                                            break;
                                    }
                                    break;
                                case 33:
                                    columnText = splitted[1];
                                    int endIndice = 2;
                                    try {
                                        // The first two characters give a length n. The next n
                                        // characters are shown, then one more character after two
                                        // spaces, then a fixed mask. Example: 05abcdeXYZ gives
                                        // abcde  X ***. If the two characters are not digits, the
                                        // raw field stays.
                                        endIndice = Integer.valueOf(columnText.substring(0,2));
                                        columnText = columnText.substring(2, endIndice+2) + "  " + columnText.substring(endIndice+2, endIndice+3) + " ***";
                                    } catch (NumberFormatException e){}
                                    break;
                                case 31:
                                    columnText = fragment.getResources().getStringArray(R.array.display_timeout_array)[Integer.parseInt(splitted[1])];
                                    break;
                                case 32:
                                    columnText = fragment.getResources().getStringArray(R.array.stay_on_array)[Integer.parseInt(splitted[1])];
                                    break;
                                case 37:
                                    columnText = fragment.getResources().getStringArray(R.array.bt_discoverability)[Integer.parseInt(splitted[1])];
                                    break;

                                case 49:
                                    columnText = fragment.getResources().getStringArray(R.array.location_array)[Integer.parseInt(splitted[1])];
                                    break;
                                case 59:
                                    columnText = fragment.getResources().getStringArray(R.array.network_mode_array)[Integer.parseInt(splitted[1])];
                                    break;
                                case 61:
                                    columnText = fragment.getResources().getStringArray(R.array.reboot_array)[Integer.parseInt(splitted[1])];
                                    break;
                                case 0:
                                case 16:
                                case 35:
                                case 57:
                                case 63:
                                case 66:
                                    // These indices show no parameter text at all.
                                    columnText = "";
                                    break;

                                case 53:
                                    columnText = splitted[1];

                                    String string30 = "";
                                    String string31 = "";
                                    String string32 = "";
                                    String string33 = "";

                                    // Each of the first four characters of the field is one slot:
                                    // 2 maps to the long label, 1 to short and 0 to off, and any
                                    // other character leaves that slot empty. The field must hold
                                    // at least four characters. Example: 2100 gives the long,
                                    // short, off and off labels joined by spaces.
                                    if (columnText.substring(0, 1).equals("2")){
                                        string30 = fragment.getString(R.string.long_pattern);
                                    } else if (columnText.substring(0, 1).equals("1")){
                                        string30 = fragment.getString(R.string.short_pattern);
                                    } else if (columnText.substring(0, 1).equals("0")){
                                        string30 = fragment.getString(R.string.off_pattern);
                                    }

                                    if (columnText.substring(1, 2).equals("2")){
                                        string31 = fragment.getString(R.string.long_pattern);
                                    } else if (columnText.substring(1, 2).equals("1")){
                                        string31 = fragment.getString(R.string.short_pattern);
                                    } else if (columnText.substring(1, 2).equals("0")){
                                        string31 = fragment.getString(R.string.off_pattern);
                                    }

                                    if (columnText.substring(2, 3).equals("2")){
                                        string32 = fragment.getString(R.string.long_pattern);
                                    } else if (columnText.substring(2, 3).equals("1")){
                                        string32 = fragment.getString(R.string.short_pattern);
                                    } else if (columnText.substring(2, 3).equals("0")){
                                        string32 = fragment.getString(R.string.off_pattern);
                                    }

                                    if (columnText.substring(3, 4).equals("2")){
                                        string33 = fragment.getString(R.string.long_pattern);
                                    } else if (columnText.substring(3, 4).equals("1")){
                                        string33 = fragment.getString(R.string.short_pattern);
                                    } else if (columnText.substring(3, 4).equals("0")){
                                        string33 = fragment.getString(R.string.off_pattern);
                                    }

                                    columnText = string30 + " " + string31 + " " + string32 + " " + string33;
                                    break;
                                case 56:
                                    // Uses fields two to five of the full split. When field four
                                    // is 2 and field three is 1, the result joins field two and
                                    // field five with a plus sign; otherwise they are joined with
                                    // an equals sign. Example: 56#a#x#1#2#y shows x + y, and
                                    // 56#a#x#0#2#y shows x = y.
                                    columnText = Integer.valueOf(splitted[4]) == 2 && Integer.valueOf(splitted[3]) == 1 ?  splitted[2] + " + " + splitted[5] : splitted[2] + " = " + splitted[5];
                                    break;
                                case 36:
                                    try {
                                        // Keeps the text after the first /#/ marker in the
                                        // remainder. If there is no marker, the index 1 lookup
                                        // throws, the exception is ignored and the remainder is
                                        // shown. Example: 36#foo/#/bar shows bar.
                                        columnText = columnText.split("/#/", -1)[1];
                                    } catch (Exception ignored) {}
                                    break;

                                case 60:
                                    try {
                                        // The remainder after the index is a JSON object whose
                                        // three keys supply a description, a package and a
                                        // component label. A missing key or bad JSON is logged,
                                        // and the raw remainder is shown.
                                        JSONObject jsonIntent = new JSONObject(columnText);

                                        String blurb = jsonIntent.getString("QuickTile_BLURB");
                                        String pack = jsonIntent.getString("QuickTile_package");
                                        String name = jsonIntent.getString("QuickTile_compo_label");

                                        try {
                                            ApplicationInfo appinfo = fragment.packageManager.getApplicationInfo(pack, PackageManager.GET_META_DATA);
                                            pack = fragment.packageManager.getApplicationLabel(appinfo).toString();
                                        } catch (final PackageManager.NameNotFoundException e) {
                                            // NOP
                                        }
                                        // The component label is left out when it equals the app
                                        // label, so the name is not repeated; the description goes
                                        // on a second line.
                                        columnText = pack.equals(name) ? pack + "\n" + blurb : pack + " "+ name + "\n" + blurb;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 51:
                                    columnText = splitted[1];

                                    // Reorders a field of at least seven characters: characters
                                    // 1-2, 3-4 and 5-6 are joined with colons, then the rest
                                    // follows, then the first character. Example: X123456abc gives
                                    // 12:34:56 abc X.
                                    String string = columnText.substring(1, 3) + ":" + columnText.substring(3, 5) + ":" + columnText.substring(5, 7) + " " + columnText.substring(7) + " " + columnText.substring(0, 1);

                                    columnText = string;
                                    break;
                                case 54:
                                    columnText = splitted[1];
                                    // Drops the first character of the field.
                                    columnText = columnText.substring(1);
                                    break;
                                case 55:
                                    columnText = splitted[1];
                                    // Drops the first five characters of the field.
                                    columnText = columnText.substring(5);
                                    break;

                                case 68:
                                    columnText = fragment.getResources().getStringArray(R.array.orientation_array)[Integer.parseInt(splitted[1])];
                                    break;

                                default:
                                    // Unlisted indices show the remainder after the index
                                    // unchanged.
                                    break;
                            }
                            break;
                    }

                    // Runs for every text view, so any branch above that leaves columnText
                    // untouched shows the raw column text.
                    textView.setText(columnText);

                } else if (aView instanceof ImageView) {
                    ImageView imageView = (ImageView) aView;
                    // resources and the enabled flag come from the fragment owning the list adapter
                    var fragment = ((SettingsTileAdapter) this).fragment;
                    // Every image view is made visible first; only imageView_plugin may hide it
                    // again below.
                    imageView.setVisibility(View.VISIBLE);
                    switch (imageView.getId()){
                        case R.id.imageView_left :
                            int activityIcon = -1;
                            activityIcon = Integer.parseInt(columnText);
                            // The column is an index into activity_order_icons. The TypedArray is
                            // recycled after one drawable is read so that its resources are
                            // released.
                            TypedArray icons = fragment.getResources().obtainTypedArray(R.array.activity_order_icons);
                            imageView.setImageDrawable(icons.getDrawable(activityIcon));
                            icons.recycle();
                            break;

                        case R.id.imageView_right :
                            int tileenable = -1;
                            tileenable = Integer.parseInt(columnText);
                            View viewright = (View) imageView.getParent();
                            // When the fragment's schemeToggle is non-zero, the parent row is
                            // fully opaque for a value of 1 and dimmed to 0.3 otherwise, and the
                            // matching drawable id is stored as a tag. When it is zero, the row is
                            // always dimmed and the tag is left as it was.
                            if (fragment.schemeToggle != 0){
                                if (tileenable==1){
                                    imageView.setTag(R.drawable.item_active);
                                    viewright.setAlpha(1);
                                }else{
                                    imageView.setTag(R.drawable.item_not_active);
                                    viewright.setAlpha(0.3f);
                                }
                            }else{
                                viewright.setAlpha(0.3f);
                            }
                            break;

                        case R.id.imageView_plugin :
                            int plugicon = -1;
                            plugicon = Integer.parseInt(columnText);

                            // Same index set as the ROOT label above: the plugin icon shows only
                            // for those tiles.
                            switch (plugicon){
                                case 8:
                                case 22:
                                case 32:
                                case 41:
                                case 45:
                                case 46:
                                case 47:
                                case 49:
                                case 59:
                                case 61:
                                case 62:
                                case 63:
                                case 64:
                                case 66:
                                case 67:
                                    imageView.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    imageView.setVisibility(View.INVISIBLE);
                                    break;
                            }
                            break;
                        default:
                            try {
                                // Other image views accept either a numeric drawable resource id
                                // or, when the text is not a number, a URI string.
                                imageView.setImageResource(Integer.parseInt(columnText));
                            } catch (final NumberFormatException nfe) {
                                imageView.setImageURI(Uri.parse(columnText));
                            }
                            break;
                    }
                } else {
                    // Any view that is neither a TextView nor an ImageView is rejected with an
                    // IllegalStateException rather than ignored.
                    String error = aView.getClass().getName()
                            + " is not a  view that can be bounds by this SimpleCursorAdapter";
                    throw new IllegalStateException(error);
                }
            }
        }

    }

    /**
     * Stores the target ids and column names. With no cursor yet, findColumns clears
     * columnIndices, so column positions stay unknown until swapCursor receives a cursor.
     */
    public TileCursorAdapter(Context context, String[] from, int[] to) {
        super(context);
        toViewIds = to;
        fromColumns = from;
        findColumns(null, from);
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public final String convertToString(Cursor cursor) {
        // With textColumn at its default of -1, the cursor's own toString is used, or the empty
        // string for a null cursor; a set column returns that column of the current row.
        if (textColumn > -1)
            return cursor.getString(textColumn);
        else
            return (cursor == null) ? "" : cursor.toString();
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public final Cursor swapCursor(Cursor cursor) {
        // Column positions are recomputed before the base class takes the new cursor, so
        // columnIndices describes the cursor being bound; a null cursor clears them.
        findColumns(cursor, fromColumns);
        return super.swapCursor(cursor);
    }

    /**
     * Resolves each name in from to its column index in cursor, in the same order. The array is
     * reused when its length already matches and reallocated otherwise. getColumnIndexOrThrow
     * throws IllegalArgumentException if a name is missing, so every column in from must exist in
     * the cursor.
     */
    public final void findColumns(Cursor cursor, String[] from) {
        if (cursor != null) {
            int i;
            int count = from.length;
            if (columnIndices == null || columnIndices.length != count) {
                columnIndices = new int[count];
            }

            for (i = 0; i < count; i++) {
                columnIndices[i] = cursor.getColumnIndexOrThrow(from[i]);
            }
        } else {
            // A null cursor leaves no indices, so bindView must not run until a real cursor is
            // swapped in.
            columnIndices = null;
        }
    }


}
