/*
 * Stores per-user boolean flags for the vote, the accepted policy and the shown dialogs in the
 * same private SharedPreferences file that AdPreferences uses. Each getter returns false until a
 * value has been saved.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Clase que permite guardar preferencias del usuario
 *
 */

public class UserPreferences {

    private static final String KEY_VOTE = "vote";
    private static final String KEY_SHOW_POLICY = "policy_accepted";
    private static final String KEY_DIALOG_GPS = "dialog_gps";
    private static final String KEY_PERMISSION_SHOW = "permission_show";

    private SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean isUserVote() {
        return preferences.getBoolean(KEY_VOTE, false);
    }

    public void saveVote(boolean vote) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_VOTE, vote);
        editor.apply();
    }

    public boolean isPolicyAccepted() {
        return preferences.getBoolean(KEY_SHOW_POLICY, false);
    }

    public void setPolicyAccepted(boolean bol) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_SHOW_POLICY, bol);
        editor.apply();
    }

    public boolean isGpsDialogShow() {
        return preferences.getBoolean(KEY_DIALOG_GPS, false);
    }

    public boolean isPermissionDialogShow() {
        return preferences.getBoolean(KEY_PERMISSION_SHOW, false);
    }

    /**
     * LocationPermissions.checkLocationPermission sets this to true just before it requests coarse
     * location.
     */
    public void setPermissionDialogShow(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_PERMISSION_SHOW, value);
        editor.apply();
    }
}
