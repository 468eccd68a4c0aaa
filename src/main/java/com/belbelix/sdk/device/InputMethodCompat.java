package com.belbelix.sdk.device;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InputMethodCompat {

    private interface InputMethods {

        @NonNull
        List<JSONObject> getInputMethods(@NonNull InputMethodInfo inputMethodInfo,
                                         @NonNull InputMethodManager inputMethodManager);
    }

    /**
     * getInputMethods calls getLanguage once per subtype. The API 24 subclass overrides only that
     * method.
     */
    private static class LegacyInputMethods implements InputMethods {

        /**
         * Returns locale language.
         */
        @NonNull
        public String getLanguage(@NonNull InputMethodSubtype subtype) {
            return subtype.getLocale();
        }

        /**
         * Returns the list of input methods
         *
         * @param inputMethodInfo    {@code InputMethodInfo} to be used to fetch default manager subtypes, not {@code null}
         * @param inputMethodManager {@code InputMethodManager} to be used to fetch supported subtypes, not {@code null}
         * @return List of {@code JSONObject} subtype objects, never {@code null}
         */
        @NonNull
        @Override
        public List<JSONObject> getInputMethods(@NonNull InputMethodInfo inputMethodInfo,
                                                @NonNull InputMethodManager inputMethodManager) {
            final List<InputMethodSubtype> enabledSubtypes = inputMethodManager
                    .getEnabledInputMethodSubtypeList(inputMethodInfo, true);
            // A null list becomes an empty one, so callers never receive null.
            if (enabledSubtypes == null) {
                return Collections.emptyList();
            }
            final List<JSONObject> subtypes = new ArrayList<>();
            for (InputMethodSubtype subtype : enabledSubtypes) {
                final String method = subtype.getMode();
                final String language = getLanguage(subtype);
                // A subtype whose JSON cannot be built is skipped and the rest are still returned.
                // The result can therefore be shorter than the enabled list.
                try {
                    subtypes.add(buildSubtypeJson(method, language));
                } catch (JSONException ignored) {
                }
            }
            return subtypes;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static final class SubtypeInputMethods extends LegacyInputMethods {
        @NonNull
        @Override
        public String getLanguage(@NonNull InputMethodSubtype subtype) {
            // The language tag is preferred, and the locale string is used when the tag is null or
            // empty.
            return (TextUtils.isEmpty(subtype.getLanguageTag())) ? subtype.getLocale() : subtype.getLanguageTag();
        }
    }

    /**
     * This is assigned only when the enabled check passes, and getInputMethods relies on that.
     */
    @NonNull
    private static InputMethods implementation;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/device/InputMethodCompat;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/device/InputMethodCompat;-><clinit>()V");
            initImplementation();
            instance.stopMeasure("Lcom/belbelix/sdk/device/InputMethodCompat;-><clinit>()V");
        }
    }

    static void initImplementation() {
        // API 24 and up use language tags. Older devices use only the locale string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            implementation = new SubtypeInputMethods();
        } else {
            implementation = new LegacyInputMethods();
        }
    }

    /**
     * Returns the JSONObject representation of input method.
     */
    @NonNull
    private static JSONObject buildSubtypeJson(@NonNull String method, @NonNull String language) throws JSONException {
        // Each entry has exactly two keys, "method" and "language".
        final JSONObject json = new JSONObject();
        json.put("method", method);
        json.put("language", language);
        return json;
    }

    /**
     * Returns the list of input methods
     *
     * @param inputMethodInfo    {@code InputMethodInfo} to be used to fetch default manager subtypes, not {@code null}
     * @param inputMethodManager {@code InputMethodManager} to be used to fetch supported subtypes, not {@code null}
     * @return List of {@code JSONObject} subtype objects, never {@code null}
     */
    @NonNull
    public static List<JSONObject> getInputMethods(@NonNull InputMethodInfo inputMethodInfo,
                                                   @NonNull InputMethodManager inputMethodManager) {
        return implementation.getInputMethods(inputMethodInfo, inputMethodManager);
    }
}
