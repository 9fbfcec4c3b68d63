/*
 * Mutable dated amount with a type, category, note and a selection flag that starts true.
 */
package com.example.util

data class ParsedBankTransaction(
    var date: String,
    var displayDate: String,
    var amount: Double,
    var type: String,
    var category: String,
    var note: String,
    var isSelected: Boolean = true
)
