/*
 * Binds list rows for the plugin list fragment through SimpleAdapter and overrides how image and
 * text views are filled. The left image shows the icon of the installed application whose package
 * name is the bound value, looked up through the host fragment's activity. The plugin image and
 * the root text are hidden, and only row_text1 receives text.
 */
package app.quicktile.ui;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norvato.quicktile.PluginListFragment;
import com.norvato.quicktile.R;

import java.util.ArrayList;

public final class IconRowAdapter extends SimpleAdapter {

    /**
     * rows becomes SimpleAdapter's data list of maps, whose keys are the names given in from.
     */
    public IconRowAdapter(PluginListFragment pluginListFragment, FragmentActivity activity, ArrayList rows, String[] from, int[] to) {
        super(activity, rows, R.layout.simple_list_row_2images, from, to);
        this.host=pluginListFragment;
    }

    @Override
    public final void setViewImage(ImageView imageView, String value) {
        switch (imageView.getId()) {
            case R.id.row_image_left:
                imageView.setVisibility(View.VISIBLE);
                // The host must be attached to an activity at this point, because its
                // PackageManager is fetched on every bind.
                PackageManager packageManager = this.host.getActivity().getPackageManager();
                try {
                    // The bound string is used as a package name. If no such package is installed,
                    // the trace is printed and the image is cleared.
                    imageView.setImageDrawable(packageManager.getApplicationIcon(packageManager.getApplicationInfo(value, 0)));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    imageView.setImageDrawable(null);
                }
                break;
            case R.id.row_image_plugin:
                imageView.setVisibility(View.INVISIBLE);
                break;
            default:
                super.setViewImage(imageView, value);
                break;
        }
    }

    @Override
    public final void setViewText(TextView textView, String value) {
        // Text views other than root_txt and row_text1 are left as inflated.
        switch (textView.getId()) {
            case R.id.root_txt:
                textView.setVisibility(View.INVISIBLE);
                break;
            case R.id.row_text1:
                super.setViewText(textView, value);
                break;
        }
    }

    public final PluginListFragment host;
}
