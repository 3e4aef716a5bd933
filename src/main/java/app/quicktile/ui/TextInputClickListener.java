/*
 * When the text dialog's OK is pressed, it writes the entered text as a cycle's label to the
 * settings fragment's database. It then shows the same text in the fragment's label view, so the
 * screen matches the stored value without a reload.
 */
package app.quicktile.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.norvato.quicktile.TileSettingsFragment;

public final class TextInputClickListener implements DialogInterface.OnClickListener {
    public final TileSettingsFragment settings;
    public final EditText text;
    public final int itemIndex;
    public final int itemId;
    public TextInputClickListener(TileSettingsFragment settings, EditText text, int itemIndex, int itemId) {
        this.settings = settings;
        this.text = text;
        this.itemId = itemId;
        this.itemIndex = itemIndex;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        String note = text.getText().toString();


        // Only the text is passed; the three nulls are handed to updateCycle for the remaining
        // arguments. The label view is set after the database call, so it changes only if that
        // call does not throw.
        settings.database.updateCycle(itemIndex, itemId, note, null, null ,null);
        settings.labelView.setText(note);
    }
}
