/*
 * Mutable entry whose id defaults to a new random UUID on each construction. copy() keeps the
 * existing id. type defaults to "expense", isSelected to true and isTotalSum to false.
 */
package com.example.util

import java.util.UUID

data class SmartExpenseItem(
    val id: String = UUID.randomUUID().toString(),
    var whatFor: String,
    var whereTo: String,
    var amount: Double,
    var date: String,
    var displayDate: String,
    var category: String,
    var type: String = "expense",
    var isSelected: Boolean = true,
    var isTotalSum: Boolean = false
)
