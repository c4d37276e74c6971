package com.session

/**
 * Map of error codes to their labels, built on first use.
 */
val labels: Map<ErrorCode, String> by lazy {
    mapOf(
        ErrorCode.b to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.c to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.d to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.e to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.f to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.g to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.h to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.i to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.j to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.k to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.l to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.m to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.n to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.o to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.p to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.q to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.r to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.s to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.t to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.u to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.v to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.w to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.x to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.y to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.z to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.A to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.B to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.C to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.D to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.E to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.F to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.G to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.H to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.I to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.J to q5.a(byteArrayOf(), byteArrayOf()),
        ErrorCode.K to q5.a(byteArrayOf(), byteArrayOf())
    )
}
