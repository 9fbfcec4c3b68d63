/*
 * Immutable currency entry holding a code, a display symbol and a name, as stored in the
 * Currencies table.
 */
package com.example.util

data class CurrencyItem(
    val code: String,
    val symbol: String,
    val name: String
)
