package com.session

/** The answer to SdkFacade.requestWithHint (EventType.PAGE_META): a page's title and link. */
data class PageMeta(val title: String, val link: String)
