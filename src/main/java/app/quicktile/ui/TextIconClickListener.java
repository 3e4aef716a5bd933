/*
 * Confirms a text icon for one tile slot. A non-empty entry is saved to the cycle record for that
 * page and slot, rendered to a bitmap by the setup helper and shown on the host's icon button, and
 * then the host's icon dialog is closed. An empty entry only shows a missing-value toast.
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Icon;
import android.widget.EditText;
import android.widget.Toast;

import com.norvato.quicktile.R;
import com.norvato.quicktile.TileSettingsFragment;


public final class TextIconClickListener implements DialogInterface.OnClickListener {
    public final TileSettingsFragment host;
    public final EditText input;
    public final int pageIndex;
    public final int slotIndex;
    public final QuickTileSetupActivity helper;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final String inputText = input.getText().toString();
        if (inputText.length() > 0) {
            // Stored as "txt#" plus the input, so "hi" becomes "txt#hi", together with the fixed
            // strings "255" and "ffffffff".
            host.database.updateCycle(pageIndex, slotIndex, null, "txt#" + inputText, String.valueOf(255), "ffffffff");
            final Icon emojiIcon = Icon.createWithBitmap(helper.renderEmojiBitmap(inputText));
            host.tileIconButton.setImageIcon(emojiIcon);
            host.iconDialog.dismiss();
        } else {
            Toast.makeText(host.getActivity(), R.string.missing_value, Toast.LENGTH_SHORT).show();
        }
    }

    public TextIconClickListener(TileSettingsFragment host, EditText input, int pageIndex, int slotIndex, QuickTileSetupActivity helper) {
        this.host = host;
        this.input = input;
        this.pageIndex = pageIndex;
        this.slotIndex = slotIndex;
        this.helper = helper;
    }

}
