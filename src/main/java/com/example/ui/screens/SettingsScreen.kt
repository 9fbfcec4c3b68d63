package com.example.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.data.db.AccountEntity
import com.example.data.db.TransactionEntity
import com.example.ui.KassenbuchViewModel

// Placeholder until its own issue builds this screen.
@Composable
fun SettingsScreen(viewModel: KassenbuchViewModel, onBack: () -> Unit) {
    Text("⚙️ " + com.example.util.I18n.getString("settings", viewModel.settings.value.language))
}
