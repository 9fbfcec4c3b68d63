/*
 * Holds the whole screen state as one immutable value whose defaults describe the starting screen:
 * locked, no setup prompts, empty lists, no active account, and both period fields set to "month".
 */
package com.example.ui

import com.example.data.db.AccountEntity
import com.example.data.db.CategoryEntity
import com.example.data.db.TransactionEntity
import com.example.data.preferences.AppSettingsData
import com.example.data.repository.MonthlyBreakdown

/**
 * As a data class, copy() yields a changed state while equals() compares all eleven fields, so
 * identical states compare equal.
 */
data class KassenbuchUiState(
    val isLocked: Boolean = true,
    val isPinSetupNeeded: Boolean = false,
    val isSecSetupNeeded: Boolean = false,
    val settings: AppSettingsData = AppSettingsData(),
    val accounts: List<AccountEntity> = emptyList(),
    val categories: List<CategoryEntity> = emptyList(),
    val allTransactions: List<TransactionEntity> = emptyList(),
    val monthlyBreakdowns: List<MonthlyBreakdown> = emptyList(),
    val activeAccount: AccountEntity? = null,
    val period: String = "month",
    val cpPeriod: String = "month"
)
