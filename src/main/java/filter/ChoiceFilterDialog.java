package filter;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velvonor.file.explorer.R;

/**
 * A filter dialog: a single choice among a list's labels, the current one checked (from the
 * "key.args_config" argument). The choice's value goes back as the fragment result "value" under
 * the dialog's request key.
 */
public abstract class ChoiceFilterDialog extends DialogFragment {
    public abstract int getLabels();

    /** The value of each label; null for the whole list. */
    public abstract String[] getValues();

    public abstract String getRequestKey();

    /** The value the page shows now, read from the config. */
    public abstract String getCurrentValue(Bundle config);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle config = requireArguments().getParcelable("key.args_config");
        String[] values = getValues();
        String current = config != null ? getCurrentValue(config) : null;
        int checked = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].equals(current)) checked = i;
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.categories)
                .setSingleChoiceItems(getLabels(), checked, (dialog, which) -> {
                    Bundle result = new Bundle();
                    result.putString("value", values[which]);
                    getParentFragmentManager().setFragmentResult(getRequestKey(), result);
                    dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
