package com.session

/** A product as billing prices it; valueObject is the ProductDetails or SkuDetails to buy it with. */
data class Record(
    val productId: String,
    val name: String,
    val value: String,
    val hashText: String,
    val digest: String,
    val valueObject: Any
)
