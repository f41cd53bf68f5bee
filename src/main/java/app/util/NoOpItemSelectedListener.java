package app.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ignores both selection callbacks, for an AdapterView that needs a selection listener that does
 * nothing.
 */
public class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // no op
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no op
    }
}
