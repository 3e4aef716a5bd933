/*
 * Shows the choices for one tile activity as a tappable list and reports the chosen index to the
 * host activity. newInstance packs the activity number and other values into the fragment
 * arguments. onAttach binds the host as ParameterListener, and onCreateView inflates and themes
 * the list and keeps its label. onActivityCreated then picks a string-array resource by activity
 * number and builds one row per entry. A tap hands back the activity number together with the row
 * position, which is also the index into parameterNames.
 */
package com.norvato.quicktile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.quicktile.ui.ParameterRowAdapter;
import app.quicktile.ui.QuickTileSetupActivity;

import util.BundleUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ParameterListFragment
extends ListFragment {
    /**
     * Label above the list. It is set in onCreateView and overwritten with the activity's name in
     * onActivityCreated, which the fragment lifecycle runs later, so it is already assigned there.
     */
    public TextView parameterViewText;
    public ParameterListener parameterListener;
    /**
     * Row texts. An entry's index here equals its list position and the number after "#" in its
     * icon key.
     */
    public String[] parameterNames;
    public TypedArray typedArray;
    /**
     * Stays 0 when no arguments were supplied, and 0 falls to the default branch of the switch
     * below.
     */
    public int activityNumber;
    public View parameterView;

    /**
     * This class reads back only the "ACTIVITY" value. The page, scheme and cycle numbers travel
     * in the same arguments bundle for other readers.
     */
    public static ParameterListFragment newInstance(int pageNumber, int schemeKey, int activity, int cycleNumber) {
        ParameterListFragment parameterListFragment = new ParameterListFragment();
        Bundle bundle = BundleUtils.create("page_number", pageNumber, "scheme_key", schemeKey);
        bundle.putInt("cycle_number", cycleNumber);
        bundle.putInt("ACTIVITY", activity);
        parameterListFragment.setArguments(bundle);
        return parameterListFragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.activityNumber = bundle.getInt("ACTIVITY");
        }
        // activityNumber must be a valid index into activityOrderNames, otherwise this throws
        // before the switch runs.
        this.parameterViewText.setText(QuickTile.activityOrderNames[this.activityNumber]);
        switch (this.activityNumber) {
            // Unknown activity numbers, including 0 from missing arguments, still get one error
            // row so the loop below has something to bind, and the host activity is finished.
            default: {
                this.parameterNames = new String[]{"ERROR PARAMETER MISSING"};
                Log.e("QuickTile", "ERROR PARAMETER MISSING");
                this.getActivity().finish();
                break;
            }
            case 68: {
                this.parameterNames = this.getResources().getStringArray(R.array.orientation_array);
                break;
            }
            // Several activity numbers share the on/off toggle choices. They are split across
            // separate cases, but each loads the same onofftoggle array.
            case 62: 
            case 67: {
                this.parameterNames = this.getResources().getStringArray(R.array.onofftoggle);
                break;
            }
            case 61: {
                this.parameterNames = this.getResources().getStringArray(R.array.reboot_array);
                break;
            }
            case 59: {
                this.parameterNames = this.getResources().getStringArray(R.array.network_mode_array);
                break;
            }
            case 49: {
                this.parameterNames = this.getResources().getStringArray(R.array.location_array);
                break;
            }
            case 47: 
            case 46: {
                this.parameterNames = this.getResources().getStringArray(R.array.onofftoggle);
                break;
            }
            case 41: {
                this.parameterNames = this.getResources().getStringArray(R.array.onofftoggle);
                break;
            }
            case 37: {
                this.parameterNames = this.getResources().getStringArray(R.array.bt_discoverability);
                break;
            }
            case 32: {
                this.parameterNames = this.getResources().getStringArray(R.array.stay_on_array);
                break;
            }
            case 31: {
                this.parameterNames = this.getResources().getStringArray(R.array.display_timeout_array);
                break;
            }
            case 26: 
            case 27: {
                this.parameterNames = this.getResources().getStringArray(R.array.onofftoggle);
                break;
            }
            case 12: {
                this.parameterNames = this.getResources().getStringArray(R.array.mediabuttons);
                break;
            }
            case 8: {
                this.parameterNames = this.getResources().getStringArray(R.array.onofftoggle);
                break;
            }
            case 7: {
                this.parameterNames = this.getResources().getStringArray(R.array.ringerarray);
                break;
            }
            case 6: 
            case 5: {
                this.parameterNames = this.getResources().getStringArray(R.array.onofftoggle);
                break;
            }
            case 20: 
            case 21: 
            case 22: {
                this.parameterNames = this.getResources().getStringArray(R.array.onofftoggle);
            }
        }
        // Each row map carries the text and an icon key of the form activityNumber#index. For
        // example, activity 7 at row 2 gives "7#2", which ParameterRowAdapter receives bound to
        // the left image view.
        ArrayList<HashMap<String, ?>> arrayList = new ArrayList<HashMap<String, ?>>();
        for (int i = 0; i < this.parameterNames.length; ++i) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("value1", this.parameterNames[i]);
            hashMap.put("icon", this.activityNumber + "#" + i);
            arrayList.add(hashMap);
        }
        // from and to pair up by position: value1 goes to row_text1 and icon goes to
        // row_image_left.
        String[] from = new String[]{"value1", "icon"};
        int[] to = new int[]{R.id.row_text1, R.id.row_image_left};
        this.setListAdapter(new ParameterRowAdapter(this, this.getActivity(), arrayList, from, to));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with attachToRoot false, so the fragment manager attaches the returned view
        // itself.
        this.parameterView = layoutInflater.inflate(R.layout.simple_list, viewGroup, false);
        this.parameterViewText = (TextView)this.parameterView.findViewById(R.id.list_label);
        this.parameterViewText.setText(R.string.parameter);
        QuickTileSetupActivity quickTileSetupActivity = new QuickTileSetupActivity(this.getActivity());
        // The label colour and the list background both use the colour resource that
        // QuickTileSetupActivity returns for argument 2. The dividers use a fixed light colour, 2
        // pixels high.
        this.parameterViewText.setTextColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        ListView listView = (ListView)this.parameterView.findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.background_color_light)));
        listView.setDividerHeight(2);
        listView.setBackgroundColor(this.getResources().getColor(quickTileSetupActivity.getThemeColor(2), null));
        return this.parameterView;
    }

    @Override
    public final void onListItemClick(ListView list, View row, int position, long id) {
        // position is the index into parameterNames, so the listener can tell the choice from the
        // activity number and index alone.
        this.parameterListener.onParameterSelected(this.activityNumber, position);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement ParameterListener. Any other context fails here at
            // attach time with a ClassCastException that includes the context's text.
            this.parameterListener = (ParameterListener)context;
        }
        catch (ClassCastException classCastException) {
            throw new ClassCastException(context.toString() + " must implement ListFragmentListener_para");
        }
    }

    public static interface ParameterListener {
        void onParameterSelected(int activityNumber, int position);
    }

}
