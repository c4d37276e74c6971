package com.session

/** A loaded ad that its component shows itself, through [Component.bind]. */
interface Label
