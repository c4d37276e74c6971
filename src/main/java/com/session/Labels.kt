/*
 * Builds a read-only lookup from error codes to label strings, each produced by Decoders.decode
 * from a pair of byte arrays. The map is created once, on the first read of labels, and that same
 * instance serves every later lookup.
 */
package com.session

/**
 * Map of error codes to their labels, built on first use.
 */
val labels: Map<ErrorCode, String> by lazy {
    // mapOf keeps these 36 entries in the order written, and no key repeats, so no entry replaces
    // another. A code left out here makes labels[code] return null. All decode calls run during
    // that first access, so any exception reaches whichever caller reads labels first, and the
    // default synchronized lazy runs the whole block again on the next read.
    mapOf(
        ErrorCode.b to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.c to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.d to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.e to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.f to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.g to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.h to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.i to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.j to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.k to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.l to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.m to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.n to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.o to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.p to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.q to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.r to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.s to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.t to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.u to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.v to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.w to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.x to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.y to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.z to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.A to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.B to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.C to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.D to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.E to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.F to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.G to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.H to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.I to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.J to Decoders.decode(byteArrayOf(), byteArrayOf()),
        ErrorCode.K to Decoders.decode(byteArrayOf(), byteArrayOf())
    )
}
