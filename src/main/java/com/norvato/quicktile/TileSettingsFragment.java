/*
 * Shows and edits one cycle of one tile as a single page: its label, icon, position counter,
 * device-status link and a settings menu for adding or deleting cycles. The row is read through
 * the content provider on `QuickTile_DBProvider.cycleUri`, filtered by tile key and cycle number.
 * Edits go through `QuickTileDbAdapter` or through helper listeners that receive this fragment.
 * The host activity, which must implement `TileCycleUpdateListener` and is captured in `onAttach`,
 * is then asked to move between cycles or redraw one. Dialogs and the database are held in fields
 * so that `onDestroy` can dismiss and close them.
 */
package com.norvato.quicktile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.quicktile.ui.NoOpClickListener2;
import app.quicktile.ui.IconListAdapter;
import app.quicktile.ui.IconPickItemClickListener;
import app.quicktile.ui.NoOpDialogClickListener;
import app.quicktile.ui.QuickTileDbAdapter;
import app.quicktile.ui.QuickTileSetupActivity;
import app.quicktile.ui.TextInputClickListener;
import app.quicktile.ui.TextInputOnClickListener;

import util.BundleUtils;
import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class TileSettingsFragment extends Fragment {

    /**
     * Of these arguments, `onCreateView` and `onContextItemSelected` read `scheme_key`,
     * `cycle_number` and `page_number`.
     */
    public static TileSettingsFragment newInstance(int pageNumber, int schemeKey, String schemeName, int schemeToggle, int cycleNumber) {
        TileSettingsFragment fragment = new TileSettingsFragment();
        Bundle bundle = BundleUtils.create("page_number", pageNumber, "scheme_key", schemeKey);
        bundle.putString("scheme_name", schemeName);
        bundle.putInt("scheme_toggle", schemeToggle);
        bundle.putInt("cycle_number", cycleNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageButton backBtn, fwdBtn, labelBtn;
        // Without arguments the page falls back to tile key 0, page 0 and cycle 1.
        int schemeKey = 0, pageNumber = 0;
        int cycleNumber = 1;

        // onDestroy closes the database and nulls it, so it is reopened here on demand (and likewise in
        // onResume).
        if (database == null) {
            this.database = new QuickTileDbAdapter(this.getActivity());
            this.database.openDatabase();
        }
        this.rowView = inflater.inflate(R.layout.list_row_tile, container, false);
        this.linkIcons = this.getResources().obtainTypedArray(R.array.tile_link_icon_array);
        this.linkTexts = this.getResources().getStringArray(R.array.tile_link_txt_array);
        final Bundle args = getArguments();
        if (args != null) {
            cycleNumber = args.getInt("cycle_number");
            schemeKey = args.getInt("scheme_key");
            pageNumber = args.getInt("page_number");
        }
        // The anonymous listeners below need effectively final copies of these values.
        final int cycle = cycleNumber;
        final int tileKey = schemeKey;
        final int page = pageNumber;

        labelBtn = rowView.findViewById(R.id.tile_label_edit);
        labelBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View v) {
                AlertDialog.Builder builder;
                LayoutInflater inflater;
                View theView;
                EditText text;
                TextView msg;
                QuickTileSetupActivity setup;
                builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_NormalDialog_Activity);
                inflater = TileSettingsFragment.this.getActivity().getLayoutInflater();
                theView = inflater.inflate(R.layout.fragment_dialog_txt_input, null);
                setup = new QuickTileSetupActivity(TileSettingsFragment.this.getActivity());
                theView.setBackgroundColor(TileSettingsFragment.this.getResources().getColor(setup.getThemeColor(2), null));
                text = theView.findViewById(R.id.input_txt);
                msg = theView.findViewById(R.id.mymsg_txt);
                builder.setTitle(R.string.choose_label);
                text.setInputType(InputType.TYPE_CLASS_TEXT);
                msg.setVisibility(View.INVISIBLE);
                builder.setView(theView);
                // The positive button hands the text field, tile key and cycle to
                // `TextInputClickListener`. The dialog is kept in a field so `onDestroy` can
                // dismiss it.
                builder.setPositiveButton(android.R.string.ok, new TextInputClickListener(TileSettingsFragment.this, text, tileKey, cycle));
                builder.setNegativeButton(android.R.string.cancel, new NoOpClickListener2());
                TileSettingsFragment.this.inputDialog = builder.create();
                TileSettingsFragment.this.inputDialog.show();
            }
        });
        backBtn = rowView.findViewById(R.id.cycle_back);
        fwdBtn = rowView.findViewById(R.id.cycle_forward);
        backBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The back and forward buttons only report the current cycle and page to the host,
                // which decides what to show next.
                listener.cycleBack(cycle, page);
            }
        });
        fwdBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                listener.cycleForward(cycle, page);
            }
        });
        final ImageButton linkButton = rowView.findViewById(R.id.tile_link);
        linkButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                int counter;
                Context ctx = TileSettingsFragment.this.getContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                HashMap<String, String> item;

                // Builds one row per link text. The `icon` entry holds the row index as a string,
                // so row i pairs `linkTexts[i]` with icon i.
                for (counter = 0; counter < TileSettingsFragment.this.linkTexts.length; counter ++) {
                    item = new HashMap<String, String>();
                    item.put("value1", TileSettingsFragment.this.linkTexts[counter]);
                    item.put("icon", String.valueOf(counter));
                    items.add(item);
                }

                final String[] from = new String[]{"value1", "icon"};
                int[] to = new int[]{R.id.row_text1, R.id.row_image_left};
                ListAdapter itemAdapter = new IconListAdapter(TileSettingsFragment.this, TileSettingsFragment.this.getActivity(), items, from, to, preferences);
                AlertDialog.Builder builder;
                TileSettingsFragment.this.prefs = PreferenceManager.getDefaultSharedPreferences(TileSettingsFragment.this.getActivity());
                // The theme preference is stored as a string. Values 1 to 3 pick a matching dialog
                // style, and any other number uses the first style. A non-numeric value makes
                // `Integer.valueOf` throw.
                int chosenTheme = Integer.valueOf(TileSettingsFragment.this.prefs.getString("QT_THEME_PREF_STRING", "1"));
                switch (chosenTheme) {
                    case 1:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile);
                        break;
                    case 2:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile_2);
                        break;
                    case 3:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile_3);
                        break;
                    default:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile);
                }
                // The builder's own click listener does nothing. Picks are handled by the
                // `CycleLinkClickListener` set on the dialog's list view below.
                builder.setTitle(R.string.hl_link_devicestatus)
                        .setAdapter(itemAdapter, new NoOpDialogClickListener()
                        );
                TileSettingsFragment.this.linkDialog = builder.create();
                TileSettingsFragment.this.linkDialog.getListView().setDivider(new ColorDrawable(Color.WHITE));
                TileSettingsFragment.this.linkDialog.getListView().setDividerHeight(2);
                TileSettingsFragment.this.linkDialog.getListView().setOnItemClickListener(new CycleLinkClickListener(TileSettingsFragment.this, tileKey, cycle));
                TileSettingsFragment.this.linkDialog.show();
            }
        });


        this.labelView = rowView.findViewById(R.id.tile_label);
        this.cycleCountView = rowView.findViewById(R.id.cycle_count);
        // The counter shows this cycle's position over the tile's cycle total; cycle 2 of 3 reads
        // `2/3`.
        final int cyclesCount = this.database.countEntries(4, schemeKey, "cycle_table");
        String countText = String.valueOf(cycleNumber) + "/" + String.valueOf(cyclesCount);
        cycleCountView.setText(countText);
        this.tileIconButton = rowView.findViewById(R.id.tile_icon);
        this.tileIconButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                AlertDialog.Builder builder;
                QuickTileSetupActivity setupActivity;
                Context mContext = TileSettingsFragment.this.getActivity();
                int alertTheme;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                alertTheme = Integer.valueOf(preferences.getString("QT_THEME_PREF_STRING", "1"));
                switch (alertTheme) {
                    case 1:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile);
                        break;
                    case 2:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile_2);
                        break;
                    case 3:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile_3);
                        break;
                    default:
                        builder = new AlertDialog.Builder(TileSettingsFragment.this.getActivity(), R.style.QuickTile_AlertDialog_Tile);
                }
                LayoutInflater inflater = TileSettingsFragment.this.getActivity().getLayoutInflater();
                View viw = inflater.inflate(R.layout.icon_gridview, null);
                setupActivity = new QuickTileSetupActivity(TileSettingsFragment.this.getActivity());
                viw.setBackgroundColor(TileSettingsFragment.this.getResources().getColor(setupActivity.getThemeColor(2), null));
                builder.setView(viw);
                builder.setTitle(R.string.choose_icon);
                builder.setCancelable(true);
                GridView gridview = viw.findViewById(R.id.my_gridview1);
                final ToggleButton toggle = viw.findViewById(R.id.toggleButton);
                Button txtButton = viw.findViewById(R.id.txtButton);
                final IconGridAdapter iconGridAdapter = new IconGridAdapter(TileSettingsFragment.this.getActivity());
                gridview.setAdapter(iconGridAdapter);
                // The toggle starts from the shared `whiteIcons` flag, which `IconToggleListener`
                // updates and the grid adapter reads.
                toggle.setChecked(TileSettingsFragment.this.whiteIcons);
                toggle.setOnClickListener(new IconToggleListener(TileSettingsFragment.this, toggle, iconGridAdapter));
                txtButton.setOnClickListener(new TextInputOnClickListener(TileSettingsFragment.this, tileKey, cycle));

                gridview.setOnItemClickListener(new IconPickItemClickListener(TileSettingsFragment.this, tileKey, cycle));
                TileSettingsFragment.this.iconDialog = builder.create();
                TileSettingsFragment.this.iconDialog.show();
            }
        });

        this.settingsButton = rowView.findViewById(R.id.tile_settings);
        // Long presses open the context menu through this registration, and a plain click opens it
        // too. `onCreateContextMenu` then sets `menuShown`.
        this.settingsButton.setOnCreateContextMenuListener(this);
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                TileSettingsFragment.this.settingsButton.showContextMenu();
            }
        });
        // The tile key and cycle number travel as query parameters on the provider URI to select
        // this page's row.
        Uri uri = QuickTile_DBProvider.cycleUri;
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("TILE_KEY", String.valueOf(schemeKey));
        uriBuilder.appendQueryParameter("CYCLE", String.valueOf(cycleNumber));
        uri = uriBuilder.build();
        String[] projection = new String[]{
                "cycle_tile_key",
                "cycle_name",
                "cycle_icon",
                "cycle_icon_color",
                "cycle_linked"
        };
        // Calling `loadInBackground` directly runs the query synchronously on the calling thread
        // rather than through a loader.
        Cursor c = new CursorLoader(getActivity(), uri, projection, null, null, null).loadInBackground();
        String cycleIcon, label, iconColor;
        int cycleLinked;
        // With no cursor, no view is returned for this page.
        if (c == null) {
            Log.e("QuickTile", "Cursor: is NUUULLL");
            return null;
        } else {
            // If no row matches, the views keep their layout defaults and the inflated row is
            // still returned.
            if (c.moveToFirst()) {
                label = c.getString(c.getColumnIndexOrThrow("cycle_name"));
                cycleIcon = c.getString(c.getColumnIndexOrThrow("cycle_icon"));
                iconColor = c.getString(c.getColumnIndexOrThrow("cycle_icon_color"));
                cycleLinked = c.getInt(c.getColumnIndexOrThrow("cycle_linked"));
                Drawable ic;
                // A linked cycle takes its icon and label from the link arrays at index
                // `cycleLinked`, and icon and label editing are switched off; link 6 shows
                // `linkTexts[6]` followed by ` (BETA)`. An unlinked cycle shows the link button
                // half transparent.
                if (cycleLinked > 0) {
                    this.tileIconButton.setEnabled(false);
                    labelBtn.setVisibility(View.GONE);
                    labelBtn.setEnabled(false);
                    ic = this.linkIcons.getDrawable(cycleLinked);
                    ic.setTint(Color.WHITE);
                    tileIconButton.setImageDrawable(ic);
                    linkButton.setAlpha(1);
                    this.labelView.setText(linkTexts[cycleLinked] + " (BETA)");
                } else {
                    // If the stored icon is null, neither the icon nor the label is set.
                    if (cycleIcon != null) {
                        linkButton.setAlpha(0.5f);
                        tileIconButton.setEnabled(true);
                        labelBtn.setEnabled(true);
                        labelBtn.setVisibility(View.VISIBLE);
                        // A `txt#` prefix marks text rather than a resource: the rest of the
                        // string is drawn as a bitmap by `renderEmojiBitmap`, so `txt#AB` renders
                        // `AB`.
                        if (cycleIcon.startsWith("txt#")) {
                            cycleIcon = cycleIcon.substring(4);
                            QuickTileSetupActivity setupActivity = new QuickTileSetupActivity(this.getActivity());
                            Bitmap bmp = setupActivity.renderEmojiBitmap(cycleIcon);
                            Icon icon = Icon.createWithBitmap(bmp);
                            this.tileIconButton.setImageIcon(icon);
                        } else {
                            // The stored icon is a full resource name, and `getIdentifier` returns
                            // 0 when no such resource exists. In that case scheme keys 2 to 10
                            // fall back to their own default icon, and any other key falls back to
                            // `quicktile_icon`.
                            int iconIdentifier = this.getResources().getIdentifier(cycleIcon, null, null);
                            if (iconIdentifier == 0) {
                                int defaultIcon = R.drawable.quicktile_icon;
                                switch (schemeKey) {
                                    case 2:
                                        defaultIcon = R.drawable.quicktile_icon2;
                                        break;
                                    case 3:
                                        defaultIcon = R.drawable.quicktile_icon3;
                                        break;
                                    case 4:
                                        defaultIcon = R.drawable.quicktile_icon4;
                                        break;
                                    case 5:
                                        defaultIcon = R.drawable.quicktile_icon5;
                                        break;
                                    case 6:
                                        defaultIcon = R.drawable.quicktile_icon6;
                                        break;
                                    case 7:
                                        defaultIcon = R.drawable.quicktile_icon7;
                                        break;
                                    case 8:
                                        defaultIcon = R.drawable.quicktile_icon8;
                                        break;
                                    case 9:
                                        defaultIcon = R.drawable.quicktile_icon9;
                                        break;
                                    case 10:
                                        defaultIcon = R.drawable.quicktile_icon10;
                                        break;
                                }
                                iconIdentifier = defaultIcon;
                            }
                            try {
                                ic = this.getResources().getDrawable(iconIdentifier);
                                // `mutate` gives this drawable its own state, so tinting it leaves
                                // other users of the same resource unchanged.
                                ic = ic.mutate();
                                // Only the exact string `ffffffff` gives a white tint; anything
                                // else gives gray. A null colour throws here and is caught below,
                                // leaving the button's icon unchanged.
                                if (iconColor.equals("ffffffff"))
                                    ic.setTint(Color.WHITE);
                                else
                                    ic.setTint(Color.GRAY);
                                this.tileIconButton.setImageDrawable(ic);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        this.labelView.setText(label);
                    }
                }
            }
            c.close();
        }
        return this.rowView;
    }

    public TileSettingsFragment() {
        super();
        // Icons in the picker start out white until the toggle changes this.
        this.whiteIcons = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Dismisses any dialog that was created and may still be showing, so none outlives the
        // fragment.
        if (iconDialog != null)
            this.iconDialog.dismiss();
        if (inputDialog != null)
            this.inputDialog.dismiss();
        if (linkDialog != null)
            this.linkDialog.dismiss();

        // Nulling the adapter after closing it lets `onResume` and `onCreateView` detect that it
        // must be reopened.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        if (database == null) {
            this.database = new QuickTileDbAdapter(this.getActivity());
            this.database.openDatabase();
        }
        super.onResume();
    }

    @Override
    public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // `onContextItemSelected` checks and clears this flag, so only the page that built the
        // menu reacts to the pick.
        this.menuShown = true;
        Drawable ic;
        menu.setHeaderTitle(R.string.header_contextmenu_txt);
        ic = this.getResources().getDrawable(R.drawable.ic_settings_black_24dp);
        ic = ic.mutate();
        QuickTileSetupActivity setupActivity = new QuickTileSetupActivity(this.getActivity());
        ic.setTint(this.getResources().getColor(setupActivity.getThemeColor(2), null));
        menu.setHeaderIcon(ic);
        // Item ids 501 (add) and 502 (delete) are the only ones `onContextItemSelected` accepts.
        menu.add(0, 501, 0, R.string.menu_add_cycle);
        menu.add(0, 502, 0, R.string.menu_delete_cycle);
    }

    /**
     * The menu above: every page's header is asked, so only the one that showed it acts. Add
     * shows the new last cycle; delete keeps at least one cycle and shows the one that took the
     * deleted one's place.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (!this.menuShown || (item.getItemId() != 501 && item.getItemId() != 502)) {
            return false;
        }
        this.menuShown = false;
        Bundle args = getArguments();
        int tileKey = args.getInt("scheme_key");
        int cycle = args.getInt("cycle_number");
        // With 3 cycles, adding inserts cycle 4 and shows 4. Deleting cycle 3 shows min(3, 2) = 2,
        // and deleting cycle 1 shows 1.
        int count = this.database.countEntries(4, tileKey, "cycle_table");
        if (item.getItemId() == 501) {
            this.database.insertCycle(tileKey, count + 1, "QuickTile " + tileKey, "0", "255", "ffffffff", 1, 1, 0);
            this.listener.refreshCycle(count + 1);
        } else if (count > 1) {
            this.database.deleteCycle(tileKey, cycle);
            this.listener.refreshCycle(Math.min(cycle, count - 1));
        } else {
            Toast.makeText(getActivity(), R.string.keep_one_cycle, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement `TileCycleUpdateListener`, because the cycle
            // buttons and `CycleLinkClickListener` call it. Otherwise attaching fails with a
            // `ClassCastException` that names the context.
            this.listener = (TileCycleUpdateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TileCycleUpdateListener");
        }
    }

    public QuickTileDbAdapter database;
    public boolean menuShown;
    public TileCycleUpdateListener listener;
    public Integer pickedIconId;
    public SharedPreferences prefs;
    public View rowView;
    public ImageButton tileIconButton, settingsButton;
    public TextView labelView, cycleCountView;
    public AlertDialog iconDialog, inputDialog, linkDialog;

    public TypedArray linkIcons;
    public String[] linkTexts;
    /**
     * The boxed flag is unboxed in `IconGridAdapter.getView`, so it must not be null when the grid
     * draws.
     */
    public Boolean whiteIcons;

    /**
     * Supplies one picker cell per entry in `QuickTileSetupActivity.iconResIds`, tinted white or
     * gray from the fragment's `whiteIcons` flag each time a cell is bound.
     */
    final public class IconGridAdapter extends BaseAdapter {
        public final int getCount() {
            Integer[] resIds = QuickTileSetupActivity.iconResIds;
            return resIds.length;
        }

        public final Object getItem(int index) {
            /* Not used */
            return null;
        }

        public final long getItemId(int index) {
            /* Not used */
            return 0;
        }

        public final View getView(int index, View view, ViewGroup parent) {
            ImageView icon;
            // New cells are fixed at 136 by 136 pixels with 8 pixels of padding. Recycled cells
            // keep that setup and only get a new drawable.
            if (view == null) {
                icon = new ImageView(this.context);
                icon.setLayoutParams(new AbsListView.LayoutParams(136, 136));
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                icon.setPadding(8, 8, 8, 8);
            } else {
                icon = (ImageView) view;
            }
            Drawable ic = TileSettingsFragment.this.getResources().getDrawable(QuickTileSetupActivity.iconResIds[index]);
            ic = ic.mutate();
            ic.setTint(whiteIcons ? Color.WHITE : Color.GRAY);
            icon.setImageDrawable(ic);
            return icon;
        }

        public IconGridAdapter(FragmentActivity context) {
            super();
            this.context = context;
        }

        public Context context;

    }

    /**
     * The host activity implements this to change the shown cycle or redraw one after an edit.
     */
    public interface TileCycleUpdateListener {
        public abstract void cycleBack(int cycle, int page);

        public abstract void cycleForward(int cycle, int page);

        public abstract void refreshCycle(int cycle);
    }
}
