package com.norvato.quicktile;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import appbar.AppBarMainBinding;
import d1.d0_2;
import d1.o_2;
import d1.p_2;
import d1.r_2;
import d1.s_2;
import databinding.ActivityMainBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Main screen with a navigation drawer.
 */
public class MainActivity extends f.f_2 {

    public ActivityMainBinding binding;
    public g1.b_2 appBarConfiguration;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent so the root can go to setContentView once every required child
        // has been found.
        View rootView = layoutInflater.inflate(R.layout.activity_main, null, false);
        // missingId starts as the app bar's ID, so a null app bar is the view named in the outer
        // exception.
        int missingId = R.id.app_bar_main;
        View appBarView = h8.b_2.d(rootView, R.id.app_bar_main);
        // A missing nav_view breaks out of this block to the outer throw, which reports missingId
        // against the root. A missing fab or toolbar is reported by the inner throw against the
        // app bar.
        missingView:
        {
            if (appBarView != null) {
                // missingChildId always holds the child being looked up, so the inner exception
                // names whichever of fab or toolbar came back null.
                int missingChildId = R.id.fab;
                FloatingActionButton fab = (FloatingActionButton) h8.b_2.d(appBarView, R.id.fab);
                if (fab != null) {
                    missingChildId = R.id.toolbar;
                    Toolbar toolbar = (Toolbar) h8.b_2.d(appBarView, R.id.toolbar);
                    if (toolbar != null) {
                        CoordinatorLayout appBarLayout = (CoordinatorLayout) appBarView;
                        AppBarMainBinding appBarMain = new AppBarMainBinding(fab, toolbar);
                        // The layout root must be a DrawerLayout, or this cast throws
                        // ClassCastException.
                        DrawerLayout drawerLayout = (DrawerLayout) rootView;
                        NavigationView navView = (NavigationView) h8.b_2.d(rootView, R.id.nav_view);
                        if (navView != null) {
                            // The same DrawerLayout is passed both as the root and as the drawer
                            // field.
                            binding = new ActivityMainBinding(drawerLayout, appBarMain, drawerLayout, navView);
                            // Runs only after every required view was found; any missing one
                            // throws before the activity has a content view.
                            setContentView(drawerLayout);

                            O().v(((AppBarMainBinding) binding.appBarMain).toolbar);
                            ((AppBarMainBinding) binding.appBarMain).fab.setOnClickListener(new SnackbarClickListener());
                            DrawerLayout drawer = (DrawerLayout) binding.drawerLayout;
                            NavigationView navigationView = (NavigationView) binding.navView;
                            // Passing each menu ID as a set of Ids because each
                            // menu should be considered as top level destinations.
                            int[] topLevelIds = {R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow};
                            HashSet<Integer> topLevelIdSet = new HashSet<>();
                            // The bound 3 must match the length of topLevelIds; an ID added to the
                            // array without raising it is silently left out.
                            for (int index = 0; index < 3; index++) {
                                topLevelIdSet.add(topLevelIds[index]);
                            }
                            // R() reads this field, so it must be set before any up navigation.
                            appBarConfiguration = new g1.b_2(topLevelIdSet, drawer);
                            d1.i navController = d0_2.a(this);

                            navController.b(new g1.a_2(this, appBarConfiguration));

                            navigationView.setNavigationItemSelectedListener(new g1.c_2(navController, navigationView));

                            // The listener registered on navController gets only a weak reference,
                            // so the controller never holds the navigation view strongly.
                            WeakReference<NavigationView> weakReference = new WeakReference<>(navigationView);
                            navController.b(new g1.d_2(weakReference, navController));
                            // Returning here skips the missing-view throws below.
                            return;
                        }
                        missingId = R.id.nav_view;
                        break missingView;
                    }
                }
                // Reached only when fab or toolbar is null; appBarView is non-null here.
                throw new NullPointerException("Missing required view with ID: "
                        .concat(appBarView.getResources().getResourceName(missingChildId)));
            }
        }
        // Reached when the app bar or nav_view is missing.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(missingId)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Returns true when up navigation was handled here, otherwise defers to super.R(). Every path
     * that ends in a new activity stack also finishes the current activity.
     */
    @Override
    public final boolean R() {
        d1.i navController = d0_2.a(this);
        g1.b_2 configuration = appBarConfiguration;
        r0.c_2 openableLayout = configuration.b;
        r_2 currentDestination = navController.g();
        Set<Integer> topLevelIds = configuration.a;
        // At a top-level destination the drawer is opened instead of navigating up.
        if (openableLayout != null && currentDestination != null
                && g1.e_2.e(currentDestination, topLevelIds)) {
            openableLayout.a();
            return true;
        }
        navigateUp:
        {
            // Only an h() result of exactly 1 takes the deep-link path; any other value pops the
            // back stack instead, if g_4 is non-empty.
            if (navController.h() == 1) {
                Activity activity = navController.b;
                Intent activityIntent;
                BaseBundle activityExtras;
                if (activity != null && (activityIntent = activity.getIntent()) != null) {
                    activityExtras = activityIntent.getExtras();
                } else {
                    activityExtras = null;
                }
                // A null deepLinkIds array means the activity was not started from a deep link.
                if ((activityExtras != null
                        ? activityExtras.getIntArray("android-support-nav:controller:deepLinkIds") : null) == null) {
                    // Not opened from a deep link: relaunch at the nearest parent that is not its start destination.
                    r_2 destination = navController.g();
                    int destinationId;
                    s_2 parent;
                    // Climbs while the parent's A equals the child's w. Example: current w=5,
                    // parent A=5, so climb. The next parent has A=2 and child w=7, so stop there.
                    // Running out of parents leaves navigateUp and falls back to super.R().
                    do {
                        destinationId = destination.w;
                        parent = destination.q;
                        destination = parent;
                        if (destination == null) {
                            break navigateUp;
                        }
                    } while (parent.A == destinationId);
                    Bundle deepLinkExtras = new Bundle();
                    if (navController.b != null && navController.b.getIntent() != null) {
                        // The launching intent is forwarded only when it carries data.
                        if (navController.b.getIntent().getData() != null) {
                            deepLinkExtras.putParcelable("android-support-nav:controller:deepLinkIntent",
                                    navController.b.getIntent());
                            s_2 graph = navController.c_4;
                            Intent intent = navController.b.getIntent();
                            r_2.b_2 match = graph.h(new p_2(intent));
                            if (match != null) {
                                deepLinkExtras.putAll(match.p.d(match.q));
                            }
                        }
                    }
                    o_2 builder = new o_2(navController);
                    int parentId = destination.w;
                    // Clearing first makes the parent the only destination in the rebuilt stack.
                    builder.d.clear();
                    builder.d.add(new o_2.a_2(parentId, null));
                    if (builder.c != null) {
                        builder.c();
                    }
                    builder.b.putExtra("android-support-nav:controller:deepLinkExtras", deepLinkExtras);
                    builder.a().d();
                    // Finishing after builder.a().d() replaces this activity instead of leaving it
                    // beneath the new stack.
                    Activity finishingActivity = navController.b;
                    if (finishingActivity != null) {
                        finishingActivity.finish();
                    }
                    return true;
                }
                if (navController.f) {
                    Activity deepLinkActivity = navController.b;
                    Intent intent = deepLinkActivity.getIntent();
                    Bundle extras = intent.getExtras();
                    int[] deepLinkIdArray = extras.getIntArray("android-support-nav:controller:deepLinkIds");
                    // Copied into a list so one ID can be removed.
                    ArrayList<Integer> deepLinkIds = new ArrayList<>(deepLinkIdArray.length);
                    for (int id : deepLinkIdArray) {
                        deepLinkIds.add(Integer.valueOf(id));
                    }
                    ArrayList<Bundle> deepLinkArgs =
                            extras.getParcelableArrayList("android-support-nav:controller:deepLinkArgs");
                    // An empty deepLinkIds array throws here rather than counting as no deep link.
                    if (deepLinkIds.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    int leafId = deepLinkIds.remove(h0.d_2.a(deepLinkIds)).intValue();
                    if (deepLinkArgs != null) {
                        if (deepLinkArgs.isEmpty()) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        // Removed so deepLinkArgs stays index-aligned with deepLinkIds for the
                        // loop below.
                        Bundle leafArgs = deepLinkArgs.remove(h0.d_2.a(deepLinkArgs));
                    }
                    // A deep link with a single ID leaves the list empty and falls through to
                    // super.R().
                    if (!deepLinkIds.isEmpty()) {
                        r_2 leafDestination = d1.i.e(navController.i(), leafId);
                        // When the leaf is a graph, the ID from s_2.a_2.a is compared instead.
                        if (leafDestination instanceof s_2) {
                            leafId = s_2.a_2.a((s_2) leafDestination).w;
                        }
                        r_2 current = navController.g();
                        // The stack is rebuilt only while still at the deep-linked destination;
                        // otherwise falls through to super.R().
                        if (current != null && leafId == current.w) {
                            o_2 builder = new o_2(navController);
                            Bundle deepLinkExtras = e.d_2.a(new l7.b_2<>(
                                    "android-support-nav:controller:deepLinkIntent", intent));
                            Bundle storedExtras = extras.getBundle("android-support-nav:controller:deepLinkExtras");
                            if (storedExtras != null) {
                                deepLinkExtras.putAll(storedExtras);
                            }
                            builder.b.putExtra("android-support-nav:controller:deepLinkExtras", deepLinkExtras);
                            int index = 0;
                            for (Integer deepLinkId : deepLinkIds) {
                                int nextIndex = index + 1;
                                // index goes negative only after int wraparound, past
                                // Integer.MAX_VALUE elements.
                                if (index < 0) {
                                    throw new ArithmeticException("Index overflow has happened.");
                                }
                                int targetId = deepLinkId.intValue();
                                // deepLinkArgs needs at least as many entries as deepLinkIds, or
                                // get throws IndexOutOfBoundsException.
                                Bundle args = deepLinkArgs != null ? deepLinkArgs.get(index) : null;
                                builder.d.add(new o_2.a_2(targetId, args));
                                if (builder.c != null) {
                                    builder.c();
                                }
                                index = nextIndex;
                            }
                            builder.a().d();
                            Activity finishingActivity = navController.b;
                            if (finishingActivity != null) {
                                finishingActivity.finish();
                            }
                            return true;
                        }
                    }
                }
            } else if (!navController.g_4.isEmpty()) {
                r_2 destination = navController.g();
                // Both n(...) and c() must return true; otherwise falls back to super.R().
                if (navController.n(destination.w, true, false) && navController.c()) {
                    return true;
                }
            }
        }
        return super.R();
    }
}
