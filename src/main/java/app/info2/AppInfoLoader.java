/*
 * Gathers what is shown about one installed package into an EventWrapper, with each page object in
 * a numbered slot. loadAppInfo queries PackageManager once with packageFlags and then fills the
 * slots in order: 0 general summary, 1 first signer's certificate, 2–5 activities, services,
 * providers and receivers, 6 native libraries, 7 features, 8 declared permissions and 9 requested
 * permissions. A slot is set only when its data exists, so readers must expect gaps. Native
 * library labels and permission texts come from JSON assets read through NativeLibCache and
 * PermissionDescCache on every call, and certificate name fields are pulled out with RegexUtils.
 */
package app.info2;

import app.files.FeatureFlags;
import app.files.FileUtils;
import app.info.ActivitiesTab;
import app.info.AppInfoUtils;
import app.info.CertificateInfoPage;
import app.info.FeaturesTab;
import app.info.GeneralTab;
import app.info.NativeLibSection;
import app.info.PermissionSection;
import app.info.PermissionsTab;
import app.info.ProviderInfoPage;
import app.info.ReceiverInfoPage;
import app.info.ServiceSection;
import app.util3.ViewUtils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;

import com.velvonor.file.explorer.R;
import com.velvonor.lib.appinfo.AppInfoHolder;

import styles.DimenUtils;
import format.FlagUtils;
import app.data.EventWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds no state: each call queries the package manager again and rebuilds every page from
 * scratch.
 */
public class AppInfoLoader {

    /**
     * Asks for the component, permission and configuration arrays that loadAppInfo reads; without
     * the matching GET_ bit a PackageInfo array stays null and its page is skipped. When
     * FeatureFlags.useExtendedFlags is set, signing certificates are requested so signingInfo can
     * be filled on API 28 and later; otherwise only the older signatures array is filled.
     */
    public static final int packageFlags = (FeatureFlags.useExtendedFlags ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES)
            | PackageManager.GET_ACTIVITIES
            | PackageManager.GET_SERVICES
            | PackageManager.GET_PROVIDERS
            | PackageManager.GET_RECEIVERS
            | PackageManager.GET_PERMISSIONS
            | PackageManager.GET_CONFIGURATIONS;

    public static EventWrapper loadAppInfo(Context context, String pkgName) {
        EventWrapper tabs = new EventWrapper(18);
        final PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Any failure here, such as a package name that is not installed, returns the wrapper
            // without any setItem call.
            packageInfo = pm.getPackageInfo(pkgName, packageFlags);
        } catch (Exception e) {
            return tabs;
        }

        ApplicationInfo appInfo = packageInfo.applicationInfo;

