package com.example.util

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun formatMoney(amount: Double, currencyCode: String = "EUR"): String {
    val symbol = Currencies.getSymbol(currencyCode)
    // Fixed German-style separators with two decimals: 1234.5 becomes "1.234,50", shown as
    // "1.234,50 €" for EUR.
    val df = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.GERMANY).apply {
        groupingSeparator = '.'
        decimalSeparator = ','
    })
    val formatted = df.format(amount)
    // USD and GBP put the symbol in front, all others after the amount
    val upperCode = currencyCode.uppercase(Locale.ROOT)
    return if (upperCode == "USD" || upperCode == "GBP") {
        "$symbol $formatted"
    } else {
        "$formatted $symbol"
    }
}
