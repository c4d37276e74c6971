package com.session

/** The steps of the start that StartupTracker times. */
enum class StartupStep { AD_ID, APPLOVIN }
