package com.session

/** A new player name ([title]) and avatar url ([link]) for the profile update; null leaves a field as it is. */
data class PageLink(val title: String?, val link: String?)
