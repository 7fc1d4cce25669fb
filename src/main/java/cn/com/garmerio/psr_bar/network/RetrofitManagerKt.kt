/*
 * Shared Json settings for the Retrofit converter: tolerates unknown keys, lenient syntax and
 * invalid values, and pretty-prints its output.
 */
@file:JvmName("RetrofitManagerKt")

package cn.com.garmerio.psr_bar.network

import kotlinx.serialization.json.Json

internal val json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    allowStructuredMapKeys = true
    prettyPrint = true
    coerceInputValues = true
    useArrayPolymorphism = true
    allowSpecialFloatingPointValues = true
    useAlternativeNames = true
}
