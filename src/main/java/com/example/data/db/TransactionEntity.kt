/*
 * Room row for one entry; date is kept as text, so ordering by date is plain string order.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey val id: String,
    val accountId: String,
    val type: String,
    val amount: Double,
    val currency: String,
    val category: String,
    val date: String,
    val note: String,
    val recurrence: String,
    val isHidden: Boolean
)
