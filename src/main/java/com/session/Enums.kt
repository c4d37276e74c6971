/*
 * Defines the ids and codes that the app's parts exchange on the bus. EventType and ErrorCode
 * values travel as ordinals, so their order is part of the protocol: inserting or reordering an
 * entry changes every later id. AdFlows also sizes its id ranges from AdEventType's entry count.
 */
package com.session

/** Ids of the bus's requests and events (the ordinal is the id). */
enum class EventType { ACCOUNT_STATUS, ACTION, AD_UNITS, ANONYMOUS, AVAILABLE, ActivityCreated, ActivityPaused, BillingClientReady, CODE, CONFIG_ENTRIES, CONFIG_MAP, CONFIRM_PROVIDER, CREDENTIAL, D, DEFAULT_REQUEST, DEFAULT_TEXT, ENQUEUE, ERROR, EventReceived, FLAGS_CONFIG, G, H, INDEX, INDEXED, ITEM_DETAILS, LEVEL, LINK_PROVIDER, LOGIN, LOGIN_WITH_FLAG, MESSAGES, PAGE_LINK, PAGE_META, PREFIX, PROFILE_UPDATED, ReviewFinished, SESSION, SETTINGS_UPDATE, STATUS_REPORT, TAG, TYPE_REQUEST, UPDATE_PROVIDER, n, y, AD_REWARDED_SHOW, AD_REWARDED_LOAD, AD_INTERSTITIAL_SHOW, AD_INTERSTITIAL_LOAD, SNAPSHOT_SAVE, SNAPSHOT_LOAD, ACTIVITY_RESULT }

/** Result codes handed with an answer; Labels.kt gives their messages. */
enum class ErrorCode { NONE, SUCCESS, CANCELLED, EMPTY_SNAPSHOT, EXCEPTION, FAILED, FAILURE, INVALID_PROVIDER, PENDING, PLAY_GAMES_ERROR, PROVIDER_NOT_SUPPORTED, REFRESH_DONE, REQUEST_FAILED, REQUEST_RECORD, RESTORE_FAILED, SNAPSHOT_NOT_FOUND, TIMED_OUT, UNAVAILABLE, UNSUPPORTED, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z, A, B, C, D, E, F, G, H, I, J, K }

/** What a full-screen ad reports on the bus. */
enum class AdEventType { LOAD, LOADED, LOAD_FAILED, SHOW, SHOWN, SHOW_FAILED, REWARDED, DISMISSED, FINISHED }

/** Keys of a tracked event's values: EventReporter2 writes them by their KEY_ names, the trackers read an ad's revenue by what each holds. */
enum class EventKey {
    KEY_ID, KEY_NAME, KEY_PLACEMENT, KEY_VALUE, KEY_SOURCE, KEY_TOKEN, KEY_REVENUE, KEY_EXTRA, CUSTOMER_ID, DETAIL, ID, METHOD, NAME, ORDER_ID, STATUS, TYPE;

    companion object {
        /**
         * These are aliases, not new entries: FORMAT and PLACEMENT are the same constant, as are
         * VALUE and REVENUE, so each pair names one key.
         */
        @JvmField val NETWORK = KEY_ID
        @JvmField val SOURCE = KEY_NAME // the mediated network
        @JvmField val FORMAT = KEY_PLACEMENT
        @JvmField val PLACEMENT = KEY_PLACEMENT
        @JvmField val PRECISION = KEY_SOURCE // AdImpression.source
        @JvmField val UNIT = KEY_TOKEN
        @JvmField val VALUE = KEY_REVENUE
        @JvmField val REVENUE = KEY_REVENUE
        @JvmField val CURRENCY = KEY_EXTRA // AdImpression.extra
    }
}

enum class LifecycleEvent { START, RESUME, PAUSE, STOP, IMPRESSION, REVENUE }

enum class EventCategory { Rating }

enum class ErrorType { ANNOTATION_ERROR, REQUEST_FAILED }

/**
 * parse ignores case and returns null for an unknown name; for example, "play_games" gives
 * PLAY_GAMES.
 */
enum class SignInProvider { FACEBOOK, PLAY_GAMES; companion object { fun parse(name: String) = entries.firstOrNull { it.name.equals(name, true) } } }
