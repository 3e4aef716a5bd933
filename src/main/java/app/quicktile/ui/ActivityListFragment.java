/*
 * Shows the activity rows of one tile scheme and cycle as a list, loaded by a CursorLoader and
 * bound through a SettingsTileAdapter. newInstance packs the page, scheme key, toggle and cycle
 * into arguments. onCreateView unpacks them into fields, builds the list, adapter and round add
 * button, and starts a loader whose URI carries the scheme key and cycle. onResume and
 * onViewStateRestored reattach listeners and restart that same loader so the list queries again.
 * Context menu choices either open another activity or change the database and then notify
 * observers of the query URI.
 */
package app.quicktile.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;

import com.norvato.quicktile.QuickTile;
import com.norvato.quicktile.QuickTileRun;
import com.norvato.quicktile.QuickTile_DBProvider;
import com.norvato.quicktile.QuickTile_createActivity;
import com.norvato.quicktile.R;

import app.tile.TileCursorAdapter;
import androidx.loader.app.LoaderManager;
import util.BundleUtils;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

public class ActivityListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onCreateView reads these arguments back, so the keys here must match those reads; pageNumber
     * also fixes the loader id there.
     */
    public static ActivityListFragment newInstance(int pageNr, int schemeKey, int schemeToggle, int cycleNr) {
        ActivityListFragment activityListFragment = new ActivityListFragment();
        Bundle bundle = BundleUtils.create("page_number", pageNr, "scheme_key", schemeKey);
        bundle.putInt("scheme_toggle", schemeToggle);
        bundle.putInt("cycle_number", cycleNr);
        activityListFragment.setArguments(bundle);
        return activityListFragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_details_list_activity, viewGroup, false);
        // The context comes from the parent fragment's activity, so this fragment must be nested
        // inside another fragment; a null getParentFragment here would throw.
        final Context baseContext = getParentFragment().getActivity().getBaseContext();
        Bundle args = getArguments();

        this.packageManager = this.getActivity().getPackageManager();
        // These defaults apply only when no arguments were set: -1 for page, key and toggle, and 1
        // for cycle. For a non-null bundle, Bundle.getInt gives 0 for any missing key.
        this.pageNumber = -1;
        this.schemeKey = -1;
        this.schemeToggle = -1;
        this.cycleNumber = 1;

        if (args != null) {
            this.pageNumber = args.getInt("page_number");
            this.schemeKey = args.getInt("scheme_key");
            this.schemeToggle = args.getInt("scheme_toggle");
            this.cycleNumber = args.getInt("cycle_number");
        }

        // A toggle of 0 disables the root view; any other value, including the -1 default, enables
        // it.
        if (this.schemeToggle == 0) {
            this.rootView.setEnabled(false);
        } else {
            this.rootView.setEnabled(true);
        }

        ((TextView) this.rootView.findViewById(R.id.fragment_label)).setText("Activities Tile #" + this.schemeKey + " Cycle #" + this.cycleNumber);

        ListView listView = (ListView) this.rootView.findViewById(android.R.id.list);
        this.listView = listView;
        listView.setDividerHeight(1);

        FragmentActivity activity = getActivity();
        // Every page shares the activity-level LoaderManager, so each page's loader id is its
        // number plus 30000; page 2 uses 30002. onResume and onViewStateRestored restart this same
        // id.
        LoaderManager.getInstance(activity).initLoader(this.pageNumber + 30000, null, this);

        // from and to pair up by index: activity_nr feeds four views, activity_nr_and_para
        // (computed in onCreateLoader's projection) feeds the parameter view, and activity_toggle
        // feeds the right image, the same view whose tag onCreateContextMenu inspects.
        String[] from = new String[]{
                "activity_nr",
                "activity_nr",
                "activity_nr_and_para",
                "activity_nr",
                "activity_toggle",
                "activity_nr"
        };
        int[] to = new int[]{
                R.id.imageView_left,
                R.id.activity_id,
                R.id.activity_para,
                R.id.imageView_plugin,
                R.id.imageView_right,
                R.id.row_root_txt
        };
        // The adapter gets a back-reference to this fragment through its public field.
        this.cursorAdapter = new SettingsTileAdapter(baseContext, from, to);
        this.cursorAdapter.fragment = this;


        ImageButton button = (ImageButton) this.rootView.findViewById(R.id.fab);
        this.addButton = button;
        // The outline is a circle sized by the fab_size dimension, independent of the button's
        // measured bounds.
        CircleOutlineProvider outlineProvider = new CircleOutlineProvider(getResources().getDimensionPixelSize(R.dimen.fab_size));
        this.addButton.setOutlineProvider(outlineProvider);
        this.listView.setAdapter(this.cursorAdapter);
        // Listeners use listView and addButton, so this must run after both are assigned.
        this.setupListeners();
        return this.rootView;
    }

    /**
     * Gives a view an oval outline from (0,0) to (size,size); with equal sides it is a circle, and
     * shadows and clipping follow that shape.
     */
    private static final class CircleOutlineProvider extends ViewOutlineProvider {
        CircleOutlineProvider(int size) {
            super();
            this.size = size;
        }

        @Override
        public final void getOutline(View view, Outline outline) {
            outline.setOval(0, 0, this.size, this.size);
        }

        private final int size;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Listeners and the loader are renewed on each resume, so the rows are queried again
        // whenever the fragment comes back to the front.
        this.setupListeners();

        FragmentActivity activity = this.getActivity();
        LoaderManager.getInstance(activity).restartLoader(this.pageNumber + 30000, null, this);
    }

    @Override
    public final void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        this.setupListeners();

        FragmentActivity activity = this.getActivity();
        LoaderManager.getInstance(activity).restartLoader(this.pageNumber + 30000, null, this);
    }

    public final void setupListeners() {
        // Registering the fragment lets onCreateContextMenu build the menu when a row is
        // long-pressed.
        this.listView.setOnCreateContextMenuListener(this);


        // The preferences and toast context are captured once per call, while the click listener
        // reads UI_helper again on each click.
        final Context context = getParentFragment().getActivity().getBaseContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With UI_helper at 0, adding stops once the list holds more than two rows: at 3
                // rows the toast shows, at 2 the create screen opens so a third can be added. Any
                // other UI_helper value lifts the limit.
                if (prefs.getInt("UI_helper", 0) == 0 && ActivityListFragment.this.cursorAdapter.getCount() > 2) {
                    Toast toast = Toast.makeText(context, "Activity limit reached", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The create screen receives this list's scheme key, page and cycle.
                    Intent intent = new Intent(ActivityListFragment.this.getActivity(), QuickTile_createActivity.class);
                    intent.putExtra("scheme_key", ActivityListFragment.this.schemeKey);
                    intent.putExtra("page_number", ActivityListFragment.this.pageNumber);
                    intent.putExtra("cycle_number", ActivityListFragment.this.cycleNumber);
                    ActivityListFragment.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The scheme key and cycle are passed as query parameters for the provider to filter on,
        // so each fragment asks only for its own scheme and cycle.
        Uri.Builder buildUpon = QuickTile_DBProvider.activityCurrentCycleQueryUri.buildUpon();
        buildUpon.appendQueryParameter("ACTIVITY_SCHEME_KEY", String.valueOf(this.schemeKey));
        buildUpon.appendQueryParameter("ACTIVITY_CYCLE_KEY", String.valueOf(this.cycleNumber));
        Uri uri = buildUpon.build();
        // The last column is built in SQL: activity_nr 4 with activity_para_1 'x' yields '4#x'.
        String[] projection = new String[]{
                "_id",
                "activity_nr",
                "activity_para_1",
                "activity_para_2",
                "activity_para_3",
                "activity_toggle",
                "activity_nr||'#'|| activity_para_1 AS activity_nr_and_para"};
        return new CursorLoader(getActivity(), uri, projection, null, null, null);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(menu, view, contextMenuInfo);
        // The row's right image carries a tag holding a drawable id, and that tag decides which
        // toggle entry is offered.
        ImageView imageView = (ImageView) ((AdapterView.AdapterContextMenuInfo) contextMenuInfo).targetView.findViewById(R.id.imageView_right);
        // The toggle item id is 230 (activate) by default and 231 (deactivate) when the tag equals
        // item_active; when there is no tag, no toggle entry is added.
        int i = 230;
        menu.setHeaderTitle(R.string.title_activity);
        menu.add(0, 25, 0, R.string.menu_activity_run);

        if (imageView.getTag() != null && Integer.valueOf(imageView.getTag().toString()).intValue() == R.drawable.item_active) {
            i = 231;
            menu.add(0, i, 0, R.string.menu_toggle_deactivate_activity);
        } else if (imageView.getTag() != null) {
            menu.add(0, i, 0, R.string.menu_toggle_activate_activity);
        }
        menu.add(0, 21, 0, R.string.menu_activity_edit);
        menu.add(0, 26, 0, R.string.menu_activity_up);
        menu.add(0, 27, 0, R.string.menu_activity_down);
        menu.add(0, 20, 0, R.string.menu_activity_delete);
    }

    /**
     * The menu above: every page's list is asked, so only the list the menu came from acts, on the
     * row's _id.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null || info.targetView.getParent() != this.listView) {
            return false;
        }
        QuickTileDbAdapter db = QuickTile.dbAdapter;
        // Run and edit return at once without touching the database; toggle, move and delete break
        // out to the change notification below.
        switch (item.getItemId()) {
            case 25:
                Intent run = new Intent(getActivity(), QuickTileRun.class);
                run.putExtra("QUICKTILERUN_MODE", 20);
                run.putExtra("ACTIVITY_KEY", String.valueOf(info.id));
                startActivity(run);
                return true;
            case 21:
                Intent edit = new Intent(getActivity(), QuickTile_createActivity.class);
                edit.putExtra("scheme_key", this.schemeKey);
                edit.putExtra("page_number", this.pageNumber);
                edit.putExtra("cycle_number", this.cycleNumber);
                edit.putExtra("is_update", true);
                edit.putExtra("activity_key", (int) info.id);
                startActivity(edit);
                return true;
            case 230:
            case 231:
                // Item 230 writes toggle 1 and item 231 writes 0, matching the labels chosen in
                // onCreateContextMenu.
                db.toggleActivity(info.id, item.getItemId() == 230 ? 1 : 0);
                break;
            case 26:
            case 27:
                // Up (26) moves the row by -1 and down (27) by +1.
                db.moveActivity(info.id, item.getItemId() == 26 ? -1 : 1);
                break;
            case 20:
                db.deleteActivity(info.id);
                break;
            default:
                return false;
        }
        // Observers of the current-cycle query URI are told the data changed so the list can
        // refresh.
        getActivity().getContentResolver().notifyChange(QuickTile_DBProvider.activityCurrentCycleQueryUri, null);
        return true;
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null drops the adapter's hold on the cursor the loader is releasing.
        TileCursorAdapter tileCursorAdapter = this.cursorAdapter;
        if (tileCursorAdapter != null) {
            tileCursorAdapter.swapCursor(null);
        }
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        TileCursorAdapter tileCursorAdapter = this.cursorAdapter;
        View view = null;
        // The empty view is set only when the loaded cursor has no rows; otherwise null is passed,
        // which clears any empty view left by an earlier load.
        if (tileCursorAdapter != null) {
            tileCursorAdapter.swapCursor(cursor);
            if (this.cursorAdapter.getCount() == 0) {
                view = this.rootView.findViewById(android.R.id.empty);
            }
        }
        this.listView.setEmptyView(view);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are only logged, at error level, under the QuickTile tag.
        Log.e("QuickTile", getClass().getName() + ": onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);

    }

    /**
     * These fields are set in onCreateView, so setupListeners and the loader callbacks rely on it
     * having run first.
     */
    public SettingsTileAdapter cursorAdapter;
    public ImageButton addButton;
    public ListView listView;
    public View rootView;
    public int pageNumber;
    public int cycleNumber;
    public int schemeKey;
    public int schemeToggle;
    public PackageManager packageManager;
}
