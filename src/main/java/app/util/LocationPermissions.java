package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import app.prefs.UserPreferences;

import dialogs.AlertDialogGpsEnable;

public class LocationPermissions {

    /**
     * Verifica los permisos de localización para dispositivos
     * 6.0+ y si estos no están concedidos solicita el permiso.
     *
     * @param activity instancia de la activity principal
     * @return true solo en 2 posibles casos
     * - Usuario esta en un dispositivo de versión menor a la 6.0.
     * - Usuario tiene los permisos de localización habilitados.
     * En caso de que el dispositivo posea una versión 6.0 o superior
     * y el usuario no tenga los permisos de localización, se
     * muestra el prompt de petición de permisos para dar acceso
     * a la localización del dipositivo.
     */
    public static boolean checkLocationPermission(Activity activity) {
        // Starts true, so a null activity or a device below API 23 counts as permitted without
        // asking.
        boolean success = true;
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") !=
                        PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
                    // The flag is recorded before the prompt so later code can tell the dialog was
                    // shown even if the user dismisses it.
                    new UserPreferences(activity).setPermissionDialogShow(true);
                    // The result arrives in onRequestPermissionsResult with request code 1001; the
                    // activity must match that value.
                    ActivityCompat.requestPermissions(activity, permissions, 1001);
                    // False means a request is pending, not that the user refused.
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Verifica que el usuario tenga el GPS activado y, si no lo está,
     * muestra un diálogo para que se habilite.
     *
     * @param activity instancia de la activity
     */
    public static boolean showGpsPermission(Activity activity) {
        boolean active = true;
        if (activity != null) {
            // Below API 23 the GPS check is skipped and true is returned even if GPS is off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Verificar si el GPS esta desactivado y si esta desactivado mostrar dialogo
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                if (( locationManager != null) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AlertDialogGpsEnable dialogGps = new AlertDialogGpsEnable();
                    // The dialog uses the framework FragmentManager, not the support one, so the
                    // activity type must provide it.
                    dialogGps.show(activity.getFragmentManager(), "");
                    active = false;
                }
            }
        }
        return active;
    }

    /**
     * Verificar si se encuentra habilitados los permisos
     * de localización
     *
     * @param activity instancia de la activity principal
     */
    public static boolean isLocationPermissionEnabled(Activity activity) {
        // Unlike the other checks this returns false below API 23, where runtime permissions do
        // not exist.
        return activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Verifica que esten activos los permisos de localización
     * y el gps.
     *
     * @param activity instancia de la activity principal
     * @return true si cumple con las condiciones de arriba.
     */
    public static boolean isEnabledAllLocationPermissions(Activity activity) {
        // The activity is not null-checked here; a null activity on API 23 or later throws a
        // NullPointerException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                if ((locationManager != null) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            // Below API 23 both permission and GPS count as enabled without checking the provider.
            return true;
        }
    }
}
