/*
 * Handles the anonymous checkbox of CreateConnectionDialog: checking it locks both credential
 * fields and fills in anonymous as the username, while unchecking unlocks them.
 */
package app.folder;

import android.widget.CompoundButton;

public final class AnonymousCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CreateConnectionDialog panel;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CreateConnectionDialog panel = this.panel;
        if (isChecked) {
            // The anonymous and guest boxes exclude each other. The guest box is cleared first, so
            // the disabling below still wins even if that box's own listener re-enables the
            // fields.
            if (panel.guestCheckBox.isChecked()) {
                panel.guestCheckBox.setChecked(false);
            }
            panel.usernameInput.setEnabled(false);
            panel.passwordInput.setEnabled(false);
            panel.usernameInput.setText("anonymous");
        } else {
            panel.usernameInput.setEnabled(true);
            panel.passwordInput.setEnabled(true);
        }
    }

    public AnonymousCheckListener(CreateConnectionDialog panel) {
        this.panel = panel;
    }
}
