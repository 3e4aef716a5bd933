/*
 * Click handler for the media search button. It opens the system content picker, filtered by the
 * MIME family chosen in the spinner, and the result returns to the hosting activity under request
 * code 15.
 */
package app.quicktile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;


public final class OpenMediaClickListener implements View.OnClickListener {
    public final OpenMediaDialog dialog;
    public final Spinner typeSpinner;

    @Override
    public final void onClick(View v) {
        String type;
        // Position 0, or any unlisted position such as -1 when nothing is selected, picks audio.
        // Position 1 picks video and position 2 picks image.
        switch (typeSpinner.getSelectedItemPosition()) {
            case 0:
            default:
                type = "audio";
                break;
            case 1:
                type = "video";
                break;
            case 2:
                type = "image";
                break;
        }
        Intent openMediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
        openMediaChooser.setType(type + "/*");
        openMediaChooser.addCategory(Intent.CATEGORY_OPENABLE);
        openMediaChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        dialog.getActivity().startActivityForResult(openMediaChooser, 15);
    }

    public OpenMediaClickListener(OpenMediaDialog dialog, Spinner spinner) {
        this.dialog = dialog;
        typeSpinner = spinner;
    }
}
