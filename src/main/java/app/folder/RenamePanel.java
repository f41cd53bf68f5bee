/*
 * Drives a rename form with three modes: replacing text in the base name, adding text at its start
 * or end, and numbering it. The constructor finds every field and tints the radios and inputs. It
 * then hooks each input, spinner and radio group to updatePreview, which asks buildNewName for the
 * name at index 0 and shows it. buildNewName splits the display name into a sanitized base without
 * extension and an extension from buildExtension, then joins them by the selected mode. Its index
 * argument lets one start value number several files.
 */
package app.folder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.prefs.AppSettings;
import app.util.NoOpItemSelectedListener;
import model.DocumentInfo;
import app.recycler.RecyclerUtils;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;

public class RenamePanel {

    /**
     * Only one of the three option containers is visible at a time, chosen by the rename type
     * spinner.
     */
    public final View replaceContainer;
    public final View appendContainer;

    public final Spinner renameTypeSpinner;
    public final Spinner formatTypeSpinner;
    public final EditText replaceFromInput;
    public final EditText replaceToInput;
    public final EditText appendTextInput;
    public final EditText customFormatInput;
    public final EditText formatNumberInput;
    public final View formatContainer;
    public final RadioGroup appendPosGroup;
    public final RadioGroup formatPosGroup;
    public final EditText extensionInput;
    public final TextView previewText;

    public final DocumentInfo fileItem;
    public final View rootView;

