/*
 * Resolves a color resource id to its int value, using ContextCompat on API 23 and above and the
 * Resources lookup on older versions.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Clase con utilitarios simples para obtener colores
 */
public class ColorResolver {

    public static int getColor(Context context, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, colorId);
        }
        return context.getResources().getColor(colorId);
    }
}
