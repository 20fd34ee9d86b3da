package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Tells Dart the user's locales (Flutter's LocalizationPlugin): each as language, country,
 * script and variant, in order of preference, on the localization channel.
 */
public final class LocaleSupport {
    public final Context context;
    public final Dispatcher localizationChannel;

    public LocaleSupport(Context context, Dispatcher localizationChannel) {
        this.context = context;
        this.localizationChannel = localizationChannel;
    }

    public void updateConfiguration(Configuration config) {
        LocaleList locales = config.getLocales();
        ArrayList<String> data = new ArrayList<>();
        for (int index = 0; index < locales.size(); index++) {
            Locale locale = locales.get(index);
            data.add(locale.getLanguage());
            data.add(locale.getCountry());
            data.add(locale.getScript());
            data.add(locale.getVariant());
        }
        localizationChannel.channel.invokeMethod("setLocale", data);
    }
}
