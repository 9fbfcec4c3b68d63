/*
 * Room row for one account, keyed by a caller-chosen string id.
 */
package com.example.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
data class AccountEntity(
    @PrimaryKey val id: String,
    val name: String,
    val isCustom: Boolean = false,
    val sortOrder: Int = 0
)
