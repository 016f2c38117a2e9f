package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.prefs.AdPreferences;
import app.util.AdUtils;
import app.util.PackageUtils;

import cache.AdCache;

import network.AdsRequest;
import network.IconRequest;
import network.SslHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import objects.AdObject;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Clase que obtiene los anuncios y los carga
 */

public class AdLoader {

    /**
     * Solicita los anuncios al servidor y los procesa en segundo plano.
     *
     * @param context           contexto de la aplicación
     * @param country           código del país que se guarda en cada anuncio
     * @param idDeveloper       id del desarrollador del anuncio
     * @param categoryApp       categoria de la aplicación a la cual se le
     *                          mostraran los anuncios
     * @param maturityApp       maturity o público al cual esta dirigido la
     *                          aplicación
     */

    public static void get(final Context context, final String country,
                           String idDeveloper, String categoryApp, String maturityApp) {

        Map<String, String> params = new HashMap<>();
        params.put("key_code", "get_advertising_ads");
        params.put("id_developer", idDeveloper);
        params.put("app_category", categoryApp);
        params.put("app_maturity", maturityApp);

        // Runs before the request is built so the HTTPS call is made with the connection settings
        // SslHelper configures.
        SslHelper.sslConnection();
        new AdsRequest(context,
                Request.Method.POST,
                "https://www.adnetwork.example/GetAds/android",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The serial executor runs parses one after another, so two responses
                        // never rebuild AdCache.ads at the same time.
                        new AdParseTask(context, country, response)
                                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                },
                new Response.ErrorListener() {
                    // Failures are dropped, leaving AdCache.ads as the last successful parse or
                    // null if none succeeded.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error
                    }
                });
    }


    /**
     * Clase que se encarga de parsear los anuncios desde el servidor, carga los íconos
     * de las aplicaciones, crea y llena lista de objetos
     * con la información de los anuncios.
     */
    private static class AdParseTask extends AsyncTask<Void, Void, Void> {

        /**
         * The task keeps the Context passed to get() until parsing finishes; passing an
         * application context avoids holding an Activity.
         */
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String country;
        private String json;

        AdParseTask(Context context, String country, String jsonArray) {
            this.context = context;
            this.country = country;
            this.json = jsonArray;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            parseAds(json);
            return null;
        }

        /**
         * Método que recibe la respuesta en formato json del servidor, parsea dicha respuesta
         * y la almacena en la lista.
         */
        private void parseAds(String jsonArray) {
            // The list is replaced before parsing, so a malformed response leaves it empty or
            // partly filled rather than holding old ads.
            AdCache.ads = new ArrayList<>();
            final AdPreferences preferences = new AdPreferences(context);

            try {
                JSONArray ads = new JSONArray(jsonArray);
                for (int i = 0; i < ads.length(); i++) {
                    // Verificar aplicación instalada
                    String packageName = ads.getJSONObject(i).getString("app_package");
                    // Apps already on the device are skipped here, so the stored list and its
                    // saved size only count ads that can still be offered.
                    if (!PackageUtils.appIsInstalled(context, packageName)) {

                        // Datos bases
                        String userHash = ads.getJSONObject(i).getString("user_hash");
                        String appName = ads.getJSONObject(i).getString("app_name");
                        String appIcon = ads.getJSONObject(i).getString("app_icon");
                        String appDescription = ads.getJSONObject(i).getString("app_description");
                        String appPlatform = ads.getJSONObject(i).getString("app_platform");

                        // Crear nueva instancia de anuncio
                        AdCache.ads.add(new AdObject(userHash, appPlatform, country,
                                appName, packageName, appIcon, appDescription));

                        // Cargar imagen
                        cacheIcon(context, appIcon);
                    }
                }
                // Reached only when the whole array parsed; a JSONException on any field skips
                // saving the size, and ads added before it stay in the list.
                preferences.saveAdSize(AdCache.ads.size());
            } catch (JSONException err) { /* ignore */}
        }

        private void cacheIcon(Context context, String appIcon) {
            final AdPreferences prefs = new AdPreferences(context);
            // The icon name is the preference key, so an icon fetched once is reused from storage
            // across launches without a network call.
            Bitmap bitmap = prefs.getBitmap(appIcon);

            if (bitmap == null) {
                // The quality folder depends on connection speed at fetch time, and the result is
                // cached under the same key either way.
                String url = AdUtils.getUrlAdQuality(context) + appIcon;
                // Width and height 0 with RGB_565 ask for the original size at 2 bytes per pixel
                // instead of 4.
                new IconRequest(this.context,
                        url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Stored both on disk and in memory so later reads in this process skip
                        // decoding Base64.
                        prefs.putBitmap(appIcon, response);
                        AdCache.getBitmapHashMap().put(appIcon, response);
                    }
                }, 0, 0,
                        ImageView.ScaleType.CENTER_INSIDE,
                        Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Error
                    }
                });
            } else {
                AdCache.getBitmapHashMap().put(appIcon, bitmap);
            }
        }

    }

}
