package app.quicktile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norvato.quicktile.R;
import com.norvato.quicktile.TileSettingsFragment;

/**
 * Hosts a header TileSettingsFragment and a body ActivityListFragment, both built from the same
 * page, scheme and cycle values.
 */
public class ContainerFragment extends androidx.fragment.app.Fragment {

    public Bundle fragmentArgs;
    public View rootView;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //getting the arguments passed to this fragment
        fragmentArgs = getArguments();

        // defaults (do we really need it?)
        int pageNumber = 1;
        // These defaults apply only when fragmentArgs is null; with a bundle, absent int keys read
        // as 0 and absent strings as null.
        int schemeKey = 1;
        String drawerSchemeName = "test";
        int cycleNumber = 1;
        int schemeColor = 1;
        // read out the arguments
        if (fragmentArgs != null) {
            // Keys must match those written into the bundle; note that "scheme_toggle" feeds
            // schemeColor.
            pageNumber = fragmentArgs.getInt("page_number");
            schemeKey = fragmentArgs.getInt("scheme_key");
            drawerSchemeName = fragmentArgs.getString("scheme_name");
            schemeColor = fragmentArgs.getInt("scheme_toggle");
            cycleNumber = fragmentArgs.getInt("cycle_number");
        }

        //----- create header fragment
        TileSettingsFragment headFrag = TileSettingsFragment.newInstance(pageNumber, schemeKey, drawerSchemeName, schemeColor, cycleNumber);

        //----- create body fragment
        ActivityListFragment bodyFrag = ActivityListFragment.newInstance(pageNumber, schemeKey, schemeColor, cycleNumber);

        //getting fragment manager
        FragmentManager fragmentManager = getChildFragmentManager();

        //begining fragment transaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace header and body fragments
        fragmentTransaction.replace(R.id.head_fragment, headFrag, "headFrg" + schemeKey);
        // Tags carry schemeKey, so header and body fragments of different schemes can be told
        // apart by tag.
        fragmentTransaction.replace(R.id.body_fragment, bodyFrag, "bodyFrg" + schemeKey);

        //committing the transaction
        fragmentTransaction.commit();

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.container_fragment, container, false);
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /**
     * Rebuilds header and body for a new cycle number, storing it under "cycle_number" before the
     * fragments are created.
     */
    public final void addFragments(int cycleNumber) {
        //---- First read out the arguments to get the right UI sizes ... again
        fragmentArgs = getArguments();

        // defaults (do we really need it?)
        int pageNumber = 1;
        int schemeKey = 1;
        String drawerSchemeName = "test";
        int schemeColor = 1;
        // read out the arguments
        if (fragmentArgs != null) {
            pageNumber = fragmentArgs.getInt("page_number");
            schemeKey = fragmentArgs.getInt("scheme_key");
            drawerSchemeName = fragmentArgs.getString("scheme_name");
            schemeColor = fragmentArgs.getInt("scheme_toggle");
        }
        // now add the next cycle number
        if (fragmentArgs != null) {
            fragmentArgs.putInt("cycle_number", cycleNumber);
        }

        //----- create header fragment
        TileSettingsFragment headFrag = TileSettingsFragment.newInstance(pageNumber, schemeKey, drawerSchemeName, schemeColor, cycleNumber);

        //----- create body fragment
        ActivityListFragment bodyFrag = ActivityListFragment.newInstance(pageNumber, schemeKey, schemeColor, cycleNumber);

        //getting fragment manager
        FragmentManager fragmentManager = getChildFragmentManager();

        //begining fragment transaction
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace header and body fragments
        fragmentTransaction.replace(R.id.head_fragment, headFrag, "headFrg" + schemeKey);
        // Same tags as on first creation, so lookups by tag find the rebuilt fragments.
        fragmentTransaction.replace(R.id.body_fragment, bodyFrag, "bodyFrg" + schemeKey);

        //committing the transaction
        fragmentTransaction.commit();
    }
}
