package com.session

/** The signed-in player as SdkFacade.getUserProfile hands it to the game. */
data class Profile(
    val userId: String,
    val userName: String,
    val authToken: String,
    val bio: String?,
    val activeStatus: Boolean
)
