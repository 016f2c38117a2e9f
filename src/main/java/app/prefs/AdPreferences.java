/*
 * Keeps ad state (the rotation position, ad type, list size, country code, data-collection flag, a
 * set of package names and icon bitmaps) in the app's private SharedPreferences file named after
 * the package. UserPreferences opens that same file, so keys from both classes must stay distinct.
 * Every write goes through an editor and apply(), which updates the in-memory values at once and
 * persists them in the background. Bitmaps are kept as Base64 strings produced by BitmapCodec.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.util.BitmapCodec;

import java.util.HashSet;
import java.util.Set;

/**
 * Preferencia o archivo de preferencia de cache generada con información 
 * globales de los anuncios
 *
 */
public class AdPreferences {

    private static final String KEY_POSITION_ADS = "gap_last_ad";
    public static final String KEY_COUNTRY_CODE = "gap_country";
    public static final String KEY_COLLECT_DATA = "gap_collect_data";
    public static final String KEY_SIZE_AD_LIST = "gap_ad_size";
    public static final String KEY_TYPE_AD_LIST = "gap_ad_type";

    private SharedPreferences preferences;

    public AdPreferences(Context context) {
        this.preferences = context
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Guarda una imagen en base 64
     */
    public void putBitmap(String key, Bitmap value) {
        // The caller's key is used as is, with no prefix; AdLoader passes the icon path, so these
        // entries share one key space with the gap_ keys.
        String base64 = BitmapCodec.encodeToBase64(value);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, base64);
        editor.apply();
    }

    /**
     * Obtiene una imagen en base 64
     */
    public Bitmap getBitmap(String key) {
        // An absent key reaches decodeBase64 as an empty string; AdLoader treats a null result as
        // an icon that is not yet cached.
        return BitmapCodec.decodeBase64(preferences.getString(key, ""));
    }

    /**
     * Obtiene la última posicion guardada para un anuncio de
     * lista
     */
    public int getLastAdPosition() {
        // Defaults to 0 when nothing is saved, so AdUtils.getAd starts rotating from the first
        // cached ad.
        return preferences.getInt(KEY_POSITION_ADS, 0);
    }

    public void saveAdPosition(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_POSITION_ADS, value);
        editor.apply();
    }

    public int getAdType() {
        return preferences.getInt(KEY_TYPE_AD_LIST, 0);
    }

    public void saveAdType(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_TYPE_AD_LIST, value);
        editor.apply();
    }

    /**
     * Stores the count of ads that AdLoader kept after skipping ones already installed, not the
     * count the server returned.
     */
    public void saveAdSize(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SIZE_AD_LIST, value);
        editor.apply();
    }

    public String getCountry() {
        return preferences.getString(KEY_COUNTRY_CODE, "");
    }

    public void setCountry(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_COUNTRY_CODE, value);
        editor.apply();
    }

    public boolean grantedCollectData() {
        // Defaults to true: collection counts as granted until setCollectData(false) has been
        // stored.
        return preferences.getBoolean(KEY_COLLECT_DATA, true);
    }

    public void setCollectData(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(KEY_COLLECT_DATA, value);
        editor.apply();
    }

    public boolean getPackageAlarmOn(String packageName) {
        // A null set means nothing was ever stored, which reads as false for every package.
        Set<String> stringSet = preferences.getStringSet("package_list", null);
        return stringSet != null && stringSet.contains(packageName);
    }

    public void setPackageAlarmOn(String packageName) {
        Set<String> stringSet = preferences.getStringSet("package_list", null);
        // A null set means this is the first package, so a new set is started.
        if (stringSet == null) {
            stringSet = new HashSet<>();
        } else {
            // El conjunto devuelto no debe modificarse; se trabaja sobre una copia
            stringSet = new HashSet<>(stringSet);
        }
        // Adding a package already present leaves the set unchanged, but the set is still written
        // back.
        stringSet.add(packageName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("package_list", stringSet);
        editor.apply();
    }

}
