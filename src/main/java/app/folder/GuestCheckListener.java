/*
 * Handles the guest checkbox of CreateConnectionDialog: checking it locks both credential fields
 * and fills in guest as the username, while unchecking unlocks them.
 */
package app.folder;

import android.widget.CompoundButton;

public final class GuestCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CreateConnectionDialog panel;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CreateConnectionDialog panel = this.panel;
        if (isChecked) {
            // The guest and anonymous boxes exclude each other. The anonymous box is cleared
            // before the fields are disabled, so these settings win even if that box's listener
            // re-enables them.
            if (panel.anonymousCheckBox.isChecked()) {
                panel.anonymousCheckBox.setChecked(false);
            }
            panel.usernameInput.setEnabled(false);
            panel.passwordInput.setEnabled(false);
            panel.usernameInput.setText("guest");
        } else {
            panel.usernameInput.setEnabled(true);
            panel.passwordInput.setEnabled(true);
        }
    }

    public GuestCheckListener(CreateConnectionDialog panel) {
        this.panel = panel;
    }
}
