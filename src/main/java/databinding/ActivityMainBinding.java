/*
 * Holds the views of the drawer screen's layout: the root drawer, the nested app bar binding and
 * the navigation view, all set once in the constructor.
 */
package databinding;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import appbar.AppBarMainBinding;

/** View binding of layout activity_main. */
public final class ActivityMainBinding {
    public final DrawerLayout rootView;
    public final AppBarMainBinding appBarMain;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    public ActivityMainBinding(DrawerLayout rootView, AppBarMainBinding appBarMain, DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.appBarMain = appBarMain;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    /**
     * Returns rootView, the outermost view of this layout.
     */
    public DrawerLayout getRoot() {
        return rootView;
    }
}
