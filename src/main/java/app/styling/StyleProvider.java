package app.styling;

import android.app.Dialog;
import android.content.Context;
import android.widget.CheckBox;

/** Theme colors and styling a host gives to the embedded screens (app info, analyzer). */
public interface StyleProvider {
    int getAccentColor(Context context);

    int getSecondaryColor(Context context);

    void tintCheckBox(CheckBox checkBox);

    void setupDialog(Dialog dialog);
}