        GeneralTab summary = new GeneralTab();
        summary.packageName = packageInfo.packageName;
        summary.appName = appInfo.loadLabel(pm).toString();
        summary.processName = appInfo.processName;
        summary.versionName = packageInfo.versionName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getLongVersionCode exists from API 28 and carries the major version code in the
            // upper 32 bits; older releases only have the int field.
            summary.versionCode = packageInfo.getLongVersionCode();
        } else {
            //noinspection deprecation
            summary.versionCode = packageInfo.versionCode;
        }
        summary.systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        summary.apkPath = appInfo.sourceDir;
        // sourceDir can name a directory as well as an APK file; a path that does not exist leaves
        // apkBytes at 0.
        File sourceFile = new File(appInfo.sourceDir);
        long apkBytes = 0L;
        if (sourceFile.exists()) {
            if (sourceFile.isDirectory()) {
                String[] children = sourceFile.list();
                // an empty directory is skipped
                if (children == null || children.length != 0) {
                    apkBytes = FileUtils.computeFileSize(sourceFile);
                }
            } else {
                apkBytes = FileUtils.computeFileSize(sourceFile);
            }
        }
        summary.apkSize = FileUtils.formatSize(apkBytes);
        summary.dataPath = appInfo.dataDir;
        // Null or empty when the platform records no installer, which leaves installer as an empty
        // string.
        summary.appSource = pm.getInstallerPackageName(packageInfo.packageName);
        String installer = "";
        if (!TextUtils.isEmpty(summary.appSource)) {
            try {
                // Shows the installer's label; if that package can't be looked up, only a source
                // named system (any case) or a system app gets the preinstalled text, otherwise
                // installer stays empty.
                ApplicationInfo installerApp = pm.getApplicationInfo(summary.appSource, 0);
                installer = installerApp.loadLabel(pm).toString();
            } catch (Exception e) {
                if ("system".equalsIgnoreCase(summary.appSource) || summary.systemApp) {
                    installer = AppInfoHolder.context.getString(R.string.appi_system_pre_installed);
                }
            }
        }
        summary.installer = installer;

        String installLocValue;
        // INSTALL_LOCATION_INTERNAL_ONLY and any value not listed, such as the unspecified
        // default, all map to the internal-only text.
        switch (packageInfo.installLocation) {
            case PackageInfo.INSTALL_LOCATION_AUTO:
                installLocValue = AppInfoHolder.context.getString(R.string.appi_install_loc_auto);
                break;
            case PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL:
                installLocValue = AppInfoHolder.context.getString(R.string.appi_install_loc_prefer_external);
                break;
            case PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY:
            default:
                installLocValue = AppInfoHolder.context.getString(R.string.appi_install_loc_internal_only);
        }
        summary.installLocation = installLocValue;

        // Both timestamps are milliseconds since the epoch, rendered with the shared format from
        // FlagUtils.
        SimpleDateFormat dfm = FlagUtils.getDateFormat();
        summary.firstInstall = dfm.format(packageInfo.firstInstallTime);
        summary.lastUpdate = dfm.format(packageInfo.lastUpdateTime);

        // ApplicationInfo.minSdkVersion exists only from API 24; before that the value is read
        // from the compiled manifest, and 0 remains when there is no uses-sdk tag, no attribute,
        // or parsing fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            summary.minSdk = appInfo.minSdkVersion;
        } else {
            summary.minSdk = 0;
            AssetManager as;
            XmlResourceParser parser = null;
            try {
                as = pm.getResourcesForApplication(appInfo).getAssets();
                parser = as.openXmlResourceParser("AndroidManifest.xml");
                // Starting at -1, which is not an event type, skips the body on the first pass so
                // parser.next() fetches the first real event; the loop ends at END_DOCUMENT or at
                // the first uses-sdk tag.
                for (int eventType = -1;
                     eventType != XmlResourceParser.END_DOCUMENT;
                     eventType = parser.next()) {
                    if (eventType != XmlResourceParser.START_TAG) {
                        continue;
                    }
                    final String tagName = parser.getName();
                    if ("uses-sdk".equals(tagName)) {
                        final String namespace = "http://schemas.android.com/apk/res/android";
                        final String attrMinSdk = "minSdkVersion";
                        // Reads the attribute from the android namespace, with 0 when it is
                        // absent.
                        summary.minSdk = parser.getAttributeIntValue(namespace, attrMinSdk, 0);
                        break;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // The finally block closes the parser on every path, including when next() throws
                // partway through the manifest.
                if (parser != null) {
                    parser.close();
                }
            }
        }
        // getAndroidVersionName receives 0 here when minSdk could not be determined.
        summary.minVersion = DimenUtils.getAndroidVersionName(AppInfoHolder.context, summary.minSdk).toString();

        summary.targetSdk = appInfo.targetSdkVersion;
        summary.targetVersion = DimenUtils.getAndroidVersionName(AppInfoHolder.context, summary.targetSdk).toString();

        summary.uid = String.valueOf(appInfo.uid);

        summary.icon = appInfo.loadIcon(pm);

        String apkPath = appInfo.sourceDir;
        String libPath = appInfo.nativeLibraryDir;
        // The scanners set res.arch from the APK's entries; below, 1 is shown as 64 bit, 2 or 3 as
        // 32 bit, and any other value as no native library.
        FlagUtils.NativeLibScan res = new FlagUtils.NativeLibScan();

        if (!TextUtils.isEmpty(apkPath)) {
            File apkFile = new File(apkPath);
            // A ZipFile that can't be opened or a scanner that throws is ignored, leaving whatever
            // res held at that point.
            try (ZipFile zipFile = new ZipFile(apkFile)) {
                for (FlagUtils.EntryScanner scanner : FlagUtils.SCANNERS) {
                    scanner.scan(res, zipFile);
                }
            } catch (Exception e) {
            }

            // 0 or -1 means the APK scan found nothing, so the parent of the installed lib folder
            // is listed instead: an arm64 subfolder sets 1 and stops, while arm sets 2 and keeps
            // looking, so a listing of [arm, arm64] ends at 1.
            if ((res.arch == 0 || res.arch == -1) && !TextUtils.isEmpty(libPath)) {
                File libDir = new File(libPath);
                File rootlibDir = libDir.getParentFile();
                if (rootlibDir != null) {
                    String[] subDirName = rootlibDir.list();
                    if (subDirName != null) {
                        for (String s : subDirName) {
                            if (s.equals("arm64")) {
                                res.arch = 1;
                                break;
                            } else if (s.equals("arm")) {
                                res.arch = 2;
                            }
                        }
                    }
                }
            }
        }

        int nativeLibFlag = res.arch;
        if (nativeLibFlag == 1) {
            summary.nativeLibrary = "64 bit";
        } else if (nativeLibFlag == 2 || nativeLibFlag == 3) {
            summary.nativeLibrary = "32 bit";
        } else {
            summary.nativeLibrary = AppInfoHolder.context.getString(R.string.appi_no_native_lib);
        }

        tabs.setItem(0, summary);

        Signature[] sigs;
        SigningInfo signingInfo;
        // On API 28 and later the current signers come from signingInfo; it is null unless signing
        // certificates were requested, and then the older signatures array is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (signingInfo = packageInfo.signingInfo) != null) {
            sigs = signingInfo.getApkContentsSigners();
        } else {
            sigs = packageInfo.signatures;
        }
        CertificateInfoPage certificate = null;
        if (sigs != null && sigs.length != 0) {
            // Only the first signer is shown; any further signers are ignored.
            Signature sig = sigs[0];
            try {
                // A CertificateException drops the whole page: certificate is reset to null so
                // slot 1 stays empty even if some fields were already set.
                X509Certificate x509cert = (X509Certificate) CertificateFactory.getInstance("X509").
                        generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
                certificate = new CertificateInfoPage();
                certificate.signAlgorithm = x509cert.getSigAlgName();
                try {
                    // This MD5 is over the full DER-encoded certificate; an encoding failure only
                    // leaves certMd5 unset and the other fields are still filled.
                    byte[] encoded = x509cert.getEncoded();
                    String md5Hex = ViewUtils.md5Hex(encoded);
                    certificate.certMd5 = md5Hex;
                } catch (CertificateEncodingException e) {
                }
                // The public-key digest is an MD5 of the key's encoded bytes written out as
                // uppercase two-digit hex text, not of the raw bytes.
                byte[] encoded = x509cert.getPublicKey().getEncoded();
                StringBuilder sb = new StringBuilder(encoded.length);
                // Iterating as int sign-extends each byte and & 255 restores 0 to 255: byte -1
                // becomes 255, hex ff, appended as FF; byte 5 gives 5, padded to 05.
                for (int i : encoded) {
                    String hexString = Integer.toHexString(i & 255);
                    if (hexString.length() < 2) {
                        sb.append(0);
                    }
                    sb.append(hexString.toUpperCase());
                }
                // The text holds only 0-9 and A-F, so its bytes are the plain ASCII codes of those
                // characters.
                byte[] bytes = sb.toString().getBytes();
                String md5Hex = ViewUtils.md5Hex(bytes);
                certificate.publicKeyMd5 = md5Hex;
                // The validity dates are stored as Date objects and formatted elsewhere.
                certificate.startDate = x509cert.getNotBefore();
                certificate.endDate = x509cert.getNotAfter();
                certificate.serialNumber = x509cert.getSerialNumber().toString();

                javax.security.auth.x500.X500Principal issuer = x509cert.getIssuerX500Principal();
                if (issuer != null) {
                    String issuerName = issuer.getName("RFC1779");
                    if (!TextUtils.isEmpty(issuerName)) {
                        // RFC 1779 form lists attributes separated by commas and each pattern
                        // captures up to the next comma, so CN=Demo, O=Team, C=US gives Demo, Team
                        // and US; an attribute that is absent gives null.
                        certificate.issuerName = RegexUtils.extractGroup(issuerName, "CN=([^,]*)");
                        certificate.issuerOrganization = RegexUtils.extractGroup(issuerName, "O=([^,]*)");
                        certificate.issuerCountry = RegexUtils.extractGroup(issuerName, "C=([^,]*)");
                    }
                }

                javax.security.auth.x500.X500Principal subject = x509cert.getSubjectX500Principal();
                if (subject != null) {
                    String subjectName = subject.getName("RFC1779");
                    if (!TextUtils.isEmpty(subjectName)) {
                        // Same extraction as for the issuer, applied to the subject name.
                        certificate.subjectName = RegexUtils.extractGroup(subjectName, "CN=([^,]*)");
                        certificate.subjectOrganization = RegexUtils.extractGroup(subjectName, "O=([^,]*)");
                        certificate.subjectCountry = RegexUtils.extractGroup(subjectName, "C=([^,]*)");
                    }
                }
            } catch (CertificateException e) {
                certificate = null;
            }
        }
        if (certificate != null) {
            tabs.setItem(1, certificate);
        }

        // Slots 2 to 5 follow one pattern: a page is set only when its array is non-null and
        // non-empty, and every entry is wrapped in array order.
        ActivityInfo[] activities = packageInfo.activities;
        if (activities != null && activities.length > 0) {
            ActivitiesTab activitiesPage = new ActivitiesTab();
            List<ActivitiesTab.ActivityEntry> itemList = new ArrayList<>();
            for (ActivityInfo activity : packageInfo.activities) {
                itemList.add(new ActivitiesTab.ActivityEntry(activity));
            }
            activitiesPage.activities = itemList;

            tabs.setItem(2, activitiesPage);
        }

        ServiceInfo[] services = packageInfo.services;
        if (services != null && services.length > 0) {
            ServiceSection servicePage = new ServiceSection();
            List<ServiceSection.ServiceItem> itemList = new ArrayList<>();
            for (ServiceInfo service : packageInfo.services) {
                itemList.add(new ServiceSection.ServiceItem(service));
            }
            servicePage.services = itemList;

            tabs.setItem(3, servicePage);
        }

        ProviderInfo[] providers = packageInfo.providers;
        if (providers != null && providers.length > 0) {
            ProviderInfoPage providerPage = new ProviderInfoPage();
            List<ProviderInfoPage.ProviderItem> itemList = new ArrayList<>();
            for (ProviderInfo provider : packageInfo.providers) {
                itemList.add(new ProviderInfoPage.ProviderItem(provider));
            }
            providerPage.items = itemList;

            tabs.setItem(4, providerPage);
        }

        ActivityInfo[] receivers = packageInfo.receivers;
        if (receivers != null && receivers.length > 0) {
            ReceiverInfoPage receiverPage = new ReceiverInfoPage();
            List<ReceiverInfoPage.ReceiverItem> itemList = new ArrayList<>();
            for (ActivityInfo receiver : packageInfo.receivers) {
                itemList.add(new ReceiverInfoPage.ReceiverItem(receiver));
            }
            receiverPage.items = itemList;

            tabs.setItem(5, receiverPage);
        }

        // Reads and indexes the library asset on this call; if it fails to load, the maps stay
        // empty and items simply get no label, website or icon.
        NativeLibCache dbCache = new NativeLibCache(context);

        // Names are gathered from the installed lib folder first and then from the APK; addedNames
        // keeps one item per file name, so the first source seen sets the size.
        List<NativeLibSection.NativeLibItem> nativeLibItems = new ArrayList<>();
        Set<String> addedNames = new HashSet<>();

        if (packageInfo.applicationInfo != null
                && !TextUtils.isEmpty(packageInfo.applicationInfo.nativeLibraryDir)) {
            String libPathInner = packageInfo.applicationInfo.nativeLibraryDir;
            File libDir = new File(libPathInner);
            File[] files = libDir.listFiles();
            if (files != null) {
                // Every file in the folder is taken, not only .so files, with its on-disk length
                // as size.
                for (File file : files) {
                    String fileName = file.getName();
                    if (addedNames.contains(fileName)) {
                        continue;
                    }
                    addedNames.add(fileName);
                    NativeLibSection.NativeLibItem item = new NativeLibSection.NativeLibItem(fileName, file.length());
                    nativeLibItems.add(item);
                }
            }
        }

        if (packageInfo.applicationInfo != null
                && !TextUtils.isEmpty(packageInfo.applicationInfo.sourceDir)) {
            String sourceDir = packageInfo.applicationInfo.sourceDir;
            try (ZipFile apkZip = new ZipFile(new File(sourceDir))) {
                Enumeration<? extends ZipEntry> entries = apkZip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    // Only the last path segment is kept, so lib/arm64-v8a/libfoo.so and
                    // lib/armeabi-v7a/libfoo.so both become libfoo.so and only the first in entry
                    // order is added.
                    String[] parts = entryName.split("/");
                    String fileName = parts[parts.length - 1];

                    if (!fileName.endsWith(".so")) {
                        continue;
                    }
                    if (addedNames.contains(fileName)) {
                        continue;
                    }
                    addedNames.add(fileName);
                    // getSize gives the uncompressed size, or -1 when the archive does not record
                    // it.
                    long rawSize = entry.getSize();
                    NativeLibSection.NativeLibItem item = new NativeLibSection.NativeLibItem(fileName, rawSize);
                    nativeLibItems.add(item);
                }
            } catch (Exception e) {
                // An unreadable APK is printed and leaves the items already taken from the folder
                // in place.
                e.printStackTrace();
            }
        }

        for (NativeLibSection.NativeLibItem libItem : nativeLibItems) {
            String cleanName = libItem.name;

            // A direct name lookup comes first; on a miss each pattern is applied with
            // String.matches, which must match the whole file name, and the first pattern that
            // matches is used.
            NativeLibCache.NativeLibEntry entry = dbCache.libEntries.get(cleanName);
            if (entry == null) {
                for (NativeLibCache.NativeLibEntry e : dbCache.allEntries) {
                    Objects.requireNonNull(e);
                    if (cleanName.matches(e.name)) {
                        entry = e;
                        break;
                    }
                }
            }

            if (entry != null) {
                libItem.label = entry.label;
                // Null when no entry with this label supplied a website.
                libItem.website = dbCache.labels.get(entry.label);
                
                // Drawable ids are cached by label in dbCache.iconIds for the rest of this call; a
                // name that resolves to no drawable, where getIdentifier returns 0, is not cached
                // and is looked up again for the next item with that label.
                Integer cachedIcon = dbCache.iconIds.get(libItem.label);
                if (cachedIcon == null) {
                    String iconName = dbCache.iconNames.get(libItem.label);
                    if (!TextUtils.isEmpty(iconName)) {
                        // For icon name x the drawable looked up is appi_native_lib_icon_x in this
                        // app's own package.
                        String resName = AppInfoUtils.concatTwo("appi_native_lib_icon_", iconName);
                        int resId = dbCache.context.getResources().getIdentifier(resName, "drawable", dbCache.context.getPackageName());
                        if (resId != 0) {
                            cachedIcon = resId;
                            dbCache.iconIds.put(libItem.label, cachedIcon);
                        }
                    }
                }
                
                // When no icon resolves, iconRes keeps the value it had when the item was built.
                if (cachedIcon != null) {
                    libItem.iconRes = cachedIcon;
                }
            }
        }

        // Sort native library items
        Collections.sort(nativeLibItems, (a, b) -> a.name.compareToIgnoreCase(b.name));

        // Slot 6 is set only when the folder or the APK gave at least one library.
        if (!nativeLibItems.isEmpty()) {
            NativeLibSection nativeLibPage = new NativeLibSection();
            nativeLibPage.nativeLibs = nativeLibItems;

            tabs.setItem(6, nativeLibPage);
        }

        FeatureInfo[] features = packageInfo.reqFeatures;
        if (features != null && features.length > 0) {
            FeaturesTab featuresPage = new FeaturesTab();
            List<FeaturesTab.FeatureInfo2> itemList = new ArrayList<>();
            for (FeatureInfo feature : packageInfo.reqFeatures) {
                FeaturesTab.FeatureInfo2 item = new FeaturesTab.FeatureInfo2();
                // A feature without a name stands for an OpenGL ES version requirement, and
                // getGlEsVersion renders that version as major.minor text.
                if (TextUtils.isEmpty(feature.name)) {
                    item.name = AppInfoUtils.newBuilderWith("OpenGL ES ")
                            .append(feature.getGlEsVersion())
                            .toString();
                } else {
                    item.name = feature.name;
                }
                // required is true only when FLAG_REQUIRED is set on the feature.
                item.required = FlagUtils.hasFlag(feature.flags, FeatureInfo.FLAG_REQUIRED);
                itemList.add(item);
            }
            featuresPage.features = itemList;

            tabs.setItem(7, featuresPage);
        }

        // These are permissions the package itself defines, as opposed to the requestedPermissions
        // used for slot 9.
        PermissionInfo[] permissionInfos = packageInfo.permissions;
        if (permissionInfos != null && permissionInfos.length > 0) {
            PermissionsTab permsPage = new PermissionsTab();
            List<PermissionsTab.PermissionInfo2> itemList = new ArrayList<>();
            for (PermissionInfo permissionInfo : packageInfo.permissions) {
                PermissionsTab.PermissionInfo2 item = new PermissionsTab.PermissionInfo2(permissionInfo);
                // loadDescription can return null, which leaves description unset; loadLabel falls
                // back to the permission name when there is no label.
                CharSequence desc = permissionInfo.loadDescription(pm);
                if (desc != null) {
                    item.description = desc.toString();
                }
                item.label = permissionInfo.loadLabel(pm).toString();
                itemList.add(item);
            }
            permsPage.permissions = itemList;

            tabs.setItem(8, permsPage);
        }

        String[] requestedPerms = packageInfo.requestedPermissions;
        if (requestedPerms != null && requestedPerms.length > 0) {
            PermissionSection requestPage = new PermissionSection();
            requestPage.label = packageInfo.packageName;
            List<PermissionSection.PermissionItem> itemList = new ArrayList<>();

            // Reads the permission asset on this call; descriptions is null when that fails, which
            // the check below allows for.
            PermissionDescCache instance = new PermissionDescCache(context);

            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                String pkgPerm = packageInfo.requestedPermissions[i];
                PermissionSection.PermissionItem item = new PermissionSection.PermissionItem();
                item.permission = pkgPerm;

                if (instance.descriptions != null) {
                    if (instance.descriptions.containsKey(pkgPerm)) {
                        List<String> descList = instance.descriptions.get(pkgPerm);
                        // Joins the asset's strings for this permission into protectionLevel, so
                        // [a, b, c] becomes a | b | c; an empty list leaves it unset.
                        if (descList != null && !descList.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(descList.get(0));
                            for (int j = 1; j < descList.size(); j++) {
                                sb.append(" | ").append(descList.get(j));
                            }
                            item.protectionLevel = sb.toString();
                        }
                    }
                }

                if (instance.context != null) {
                    // The text after the last dot, lowercased, names a string resource:
                    // android.permission.CAMERA gives appi_permission_desc_camera, and without
                    // such a resource description stays unset. The length check covers a name made
                    // only of dots, which splits to an empty array.
                    String[] parts = pkgPerm.split("\\.");
                    if (parts.length > 0) {
                        String perm = parts[parts.length - 1];
                        String resName = AppInfoUtils.newBuilderWith("appi_permission_desc_")
                                .append(perm.toLowerCase())
                                .toString();
                        int resId = instance.context.getResources().getIdentifier(resName, "string", instance.context.getPackageName());
                        if (resId != 0) {
                            item.description = instance.context.getString(resId);
                        }
                    }
                }

                // requestedPermissionsFlags runs parallel to requestedPermissions by index; when
                // it is null or shorter, the status is unknown rather than read past its end.
                if (packageInfo.requestedPermissionsFlags != null
                        && i < packageInfo.requestedPermissionsFlags.length) {
                    if (FlagUtils.hasFlag(packageInfo.requestedPermissionsFlags[i], PackageInfo.REQUESTED_PERMISSION_GRANTED)) {
                        item.status = AppInfoHolder.context.getString(R.string.appi_granted_permission);
                    } else {
                        item.status = AppInfoHolder.context.getString(R.string.appi_not_granted_permission);
                    }
                } else {
                    item.status = AppInfoHolder.context.getString(R.string.appi_unknown);
                }
                itemList.add(item);
            }
            requestPage.permissions = itemList;

            // rank gives 1 to an empty or null protection level, 3 when FlagUtils treats it as
            // dangerous and 2 otherwise, and the negated compare puts higher ranks first.
            // Collections.sort is stable, so equal ranks keep manifest order, and items ranked 1,
            // 2, 3 come out as 3, 2, 1.
            Collections.sort(requestPage.permissions, new Comparator<Object>() {
                private int rank(String pl) {
                    if (TextUtils.isEmpty(pl)) return 1;
                    if (FlagUtils.isDangerousPermission(pl)) return 3;
                    
                    return 2;
                }
                @Override
                public int compare(Object l, Object r) {
                    PermissionSection.PermissionItem a = (PermissionSection.PermissionItem) l;
                    PermissionSection.PermissionItem b = (PermissionSection.PermissionItem) r;
                    return -Integer.compare(rank(a.protectionLevel), rank(b.protectionLevel));
                }
            });

            // The page also carries the package name as its label.
            tabs.setItem(9, requestPage);
        }
        return tabs;
    }
}
