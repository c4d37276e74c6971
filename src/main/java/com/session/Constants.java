/*
 * Holds application-wide string settings, named for links, app version, contact email, the
 * preferences name and the default locale, plus a fixed debug flag and an empty value. All of them
 * are computed once in the static initializer and then read through getters on a singleton. Since
 * the fields are static final, every caller sees the same values for the life of the class.
 */
package com.session;

import org.jetbrains.annotations.NotNull;

public final class Constants {

    /**
     * The getters are instance methods that read static fields, so this instance is only the
     * access path to them.
     */
    @NotNull
    public static final Constants instance = new Constants();

    @NotNull
    public static final String baseUrl;

    @NotNull
    public static final String appVersion;

    @NotNull
    public static final String contactEmail;

    @NotNull
    public static final String feedbackUrl;

    @NotNull
    public static final String supportUrl;

    @NotNull
    public static final String termsUrl;

    @NotNull
    public static final String policyUrl;

    @NotNull
    public static final String helpUrl;

    @NotNull
    public static final String prefsName;

    @NotNull
    public static final String defaultLocale;

    /**
     * Always false, so isDebug always returns false.
     */
    public static final boolean debugMode;

    @NotNull
    public static final String emptyValue;

    static {
        // Each final field is assigned exactly once here when the class is first initialized.
        // Touching instance or any static member runs this whole block before the value is
        // returned.
        debugMode = false;
        defaultLocale = Decoders.decode(new byte[0], new byte[0]);
        // Local alias for the shared Decoders.decoder, reused for the remaining fields.
        Decoder2 decoder = Decoders.decoder;
        prefsName = decoder.decode(new byte[0], new byte[]{9});
        baseUrl = decoder.decode(new byte[0], new byte[0]);
        helpUrl = decoder.decode(new byte[0], new byte[0]);
        appVersion = decoder.decode(new byte[0], new byte[0]);
        termsUrl = decoder.decode(new byte[0], new byte[0]);
        policyUrl = decoder.decode(new byte[0], new byte[0]);
        contactEmail = decoder.decode(new byte[0], new byte[0]);
        feedbackUrl = decoder.decode(new byte[0], new byte[0]);
        supportUrl = decoder.decode(new byte[0], new byte[0]);
        // The only field given as a literal rather than taken from the decoder.
        emptyValue = "";
    }

    @NotNull
    public final String getBaseUrl() {
        return baseUrl;
    }

    @NotNull
    public final String getAppVersion() {
        return appVersion;
    }

    @NotNull
    public final String getContactEmail() {
        return contactEmail;
    }

    @NotNull
    public final String getFeedbackUrl() {
        return feedbackUrl;
    }

    @NotNull
    public final String getSupportUrl() {
        return supportUrl;
    }

    @NotNull
    public final String getTermsUrl() {
        return termsUrl;
    }

    @NotNull
    public final String getPolicyUrl() {
        return policyUrl;
    }

    @NotNull
    public final String getHelpUrl() {
        return helpUrl;
    }

    @NotNull
    public final String getPrefsName() {
        return prefsName;
    }

    public final boolean isDebug() {
        return debugMode;
    }

    @NotNull
    public final String getEmptyValue() {
        return emptyValue;
    }
}
