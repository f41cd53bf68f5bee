/*
 * Holds the details of one signing certificate and shows them as labelled rows in a fragment. The
 * page creates its fragment once and caches it. The fragment's certificate field must point back
 * at a page before anything can be shown. Rows are built in onCreateView when the certificate is
 * already set, or by a later call to showCertificateDetails once the view exists.
 */
package app.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;
import app.ui2.FileUriProvider;

import format.FlagUtils;
import app.recycler.RecyclerUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CertificateInfoPage implements AppInfoTab {

    /**
     * These values are shown as they are, except the two dates, which go through the shared date
     * format. Both dates must therefore be non-null before rows are built.
     */
    public String signAlgorithm;
    public Date startDate;
    public Date endDate;
    public String serialNumber;
    public String publicKeyMd5;
    public String certMd5;
    public String issuerName;
    public String issuerOrganization;
    public String issuerCountry;
    public String subjectName;
    public String subjectOrganization;
    public String subjectCountry;

    /**
     * Created on the first createFragment call and returned on every later call, so the tab always
     * hands out the same fragment instance.
     */
    public Fragment fragment;

    @NonNull
    @Override
    public Fragment createFragment() {
        if (fragment == null) {
            fragment = new CertificateFragment();
        }
        return fragment;
    }

    @NonNull
    @Override
    public String getName() {
        // Reads the label through the static AppInfoHolder.context, so that context must be set
        // before the tab name is requested.
        return AppInfoHolder.context.getString(R.string.appi_certificate);
    }

    public static class CertificateFragment extends Fragment {

        /**
         * Kept so showCertificateDetails can run after inflation; it stays null until
         * onCreateView.
         */
        public View view;
        public CertificateInfoPage certificate;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.appi_appinfo_certificate, container, false);
            // The inflated root must be a ScrollView and AppInfoHolder.host must be a
            // FileUriProvider, or these casts throw ClassCastException.
            RecyclerUtils.applyTheme((ScrollView) view, ((FileUriProvider) AppInfoHolder.host).helper);
            if (certificate != null) {
                showCertificateDetails();
            }
            return view;
        }

        /**
         * Appends twelve rows to the content layout, and each call appends another full set, so it
         * should run once per view. It does nothing before onCreateView, but once the view exists
         * certificate must be non-null, since its fields are read directly.
         */
        public final void showCertificateDetails() {
            if (view == null) {
                return;
            }
            CertificateInfoPage certInfo = certificate;
            LinearLayout parent = view.findViewById(R.id.content);
            SimpleDateFormat dateFormat = FlagUtils.getDateFormat();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_sign_algorithm, certInfo.signAlgorithm, R.string.appi_sign_algorithm_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_start_date, dateFormat.format(certInfo.startDate), R.string.appi_start_date_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_end_date, dateFormat.format(certInfo.endDate), R.string.appi_end_date_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_public_key_md5, certInfo.publicKeyMd5, R.string.appi_public_key_md5_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_cert_md5, certInfo.certMd5, R.string.appi_cert_md5_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_serial_number, certInfo.serialNumber, R.string.appi_serial_number_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_issuer_name, certInfo.issuerName, R.string.appi_issuer_name_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_issuer_organization, certInfo.issuerOrganization, R.string.appi_issuer_organization_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_issuer_country, certInfo.issuerCountry, R.string.appi_issuer_country_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_subject_name, certInfo.subjectName, R.string.appi_subject_name_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_subject_organization, certInfo.subjectOrganization, R.string.appi_subject_organization_description);
            AppInfoUtils.addNormalItem(inflater, parent, R.string.appi_subject_country, certInfo.subjectCountry, R.string.appi_subject_country_description);
        }
    }
}
