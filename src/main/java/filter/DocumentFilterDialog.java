/*
 * Supplies the documents category choice to ChoiceFilterDialog: labels from docs_type, values
 * built from docs_type_vals, and the current category read from the config's "document_id".
 */
package filter;

import android.os.Bundle;

import com.velvonor.file.explorer.R;

/** The documents library's categories (docs_type); a choice opens the category's document. */
public class DocumentFilterDialog extends ChoiceFilterDialog {
    @Override
    public int getLabels() {
        return R.array.docs_type;
    }

    @Override
    public String[] getValues() {
        // The "document_" prefix matches the ids DocumentChipListener builds, so "pdf" becomes
        // "document_pdf"; the two arrays must line up by index.
        String[] types = getResources().getStringArray(R.array.docs_type_vals);
        String[] values = new String[types.length];
        for (int i = 0; i < types.length; i++) values[i] = "document_" + types[i];
        return values;
    }

    @Override
    public String getRequestKey() {
        return "DocumentFilterDialog.FragmentListener";
    }

    @Override
    public String getCurrentValue(Bundle config) {
        return config.getString("document_id");
    }
}
