/*
 * Shows an app's general facts as a fixed list of labelled rows, together with the app icon.
 * GeneralTab is a plain holder whose fields are filled by callers, and it lazily creates one
 * GeneralFragment. That fragment inflates a fresh layout on each onCreateView. When its generalTab
 * field is set, it adds one row per fact in a fixed order. Each row pairs a label resource with
 * its value and a description resource, through AppInfoUtils.addNormalItem.
 */
package app.info;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;

import app.recycler.RecyclerUtils;

public class GeneralTab implements AppInfoTab {

    /**
     * Text fields start as empty strings rather than null, so a fact that is never filled in is
     * passed on as an empty value.
     */
    public String appName = "";
    public String packageName = "";
    public long versionCode;
    public String versionName = "";
    public String appSource = "";
    public String targetVersion = "";
    public String minVersion = "";
    public String apkPath = "";
    public String dataPath = "";
    public String installLocation = "";
    public String apkSize = "";
    public String firstInstall = "";
    public String lastUpdate = "";
    /**
     * May stay null, and setImageDrawable with null leaves the icon view empty.
     */
    public Drawable icon;
    public boolean systemApp;
    /**
     * Zero means unknown; populateInfo then leaves out the target SDK row, and minSdk works the
     * same way.
     */
    public int targetSdk;
    public int minSdk;
    public String processName = "";
    public String installer = "";
    public String uid = "";
    public String nativeLibrary = "";

    public Fragment fragment;

    @Override
    public Fragment createFragment() {
        // Created once and reused for every later call.
        if (fragment == null) {
            fragment = new GeneralFragment();
        }
        return fragment;
    }

    @Override
    public String getName() {
        // Needs the static AppInfoHolder.context to be set first.
        return AppInfoHolder.context.getString(R.string.appi_general);
    }

    public static class GeneralFragment extends Fragment {

        public GeneralTab generalTab;
        public View rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Unlike the list tabs, a new layout is inflated each time, and the rows are added to
            // this new view.
            View view = inflater.inflate(R.layout.appi_appinfo_general, container, false);
            this.rootView = view;
            // The layout root must be a ScrollView and AppInfoHolder.host a FileUriProvider, or
            // these casts throw ClassCastException.
            RecyclerUtils.applyTheme((ScrollView) view, ((FileUriProvider) AppInfoHolder.host).helper);
            // With no tab attached the view stays empty; populateInfo can be called once the tab
            // is set and the view exists.
            if (generalTab != null) {
                populateInfo();
            }
            return view;
        }

        public final void populateInfo() {
            // Returns without effect before onCreateView has stored a view.
            if (rootView == null) return;
            GeneralTab generalTab = this.generalTab;
            LinearLayout layout = rootView.findViewById(R.id.content);
            // Inflates the rows with the layout's own context so they take its theme.
            LayoutInflater inflater = LayoutInflater.from(layout.getContext());
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_application_name_str, generalTab.appName, R.string.appi_application_name_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_package_name, generalTab.packageName, R.string.appi_package_name_description);
            // Booleans and numbers become text through String.valueOf, so systemApp shows as true
            // or false and versionCode as its decimal digits.
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_system_application, String.valueOf(generalTab.systemApp), R.string.appi_system_application_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_version_code, String.valueOf(generalTab.versionCode), R.string.appi_version_code_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_version_name, generalTab.versionName, R.string.appi_version_name_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_apk_size, generalTab.apkSize, R.string.appi_apk_size_description);
            // For example, a targetSdk of 0 adds no row here, while 34 adds a row showing 34; the
            // target version text row below is added either way.
            if (generalTab.targetSdk != 0) {
                AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_target_sdk, String.valueOf(generalTab.targetSdk), R.string.appi_target_sdk_description);
            }
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_target_version, generalTab.targetVersion, R.string.appi_target_version_description);
            if (generalTab.minSdk != 0) {
                AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_min_sdk, String.valueOf(generalTab.minSdk), R.string.appi_min_sdk_description);
            }
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_min_version, generalTab.minVersion, R.string.appi_min_version_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_native_lib, generalTab.nativeLibrary, R.string.appi_native_lib_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_process_name, generalTab.processName, R.string.appi_process_name_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_first_install, generalTab.firstInstall, R.string.appi_first_install_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_last_update, generalTab.lastUpdate, R.string.appi_last_update_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_app_source, generalTab.appSource, R.string.appi_app_source_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_app_installer, generalTab.installer, R.string.appi_app_installer_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_uid, generalTab.uid, R.string.appi_uid_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_apk_path, generalTab.apkPath, R.string.appi_apk_path_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_data_path, generalTab.dataPath, R.string.appi_data_path_description);
            AppInfoUtils.addNormalItem(inflater, layout, R.string.appi_install_loc, generalTab.installLocation, R.string.appi_install_loc_description);
            ((ImageView) rootView.findViewById(R.id.icon)).setImageDrawable(generalTab.icon);
        }

    }

}
