package app.quicktile.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Reads the box's state after the click has toggled it, and switches the owner's password field
 * between shown and masked.
 */
public final class PasswordVisibilityListener implements View.OnClickListener {

    public PasswordVisibilityListener(AddSsidDialogFragment itemEditFragment, CheckBox checkBox) {
        this.owner=itemEditFragment;
        this.checkBox=checkBox;
    }

    @Override
    public final void onClick(View v) {
        // 145 shows the password as plain text, 129 masks it
        if (this.checkBox.isChecked()) {
            this.owner.passwordEdit.setInputType(145);
        } else {
            this.owner.passwordEdit.setInputType(129);
        }
    }

    public final AddSsidDialogFragment owner;
    public final CheckBox checkBox;
}
