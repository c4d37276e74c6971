package com.session

class MessageBus {

    // ── Registry ───────────────────────────────────────────────────────────
    private val handlers  = mutableMapOf<Int, RequestQueue<*>>()
    private val buckets   = mutableMapOf<Int, Bucket>()
    private val activeIds = mutableSetOf<Int>()

    // register() chaqirilgunga qadar kelgan xabarlar bufferlarga tushadi
    private var ready            = false
    private var pendingRequests: MutableList<MessageHandler<*,*>>?  = mutableListOf()
    private var pendingEvents: MutableList<Pair<Int, Any?>>? = mutableListOf()

    // Avtomatik ID hisoblagich — explicit ID har doim bu diapazondan tashqarida bo'lishi shart
    private var nextId = MAX_ID + 1   // 10000..∞ diapazoni avtomatik uchun

    // ════════════════════════════════════════════════════════════════════════
    // REGISTRATSIYA
    // ════════════════════════════════════════════════════════════════════════

    fun register(vararg registries: SinkProvider) {
        registries.forEach { registerModule(it) }
        ready = true
        // Buferlarni drain qil
        pendingRequests?.forEach { dispatch(it) }
        pendingRequests = null
        pendingEvents?.forEach { (id, payload) -> publish(id, payload) }
        pendingEvents = null
    }

    fun registerModule(provider: SinkProvider) {
        provider.stages.forEach { stage ->
            registerEntry(provider::class.simpleName, stage)
        }
        val dispatchers = provider.sinks
        if (dispatchers.isNotEmpty()) addTasks(*dispatchers.toTypedArray())
    }

    fun registerEntry(source: String?, stage: PipelineStage<*,*>) {
        checkId(stage.limit)
        stage.label = source
        when {
            stage is RequestQueue<*> -> handlers[stage.limit] = stage

            stage is EventQueue<*> -> {
                buckets.getOrPut(stage.limit) { Bucket() }.observers.add(stage as EventQueue<Any?>)
            }

        }
        stage.tags?.forEach { tag ->
            checkId(tag)
            buckets.getOrPut(tag) { Bucket() }.interceptors.add(stage)
        }
    }

    fun addTasks(vararg tasks: EventDispatcher<*>) {
        tasks.forEach { s ->
            s.pendingIds.forEach { id ->
                checkId(id)
                buckets.getOrPut(id) { Bucket() }.tasks.add(s as EventDispatcher<Any?>)
            }
        }
    }

    fun removeTask(s: EventDispatcher<*>) {
        s.pendingIds.forEach { id ->
            buckets[id]?.let { bucket ->
                val matches = bucket.tasks.filter { it === s }
                if (matches.isNotEmpty()) bucket.tasks.removeAll(matches)
            }
        }
    }

    // ── ID chiqarish ────────────────────────────────────────────────────────

    fun <T> subscribe(block: (Int, T, Completion) -> Unit): Int =
        subscribeWithId(1, block)

    fun <T> subscribeWithId(limit: Int, block: (Int, T, Completion) -> Unit): Int {
        // hisoblagich ID_RESET ga yetsa, avtomatik diapazon boshiga qaytadi
        if (nextId == ID_RESET) nextId = MAX_ID + 1
        val finalId = nextId
        nextId++
        buckets.getOrPut(finalId) { Bucket() }.tasks.add(LimitedSink(finalId, block, limit) as EventDispatcher<Any?>)
        return finalId
    }

    fun unsubscribe(id: Int) {
        buckets.remove(id)
    }

    fun removeIds(vararg ids: Int) {
        ids.forEach { id ->
            activeIds.remove(id)
        }
    }

    fun isActive(id: Int) = id in activeIds

    fun checkId(id: Int) {
        if (id !in MIN_ID..MAX_ID) {
            val decoder = StringDecoder.decoder

            val msg = StringDecoder.decode(byteArrayOf(), byteArrayOf()) + id + decoder.decode(byteArrayOf(), byteArrayOf(9))
            val exception = RuntimeException(msg)

            AppLog.instance.reportError(exception, true)
            throw exception
        }
    }
    // ════════════════════════════════════════════════════════════════════════
    // DISPATCH
    // ════════════════════════════════════════════════════════════════════════


    fun post(block: ()->Unit) {
        Dispatcher.postToMain(block)
    }

    fun dispatch(w: MessageHandler<*,*>) {
        if (!ready) { pendingRequests?.add(w); return }
        val h = handlers[w.code]
        if (h == null) {
            val decoder = StringDecoder.decoder

            logger.logError(tag = decoder.decode(byteArrayOf(), byteArrayOf(9))) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + w }
            AppLog.instance.reportError(LogEntry(decoder.decode(byteArrayOf(), byteArrayOf()), w.toString()), false)
            w.dispatch(Quadruple(w.code, 0, NO_ID))
            return
        }
        when {
            h.isBusy()               -> {
                val decoder = StringDecoder.decoder

                logger.logInfo(tag = decoder.decode(byteArrayOf(), byteArrayOf(9))) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + h.label + "," + w }
                h.enqueue(w)
            }
            h.canRun(activeIds)      -> h.dispatch(w, Completion(this))
            else                     -> {
                val decoder = StringDecoder.decoder

                logger.logDebug(tag = decoder.decode(byteArrayOf(), byteArrayOf(9))) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + h.label + "," + w }
                h.enqueue(w)
            }
        }
    }

    // Handler natijasi: hodisani e'lon qiladi va keyingi so'rovni ishga tushiradi
    fun handleRequest(result: Quadruple) {
        val h = handlers[result.first]
        if (h == null) {
            val decoder = StringDecoder.decoder

            logger.logError(tag = decoder.decode(byteArrayOf(), byteArrayOf(9))) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + result }
            AppLog.instance.reportError(LogEntry(decoder.decode(byteArrayOf(), byteArrayOf()), result.toString()), false)
            return
        }
        publish(result.first, result.second)
        h.next(result, this)?.let { w ->
            if (!h.canRun(activeIds)) h.enqueue(w) else h.dispatch(w, Completion(this))
        }
    }

    fun publish(id: Int, payload: Any?) {
        if (!ready) { pendingEvents?.add(id to payload); return }
        // ID faolligini belgilash
        if (id in MIN_ID..MAX_ID) activeIds.add(id)

        val bucket = buckets[id] ?: return
        val pair = id to payload
        bucket.observers.forEach { observer ->
            if (observer.matchesTags(activeIds)) {
                observer.handle(pair, Completion(this))
            } else {
                logger.logDebug(tag = StringDecoder.decode(byteArrayOf(), byteArrayOf())) { StringDecoder.decode(byteArrayOf(), byteArrayOf()) + observer.label + "," + pair }
                observer.enqueue(pair)
            }
        }
        bucket.interceptors.forEach { s ->
            if (s.hasPending() && s.matchesTags(activeIds))  s.process(Completion(this))
        }
        bucket.tasks.forEach { s ->
            s.dispatch(id, payload, Completion(bus = this))
        }
    }


    companion object {
        const val MIN_ID = 0
        const val MAX_ID = 9999  // bu diapazondagi ID har doim explicit (explicit ID)
        const val ID_RESET = -9999
        const val NO_ID = -1
        val logger = TaggedLogger(MessageBus::class)
    }

    private class Bucket {
        val tasks by lazy { mutableListOf<EventDispatcher<Any?>>()   }
        val observers by lazy { mutableListOf<EventQueue<Any?>>() }
        val interceptors by lazy { mutableListOf<PipelineStage<*,*>>() }
    }

}
