package com.session

/** What one drain of the stored records did: FAILED is retried later, EMPTY stops, SENT reschedules after the upload. */
enum class DrainResult { FAILED, EMPTY, SENT }
