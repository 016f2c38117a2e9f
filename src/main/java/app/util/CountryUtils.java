package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryUtils {

    /**
     * Obtiene el código del país según el sim.
     * En caso de no encontrar el sim, obtiene el código del país según la configuración regional del sistema
     *
     * @param context Contexto de la aplicación
     * @return Country code
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = "";
        // Without a telephony service the code goes straight to the locale country.
        if (telephonyManager != null) {
            country = normalizeCountry(telephonyManager.getSimCountryIso());
        }

        if (country.isEmpty()) {
            // The locale country may be empty, in which case the method returns "".
            country = Locale.getDefault().getCountry();
            country = normalizeCountry(country.toUpperCase());
        }
        // Upper-cased at the end because the SIM value is usually lower-case, so callers always
        // see one case.
        return country.toUpperCase();
    }

    private static String normalizeCountry(String country) {
        if (country != null && !country.isEmpty()) {
            // Some SIM values hold several comma-separated codes; the first part with at least two
            // characters is taken. Example: "x,us" gives "us".
            if (country.contains(",")) {
                String[] services = country.split(",");
                boolean find = false;
                int i = 0;
                while (i < services.length && !find) {
                    if (services[i].length() >= 2) {
                        find = true;
                    } else {
                        i++;
                    }
                }
                // If no part qualifies, the whole comma string is returned unchanged.
                if (find) {
                    country = services[i];
                }
            }
        } else {
            country = "";
        }
        return country;
    }
}
