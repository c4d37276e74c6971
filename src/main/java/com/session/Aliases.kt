/*
 * Gives further names to the helper, bus, thread, log, network, billing and ad types. Each alias
 * is the same type as its target, so both names can be used interchangeably and a change to the
 * target reaches every alias.
 */
package com.session

// Names under which callers reach the string helpers
typealias StringDecoder = Decoders
typealias StringCipher = Decoders
typealias StringCodec = Decoders
typealias EncodedStrings = Decoders
typealias ObfuscatedStrings = Decoders
typealias Keys = Decoders
typealias ByteDecoder = Decoders

// Names under which callers reach the bus and its parts
typealias TaskDispatch = Responder
/**
 * Completion and ActionState both name StateWrapper, the state that is handed to every bus
 * handler.
 */
typealias Completion = StateWrapper
typealias ActionState = StateWrapper
/**
 * Request keeps MessageHandler's two type parameters in the same order.
 */
typealias Request<T, R> = MessageHandler<T, R>

// Names under which callers reach the threads
typealias DebugFlags = Dispatcher
typealias TaskRunner = Dispatcher
typealias Logger = TaggedLogger

// Names under which callers reach the app's state and logs
typealias ATalkApp = AppContext
typealias AppConfig = Diagnostics
typealias SessionConfig = Diagnostics
typealias ErrorLogger = AppLog

// Names under which callers reach the network layer
typealias ApiResponse = ResultBase
typealias Message = ApiError
typealias RequestBuilder = RequestParams
typealias JsonUtils = JsonHelper
/**
 * An alias can also name a nested class, as SessionInfo does.
 */
typealias SessionInfo = SessionStore.SessionInfo
typealias AnalyticsClient = Analytics

// Names under which callers reach billing
typealias ItemDetail = Record

// Names under which callers reach the ad parts
typealias AdDetails = AppLovinAds
