package app.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

@SuppressWarnings("DeprecatedIsStillUsed")
public class ColorUtils {

    /**
     * Obtiene el color indicado según la versión del dispositivo.
     * @param context Contexto de la aplicación
     * @param color   Color indicado por el sistema
     * @return Objeto int con el color indicado
     */
    public static int getColor(Context context, int color) {
        // From API 23 the theme-aware ContextCompat lookup is used; older devices use
        // Resources.getColor, deprecated from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, color);
        }
        //noinspection deprecation
        return context.getResources().getColor(color);
    }

}
