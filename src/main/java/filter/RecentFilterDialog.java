package filter;

import android.os.Bundle;

import com.velvonor.file.explorer.R;

/** The kinds of recent files (recent_type); a choice narrows the list to the kind. */
public class RecentFilterDialog extends ChoiceFilterDialog {
    @Override
    public int getLabels() {
        return R.array.recent_type;
    }

    @Override
    public String[] getValues() {
        String[] values = getResources().getStringArray(R.array.recent_type_vals);
        // The first entry is the whole list.
        values[0] = null;
        return values;
    }

    @Override
    public String getRequestKey() {
        return "RecentFilterDialog.FragmentListener";
    }

    @Override
    public String getCurrentValue(Bundle config) {
        return config.getString("type");
    }
}
