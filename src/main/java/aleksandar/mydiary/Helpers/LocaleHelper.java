package aleksandar.mydiary.Helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use the chosen language. Each screen calls wrap from
 * attachBaseContext with the code saved under "Language" in the "Locale" preferences.
 */
public class LocaleHelper {

    /**
     * language is a code such as "en" or "sr". It also becomes the default locale of the process.
     */
    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // A copy, so the configuration of the context passed in is left as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);

        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
