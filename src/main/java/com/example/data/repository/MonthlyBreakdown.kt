/*
 * Bundles one month's key, title, carry-over, income, expense, net balance and transactions into
 * one immutable value.
 */
package com.example.data.repository

import com.example.data.db.TransactionEntity

/**
 * Omitting isFutureMonth leaves it false.
 */
data class MonthlyBreakdown(
    val monthKey: String,
    val monthYearTitle: String,
    val startingCarryOver: Double,
    val monthlyIncome: Double,
    val monthlyExpense: Double,
    val netBalance: Double,
    val transactions: List<TransactionEntity>,
    val isFutureMonth: Boolean = false
)
