package com.session

/** The bus handed to each stage's handler, through which it answers, subscribes and unsubscribes. */
class StateWrapper(val bus: MessageBus)
