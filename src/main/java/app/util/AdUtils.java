package app.util;

import android.content.Context;

import app.prefs.AdPreferences;

import cache.AdCache;

import java.util.ArrayList;

import objects.AdObject;

/**
 * Clase con funciones de método utilitarios
 */

public class AdUtils {

    /**
     * Devuelve el siguiente anuncio de la lista cuya aplicación no esté
     * instalada, partiendo de la última posición guardada. Al llegar al
     * final de la lista, la posición se reinicia.
     *
     * @return AdObject
     */
    public static AdObject getAd(Context context) {
        // Returns null when ads were never loaded or the list is empty.
        if (AdCache.ads != null && AdCache.ads.size() > 0) {

            final AdPreferences preferences = new AdPreferences(context);
            int lastPosition = preferences.getLastAdPosition();
            boolean found = false;

            // Posición fuera de rango
            if (lastPosition >= AdCache.ads.size()) {
                lastPosition = 0;
            }

            // Buscar el siguiente anuncio no instalado
            while (lastPosition < AdCache.ads.size() && !found) {
                if (!PackageUtils.appIsInstalled(context, AdCache.ads.get(lastPosition).getPackageName())) {
                    found = true;
                } else {
                    lastPosition++;
                }
            }

            if (found) {
                AdObject adObject = AdCache.ads.get(lastPosition);
                lastPosition++;
                // The position after the chosen ad is saved, so the next call continues from
                // there; example: ad 2 chosen saves 3.
                preferences.saveAdPosition(lastPosition);
                return adObject;
            } else {
                // Resetear posición
                boolean foundFromStart = false;
                // Reached when no uninstalled app lies between the saved position and the end;
                // rotation wraps to the start.
                preferences.saveAdPosition(0);

                int index = 0;
                while (index < AdCache.ads.size() && !foundFromStart) {
                    if (!PackageUtils.appIsInstalled(context, AdCache.ads.get(index).getPackageName())) {
                        foundFromStart = true;
                    } else {
                        index++;
                    }
                }
                if (foundFromStart) {
                    // The recursive call starts at 0 and is known to find the ad seen in this
                    // scan, so it recurses at most once; with every app installed it returns null
                    // instead.
                    return getAd(context);
                }
            }
        }
        return null;
    }

    /**
     * Obtiene la lista de anuncios cuyas aplicaciones no están instaladas
     */
    public static ArrayList<AdObject> getAdList(Context context) {
        // Null only when ads were never loaded; an empty list means every advertised app is
        // installed.
        ArrayList<AdObject> adObjects = null;
        if (AdCache.ads != null) {
            adObjects = new ArrayList<>();
            for (int i = 0; i < AdCache.ads.size(); i++) {
                if (!PackageUtils.appIsInstalled(context, AdCache.ads.get(i).getPackageName())) {
                    adObjects.add(AdCache.ads.get(i));
                }
            }
        }
        return adObjects;
    }

    /**
     * Obtiene la url de iconos de aplicación con calidad normal
     * o calidad baja según el estado de la conexión actual del
     * dispositivo
     */
    public static String getUrlAdQuality(Context context) {
        if (ConnectionUtils.isConnectionFast(context)) {
            return "https://www.adnetwork.example/assets/images/apps/icon/";
        } else {
            return "https://www.adnetwork.example/assets/images/apps/icon-low/";
        }
    }


}
