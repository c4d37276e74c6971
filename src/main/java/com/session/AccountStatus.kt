package com.session

/** The account state sent to the status listeners: how the player signed in and whether the session is live. */
data class AccountStatus(val accountType: String?, val loggedIn: Boolean)
