/*
 * Holds app-wide paths and policy addresses that are fixed once, when the class is initialized.
 * The policy addresses depend on whether RemoteConfig is enabled and on PermissionList's device
 * flags; the app directory is built from the external storage root.
 */
package app.util;

import android.os.Environment;

import app.fileutil.PermissionList;
import config.RemoteConfig;

import java.io.File;

public class AppPaths {

    /**
     * 隐私协议地址
     */
    public static final String PRIVACY_POLICY_URL;

    /**
     * 服务协议地址
     */
    public static final String SERVICE_URL;

    /**
     * 存储根目录
     */
    public static final String STORAGE_ROOT = getStorageRoot();

    /**
     * app 根目录
     */
    public static final String APP_DIR;

    static {
        // With remote config off, the generic address is used; with it on, the two device flags
        // pick one of three addresses, the first flag taking precedence.
        PRIVACY_POLICY_URL = RemoteConfig.isRemoteEnabled() ?
                (PermissionList.isHuawei ? "https://developer.example/apps/eas-file/privacy-hw.html"
                        : PermissionList.isChinese
                        ? "https://developer.example/apps/eas-file/privacy-cn.html"
                        : "https://publisher.example/privacy")
                : "https://publisher.example/privacy";

        SERVICE_URL = RemoteConfig.isRemoteEnabled() ?
                (PermissionList.isHuawei ? "https://developer.example/apps/eas-file/service-hw.html"
                        : PermissionList.isChinese
                        ? "https://developer.example/apps/eas-file/service-cn.html"
                        : "https://publisher.example/service")
                : "https://publisher.example/service";

        // For example, a root of /storage/emulated/0 gives /storage/emulated/0/BD File Manager.
        APP_DIR = new File(STORAGE_ROOT, "BD File Manager").getAbsolutePath();

        if (RemoteConfig.isRemoteEnabled()) {

        }
    }

    /**
     * get file manager normal storage root
     */
    private static String getStorageRoot() {
        // Only one trailing slash is stripped, so "/sdcard/" becomes "/sdcard".
        String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
        if (externalStoragePath.endsWith("/")) {
            externalStoragePath = externalStoragePath.substring(0, externalStoragePath.length() - 1);
        }
        return externalStoragePath;
    }
}