    /**
     * Every view is looked up before any listener is attached. updatePreview runs last because it
     * reads the spinners, inputs and radio groups.
     */
    public RenamePanel(View rootView, DocumentInfo fileItem) {
        this.rootView = rootView;
        this.fileItem = fileItem;

        replaceContainer = rootView.findViewById(R.id.replace_text_container);
        appendContainer = rootView.findViewById(R.id.append_text_container);
        formatContainer = rootView.findViewById(R.id.format_container);
        previewText = rootView.findViewById(R.id.tv_example);

        renameTypeSpinner = rootView.findViewById(R.id.spinner_rename_type);
        formatTypeSpinner = rootView.findViewById(R.id.spinner_format_type);

        // replace container
        replaceFromInput = rootView.findViewById(R.id.input_replace_from);
        replaceToInput = rootView.findViewById(R.id.input_replace_to);

        // append container
        appendPosGroup = rootView.findViewById(R.id.rg_append_pos);
        for (int i = 0; i < appendPosGroup.getChildCount(); i++) {
            // Every child of the group is cast to RadioButton, so the group must hold nothing
            // else. Each child gets the accent tint.
            RadioButton radio = (RadioButton) appendPosGroup.getChildAt(i);
            int accentColor = AppSettings.getAccentColor();
            radio.setButtonTintList(ColorStateList.valueOf(accentColor));
        }
        appendTextInput = rootView.findViewById(R.id.input_append_text);

        // format container
        formatPosGroup = rootView.findViewById(R.id.rg_format_pos);
        for (int i = 0; i < formatPosGroup.getChildCount(); i++) {
            RadioButton radio = (RadioButton) formatPosGroup.getChildAt(i);
            int accentColor = AppSettings.getAccentColor();
            radio.setButtonTintList(ColorStateList.valueOf(accentColor));
        }
        customFormatInput = rootView.findViewById(R.id.input_custom_format);
        formatNumberInput = rootView.findViewById(R.id.input_format_number);

        extensionInput = rootView.findViewById(R.id.input_extension);
        // The hint stands for leaving the extension empty, in which case buildExtension keeps the
        // original one.
        extensionInput.setHint(R.string.string_default);

        // change -> preview

        TextWatcher textChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updatePreview();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // One watcher serves all six inputs, and each edit rebuilds the whole preview through
        // onTextChanged.
        extensionInput.addTextChangedListener(textChanged);
        replaceFromInput.addTextChangedListener(textChanged);
        appendTextInput.addTextChangedListener(textChanged);
        replaceToInput.addTextChangedListener(textChanged);
        customFormatInput.addTextChangedListener(textChanged);
        formatNumberInput.addTextChangedListener(textChanged);

        for (EditText input : new EditText[]{extensionInput, appendTextInput, replaceFromInput,
                replaceToInput, customFormatInput, formatNumberInput}) {
            RecyclerUtils.applyTint(AppSettings.getPrimaryColor(), input);
        }

        // Shows the plain name first. The updatePreview call at the end of the constructor
        // replaces it.
        previewText.setText(fileItem.displayName);

        // spinner listener
        renameTypeSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 1 and 2 show the replace, append and format options and hide the
                // other two. Any other position throws.
                switch (position) {
                    case 0: // replace
                        replaceContainer.setVisibility(View.VISIBLE);
                        appendContainer.setVisibility(View.GONE);
                        formatContainer.setVisibility(View.GONE);
                        break;
                    case 1: // append
                        replaceContainer.setVisibility(View.GONE);
                        formatContainer.setVisibility(View.GONE);
                        appendContainer.setVisibility(View.VISIBLE);
                        break;
                    case 2: // format
                        replaceContainer.setVisibility(View.GONE);
                        appendContainer.setVisibility(View.GONE);
                        formatContainer.setVisibility(View.VISIBLE);
                        break;
                    default:
                        throw new IllegalStateException("unknown pos: " + position);
                }
                // The keyboard is dismissed on every mode change, using the app instance's service
                // and the panel's window token.
                InputMethodManager imm = (InputMethodManager) FileApp.instance
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                // The preview changes with the mode because buildNewName branches on this spinner.
                updatePreview();
            }
        });

        formatTypeSpinner.setOnItemSelectedListener(new NoOpItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updatePreview();
            }
        });

        // option listener
        appendPosGroup.setOnCheckedChangeListener(new AppendPositionListener(this));
        // Both position listeners only call updatePreview, so a changed radio selection shows at
        // once.
        formatPosGroup.setOnCheckedChangeListener(new FormatPositionListener(this));

        // initialize preview
        updatePreview();
    }

    /**
     * Example: if getExtension yields "jpg", ext becomes ".jpg". Typing "png" or ".png" into
     * extensionInput replaces it with ".png". When both are empty, the value from getExtension is
     * returned unchanged.
     */
    public String buildExtension(String oldName) {
        String ext = app.util.FileUtils.getExtension(oldName);
        if (!TextUtils.isEmpty(ext)) {
            ext = "." + ext;
        }
        String newExt = extensionInput.getText().toString();
        if (!TextUtils.isEmpty(newExt)) {
            ext = newExt.startsWith(".") ? newExt : ("." + newExt);
        }
        return ext;
    }

    /**
     * index is added to the number typed for the format mode; the other modes ignore it. Each mode
     * reads its inputs afresh, so the result reflects the current state of the form.
     */
    public String buildNewName(DocumentInfo fileItem, int index) {
        switch (renameTypeSpinner.getSelectedItemPosition()) {
            case 0: { // replace
                String fromText = replaceFromInput.getText().toString();
                String toText = replaceToInput.getText().toString();
                String oldName = fileItem.displayName;
                // The base comes from the sanitized name with its extension stripped, while the
                // extension is taken from the raw name.
                String baseName = util.FileUtils.stripExtensionSafe(util.FileUtils.sanitizeFileName(oldName));
                String ext = buildExtension(oldName);
                // An empty search text leaves the base as it is, since String.replace with an
                // empty target would put toText between every character. Example: base report_v1,
                // replacing v1 with v2, and ext .txt gives report_v2.txt.
                if (!TextUtils.isEmpty(fromText)) {
                    baseName = baseName.replace(fromText, toText);
                }
                return baseName + ext;
            }
            case 1: { // append
                String appendText = appendTextInput.getText().toString();
                int where = appendPosGroup.getCheckedRadioButtonId();
                String oldName = fileItem.displayName;
                String baseName = util.FileUtils.stripExtensionSafe(util.FileUtils.sanitizeFileName(oldName));
                String ext = buildExtension(oldName);
                // Example: base notes, text old_ and ext .md give old_notes.md at start or
                // notesold_.md at end. With no radio checked, the id is -1 and this throws.
                if (where == R.id.rb_append_start) {
                    return appendText + baseName + ext;
                } else if (where == R.id.rb_append_end) {
                    return baseName + appendText + ext;
                } else {
                    throw new IllegalArgumentException("unknown where: " + where);
                }
            }
            case 2: { // format
                String indexStr = formatNumberInput.getText().toString();
                String prefix = customFormatInput.getText().toString();
                int formatType = formatTypeSpinner.getSelectedItemPosition();
                int where = formatPosGroup.getCheckedRadioButtonId();
                String oldName = fileItem.displayName;
                String origin = util.FileUtils.stripExtensionSafe(util.FileUtils.sanitizeFileName(oldName));
                String ext = buildExtension(oldName);

                // An empty number field starts counting at 0. Text that is not a valid long, such
                // as "abc" or a value past Long.MAX_VALUE, makes the method return the old name
                // unchanged.
                long start = 0;
                if (!TextUtils.isEmpty(indexStr)) {
                    try {
                        start = Long.parseLong(indexStr);
                    } catch (NumberFormatException e) {
                        return oldName;
                    }
                }

                // Example: start 5, index 2, prefix img and ext .jpg give 7img.jpg at start or
                // img7.jpg at end. An empty prefix falls back to the stripped original name.
                long realIndex = start + index;
                String text = TextUtils.isEmpty(prefix) ? origin : prefix;

                // Only format type 0, plain index numbering, is handled; any other selection
                // throws.
                switch (formatType) {
                    case 0: // index
                        if (where == R.id.rb_format_start) {
                            return realIndex + text + ext;
                        } else if (where == R.id.rb_format_end) {
                            return text + realIndex + ext;
                        } else {
                            throw new IllegalArgumentException("unknown where: " + where);
                        }
                    default:
                        throw new IllegalArgumentException("unknown format type: " + formatType);
                }
            }
            default:
                throw new IllegalStateException("unknown type: " + renameTypeSpinner.getSelectedItemPosition());
        }
    }

    /**
     * Always passes index 0, so the preview shows the name built from the start number itself.
     */
    public void updatePreview() {
        String previewName = buildNewName(fileItem, 0);
        previewText.setText(previewName);
    }
}
