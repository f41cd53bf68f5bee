package app.folder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvonor.file.explorer.DocumentsActivity;
import com.velvonor.file.explorer.R;

import app.ui.ContentBaseFragment;
import model.DocumentInfo;
import model.RootInfo;

/**
 * Stands in for a folder the app may not read yet: it asks for access to all files, and once
 * access is granted it opens the folder it was given ("root", "doc").
 */
public class StoragePermissionFragment extends ContentBaseFragment {
    public RootInfo root;
    public DocumentInfo pendingDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        root = args.getParcelable("root");
        pendingDoc = args.getParcelable("doc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_permission, container, false);
        view.findViewById(R.id.grant).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.fromParts("package", requireContext().getPackageName(), null));
            try {
                startActivity(intent);
            } catch (RuntimeException e) {
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
            load(pendingDoc);
        }
    }

    /** Opens doc in the main screen now that it can be read. */
    public void load(DocumentInfo doc) {
        if (doc != null && getActivity() instanceof DocumentsActivity) {
            ((DocumentsActivity) getActivity()).openRootOrDocument(root, doc);
        }
    }
}
