/*
 * On each click, shows or masks the owner dialog's password field according to the check box.
 * Checked switches the field to a visible-password text type and unchecked to a masked password
 * type. The box's state is read at click time.
 */
package app.quicktile.ui;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public final class PasswordVisibilityListener implements View.OnClickListener {

    public PasswordVisibilityListener(AddSsidDialogFragment owner, CheckBox checkBox) {
        this.owner=owner;
        this.checkBox=checkBox;
    }

    @Override
    public final void onClick(View v) {
        if (this.checkBox.isChecked()) {
            this.owner.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            this.owner.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    public final AddSsidDialogFragment owner;
    public final CheckBox checkBox;
}
