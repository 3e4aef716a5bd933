/*
 * Builds the main screen's view binding by hand and then wires the toolbar, the floating action
 * button and the navigation drawer to the navigation controller. onCreate inflates activity_main
 * and looks up the app bar, its fab and toolbar, and the navigation view in turn. If any of these
 * lookups fails, it throws a NullPointerException naming the first missing ID, and the content
 * view is never set. Once all are found, it sets the content view before asking for the
 * NavController, because that lookup searches the activity's views. The AppBarConfiguration built
 * there is kept in a field so onSupportNavigateUp can use the same top-level destinations and
 * drawer.
 */
package com.norvato.quicktile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import appbar.AppBarMainBinding;
import databinding.ActivityMainBinding;

import java.util.HashSet;

/**
 * Main screen with a navigation drawer.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Assigned only after every required view has been found; stays null if onCreate throws.
     */
    public ActivityMainBinding binding;
    /**
     * Holds the three top-level destination IDs plus the drawer; onSupportNavigateUp passes it to
     * NavigationUI.navigateUp.
     */
    public AppBarConfiguration appBarConfiguration;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent; the root is attached later by setContentView once the binding
        // is complete.
        View rootView = layoutInflater.inflate(R.layout.activity_main, null, false);
        // Names the ID reported by the outer throw: the app bar while it is missing, changed to
        // nav_view when only the navigation view is absent.
        int missingId = R.id.app_bar_main;
        View appBarView = rootView.findViewById(R.id.app_bar_main);
        // Breaking out of this block skips the inner throw and falls through to the outer one. For
        // example, a missing nav_view sets missingId and breaks, so the error names nav_view,
        // resolved through the root's resources.
        missingView:
        {
            if (appBarView != null) {
                // Tracks the last app-bar child looked up: fab when fab is null, toolbar when the
                // toolbar is null. The inner throw reports it.
                int missingChildId = R.id.fab;
                FloatingActionButton fab = (FloatingActionButton) appBarView.findViewById(R.id.fab);
                if (fab != null) {
                    missingChildId = R.id.toolbar;
                    Toolbar toolbar = (Toolbar) appBarView.findViewById(R.id.toolbar);
                    if (toolbar != null) {
                        AppBarMainBinding appBarMain = new AppBarMainBinding(fab, toolbar);
                        // The layout root itself must be a DrawerLayout; it is passed to the
                        // binding both as the root view and as the drawer.
                        DrawerLayout drawerLayout = (DrawerLayout) rootView;
                        NavigationView navView = (NavigationView) rootView.findViewById(R.id.nav_view);
                        if (navView != null) {
                            binding = new ActivityMainBinding(drawerLayout, appBarMain, drawerLayout, navView);
                            // Must run before findNavController below, which locates the nav host
                            // among the activity's views.
                            setContentView(drawerLayout);

                            getDelegate().setSupportActionBar(binding.appBarMain.toolbar);
                            binding.appBarMain.fab.setOnClickListener(new SnackbarClickListener());
                            DrawerLayout drawer = binding.drawerLayout;
                            NavigationView navigationView = binding.navView;
                            // Passing each menu ID as a set of Ids because each
                            // menu should be considered as top level destinations.
                            int[] topLevelIds = {R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow};
                            HashSet<Integer> topLevelIdSet = new HashSet<>();
                            // The bound of 3 matches the length of topLevelIds.
                            for (int index = 0; index < 3; index++) {
                                topLevelIdSet.add(topLevelIds[index]);
                            }
                            // onSupportNavigateUp reads this field, so it must be set before any up navigation.
                            appBarConfiguration = new AppBarConfiguration.Builder(topLevelIdSet).setOpenableLayout(drawer).build();
                            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);

                            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

                            // Lets drawer item selections navigate and keeps the checked item in
                            // sync with the current destination.
                            NavigationUI.setupWithNavController(navigationView, navController);
                            return;
                        }
                        missingId = R.id.nav_view;
                        break missingView;
                    }
                }
                // Reached only when fab or toolbar is null; appBarView is known to be non-null
                // here.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(appBarView.getResources().getResourceName(missingChildId)));
            }
        }
        // Reached when the app bar itself is missing or after the break for a missing nav_view.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(missingId)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * At a top-level destination up opens the drawer; elsewhere it navigates up.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        // Falls back to the default up handling when NavigationUI cannot handle the up action.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }
}
