/*
 * Holds one process-wide table of translation strings for the current game and resolves UI text
 * from it, falling back to Android string resources. setTranslatedStrings fills the table from the
 * current game's JSON, so it needs a loaded game. clearTranslatedStrings empties the table, so
 * every lookup uses resources again. Lookups format the chosen string with the caller's arguments.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingFormatArgumentException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixbeza.app.managers.GameManager;

public class StringTranslator {

    private static StringTranslator instance;
    private Context context;
    private Map<String, String> translatedStrings = null;

    /**
     * Only the first caller's context is kept; later calls return the existing instance and ignore
     * theirs.
     */
    public static synchronized StringTranslator getInstance(Context context) {
        if (instance == null) {
            try {
                if (context.getApplicationContext() != null) {
                    instance = new StringTranslator(context.getApplicationContext());
                } else {
                    instance = new StringTranslator(context);
                }
            } catch (IOException e) {
                throw new RuntimeException("Error initializing data: ", e);
            }
        }
        return instance;
    }

    private StringTranslator(Context context) throws IOException {
        this.context = context.getApplicationContext();
    }

    public void setTranslatedStrings() throws JSONException {
        String jsonString = GameManager.getInstance(context).getCurrentGame().getTranslationStringsAsString();
        // With no JSON, the previous table stays in place.
        if (jsonString == null) return;
        Map<String, String> translationStringMap = new HashMap<>();
        try {
            // A leading "null" is cut off, so "null{"k":"v"}" parses as {"k":"v"}.
            if (jsonString.startsWith("null")) {
                jsonString = jsonString.substring(4, jsonString.length());
            }
            JSONObject jObject = new JSONObject(jsonString);
            Iterator<?> keys = jObject.keys();

            while( keys.hasNext() ){
                String key = (String)keys.next();
                String value = jObject.getString(key);
                translationStringMap.put(key, value);
            }
        } catch (JSONException e) {
            Log.e("WG", "Error parsing jObject");
            FirebaseUtils.crashLogMessage("Error parsing jObject");
            FirebaseUtils.crashLogException(e);
        }
        // Also reached after a parse error, so the table then holds only the keys read before it,
        // possibly none, and the missing keys fall back to resources.
        this.translatedStrings = translationStringMap;
    }

    public void clearTranslatedStrings() {
        this.translatedStrings = null;
    }

    /**
     * key is the string resource ID used as the fallback, and translationKey names the entry in
     * the game's table; the same formatArgs are applied to whichever string is used.
     */
    public String localizedStringForKey(int key, String translationKey, Object... formatArgs) {
        String localizedString = null;

        if (GameManager.getInstance(context).getCurrentGame() != null && translatedStrings != null) {
            if (translatedStrings.containsKey(translationKey)) {
                try {
                    localizedString = String.format(translatedStrings.get(translationKey), formatArgs);
                } catch (IllegalFormatException e) {
                    FirebaseUtils.crashLogMessage("Error parsing string");
                    FirebaseUtils.crashLogException(e);
                }
            }
        }
        // Reached when there is no game, no map, no such key, or a format error in the translation.
        if (localizedString == null) {
            try {
                localizedString = context.getString(key, formatArgs);
            } catch (MissingFormatArgumentException e) {
                e.printStackTrace();
                // A resource that needs more arguments than were given yields an empty string
                // instead of throwing.
                localizedString = "";
            }
        }
        return localizedString;
    }
}
