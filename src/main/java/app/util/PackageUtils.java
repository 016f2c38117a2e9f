package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Reports whether a package is installed by scanning the whole installed-package list.
 */
public class PackageUtils {

    /**
     * Verifica si hay una aplicación instalada por su
     * packageName
     *
     * @return true si la aplicación esta instalada
     */
    public static boolean appIsInstalled(Context context, String packageName) {
        // Starts false, so a null context or package name, or any Throwable from the package
        // manager, reports not installed.
        boolean install = false;
        if (context != null && packageName != null) {
            try {
                // The whole list is fetched on each call, and AdLoader and AdUtils call this once
                // per ad.
                List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
                if (packageInfo != null && packageInfo.size() > 0) {
                    int i = 0;
                    // The install flag stops the scan at the first matching package name.
                    while (i < packageInfo.size() && !install) {
                        if (packageName.equals(packageInfo.get(i).packageName)) {
                            install = true;
                        } else {
                            i++;
                        }
                    }
                }
            } catch (Throwable ignored) {/* ignored */}
        }
        return install;
    }
}
