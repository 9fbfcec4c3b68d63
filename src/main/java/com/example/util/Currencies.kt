/*
 * Holds a fixed table of five currencies. getSymbol matches a code regardless of case and returns
 * its symbol, or the code itself when nothing matches.
 */
package com.example.util

object Currencies {
    val list = listOf(
        CurrencyItem("EUR", "€", "Euro"),
        CurrencyItem("TRY", "₺", "Türk Lirası"),
        CurrencyItem("USD", "$", "US Dollar"),
        CurrencyItem("GBP", "£", "British Pound"),
        CurrencyItem("CHF", "CHF", "Swiss Franc")
    )

    fun getSymbol(code: String): String {
        return list.find { it.code.equals(code, ignoreCase = true) }?.symbol ?: code
    }
}
