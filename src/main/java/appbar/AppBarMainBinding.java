/*
 * Holds the floating action button and toolbar views of the app bar layout. Both are passed in
 * ready-made, and the class looks nothing up itself.
 */
package appbar;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of layout app_bar_main. */
public final class AppBarMainBinding {
    public final FloatingActionButton fab;
    public final Toolbar toolbar;

    public AppBarMainBinding(FloatingActionButton fab, Toolbar toolbar) {
        this.fab = fab;
        this.toolbar = toolbar;
    }
}
