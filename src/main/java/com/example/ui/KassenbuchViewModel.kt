/*
 * Holds the app's settings, PIN lock state and period selections as StateFlows, and hands account,
 * category and transaction edits to KassenbuchRepository on viewModelScope. Every settings change
 * takes the same path: copy the current AppSettingsData, publish the copy to _settings, then
 * persist it through AppPreferences, so the UI and stored preferences stay matched. PIN entry is a
 * small state machine in onPinInput whose branch depends on _pinMode, which togglePinProtection,
 * lockApp, startChangePin and resetPinWithAnswer set beforehand. getMonthlyBreakdowns reshapes the
 * repository's month summaries so that the current month always comes first.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.db.AccountEntity
import com.example.data.db.AppDatabase
import com.example.data.db.CategoryEntity
import com.example.data.db.TransactionEntity
import com.example.data.preferences.AppPreferences
import com.example.data.preferences.AppSettingsData
import com.example.data.repository.KassenbuchRepository
import com.example.data.repository.MonthlyBreakdown
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class KassenbuchViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)
    private val repo = KassenbuchRepository(db.kassenbuchDao())
    /**
     * Preferences are read once to seed _settings; after that, _settings is the in-memory source
     * and every setter writes it back here.
     */
    private val prefs = AppPreferences(application)

    // Settings
    private val _settings = MutableStateFlow(prefs.getSettings())
    val settings: StateFlow<AppSettingsData> = _settings.asStateFlow()

    // App Lock / PIN State
    private val _isLocked = MutableStateFlow(true)
    /**
     * Starts locked so content stays hidden until the init coroutine decides; without a usable PIN
     * it flips to false only after the default data check finishes.
     */
    val isLocked: StateFlow<Boolean> = _isLocked.asStateFlow()

    /**
     * Holds at most four digits, because onPinInput ignores input once four are present and
     * evaluates the buffer on the fourth.
     */
    private val _pinBuffer = MutableStateFlow("")
    val pinBuffer: StateFlow<String> = _pinBuffer.asStateFlow()

    private val _pinMode = MutableStateFlow("login") // "login", "create", "confirm", "change", "changeConfirm"
    val pinMode: StateFlow<String> = _pinMode.asStateFlow()

    /**
     * Keeps the first entry of the create or change flow until the following confirm step compares
     * the second entry against it.
     */
    private val _tempPin = MutableStateFlow("")
    private val _pinError = MutableStateFlow("")
    val pinError: StateFlow<String> = _pinError.asStateFlow()

    // Selected Timeframes
    private val _selectedPeriod = MutableStateFlow("month")
    val selectedPeriod: StateFlow<String> = _selectedPeriod.asStateFlow()

    private val _selectedCpPeriod = MutableStateFlow("month")
    val selectedCpPeriod: StateFlow<String> = _selectedCpPeriod.asStateFlow()

    init {
        viewModelScope.launch {
            // The default data check runs before the lock decision in the same coroutine, so
            // unlocking a PIN-less app waits for it.
            repo.initDefaultDataIfEmpty()
            // If PIN is enabled, require PIN on start
            val currentSettings = prefs.getSettings()
            // Both conditions are required: an enabled flag with an empty PIN leaves the app
            // unlocked.
            if (currentSettings.isPinEnabled && currentSettings.pin.isNotEmpty()) {
                _isLocked.value = true
                _pinMode.value = "login"
            } else {
                _isLocked.value = false
            }
        }
    }

    // DB Flows
    val accounts: StateFlow<List<AccountEntity>> = repo.allAccounts.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    /**
     * WhileSubscribed(5000) keeps the database collection running for five seconds after the last
     * collector leaves, so brief UI gaps do not restart it, and collectors see an empty list until
     * the first emission.
     */
    val allTransactions: StateFlow<List<TransactionEntity>> = repo.allTransactions.stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList()
    )

    // --- PIN LOGIC ---
    fun onPinInput(digit: String) {
        if (_pinBuffer.value.length >= 4) return
        _pinBuffer.value += digit
        _pinError.value = ""

        // Evaluation happens only on the fourth digit. Example in "create": entering 1,2,3,4
        // stores "1234" in _tempPin and moves to "confirm"; entering 1234 again saves and unlocks,
        // while any other four digits return to "create" with an error.
        if (_pinBuffer.value.length == 4) {
            val entered = _pinBuffer.value
            when (_pinMode.value) {
                "login" -> {
                    // Compared against the in-memory settings PIN, which savePin and
                    // resetPinWithAnswer keep up to date.
                    if (entered == _settings.value.pin) {
                        _pinBuffer.value = ""
                        _isLocked.value = false
                    } else {
                        _pinError.value = "Yanlış PIN!"
                        _pinBuffer.value = ""
                    }
                }
                "create" -> {
                    _tempPin.value = entered
                    _pinBuffer.value = ""
                    _pinMode.value = "confirm"
                }
                "confirm" -> {
                    if (entered == _tempPin.value) {
                        savePin(entered)
                        _pinBuffer.value = ""
                        _isLocked.value = false
                    } else {
                        _pinError.value = "PIN eşleşmedi!"
                        _pinBuffer.value = ""
                        // A mismatch restarts from the first entry, so both PINs must be typed
                        // again.
                        _pinMode.value = "create"
                    }
                }
                "change" -> {
                    _tempPin.value = entered
                    _pinBuffer.value = ""
                    _pinMode.value = "changeConfirm"
                }
                "changeConfirm" -> {
                    if (entered == _tempPin.value) {
                        savePin(entered)
                        _pinBuffer.value = ""
                        _isLocked.value = false
                    } else {
                        _pinError.value = "PIN eşleşmedi!"
                        _pinBuffer.value = ""
                        // Same two-step pattern as create/confirm, but a mismatch returns to
                        // "change" instead.
                        _pinMode.value = "change"
                    }
                }
            }
        }
    }

    fun onPinClear() {
        _pinBuffer.value = ""
        _pinError.value = ""
    }

    /**
     * Clears the error even when the buffer is already empty, so any key press dismisses the
     * message.
     */
    fun onPinBackspace() {
        if (_pinBuffer.value.isNotEmpty()) {
            _pinBuffer.value = _pinBuffer.value.dropLast(1)
        }
        _pinError.value = ""
    }

    private fun savePin(pin: String) {
        // Setting a PIN always enables protection as well.
        val updated = _settings.value.copy(pin = pin, isPinEnabled = true)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun togglePinProtection(enabled: Boolean) {
        if (enabled) {
            // With no PIN yet, the flag is not set here; the lock screen opens in "create" mode,
            // and isPinEnabled becomes true only when the confirm step succeeds through savePin.
            if (_settings.value.pin.isEmpty()) {
                _isLocked.value = true
                _pinMode.value = "create"
                _pinBuffer.value = ""
            } else {
                val updated = _settings.value.copy(isPinEnabled = true)
                _settings.value = updated
                prefs.saveSettings(updated)
            }
        } else {
            // Disabling keeps the stored PIN, so turning protection back on later reuses it
            // without a create step.
            val updated = _settings.value.copy(isPinEnabled = false)
            _settings.value = updated
            prefs.saveSettings(updated)
            _isLocked.value = false
        }
    }

    fun dismissWelcomeCard() {
        val updated = _settings.value.copy(welcomeCardDismissed = true)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    /**
     * The answer is lowercased and trimmed exactly as in resetPinWithAnswer, so a stored "berlin"
     * matches an input of " Berlin ".
     */
    fun saveSecurityQuestion(q: String, a: String) {
        val updated = _settings.value.copy(
            secQ = q,
            secA = a.lowercase().trim()
        )
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun resetPinWithAnswer(answer: String): Boolean {
        val input = answer.lowercase().trim()
        if (input == _settings.value.secA) {
            // Clears the PIN and disables protection, then switches to "create" without touching
            // _isLocked, so a showing lock screen stays up and asks for a new PIN.
            val updated = _settings.value.copy(pin = "", isPinEnabled = false)
            _settings.value = updated
            prefs.saveSettings(updated)
            _pinMode.value = "create"
            _pinBuffer.value = ""
            return true
        }
        return false
    }

    fun lockApp() {
        // Locks only when a PIN is usable, and also revokes the hidden-entry unlock so hidden
        // transactions need the hidden PIN again.
        if (_settings.value.isPinEnabled && _settings.value.pin.isNotEmpty()) {
            _isLocked.value = true
            _pinBuffer.value = ""
            _pinMode.value = "login"
            toggleHiddenUnlocked(false)
        }
    }

    /**
     * Unlike lockApp, this does not check whether a PIN exists before showing the lock screen.
     */
    fun startChangePin() {
        _isLocked.value = true
        _pinBuffer.value = ""
        _pinMode.value = "change"
    }

    // --- ACCOUNTS ---
    fun setActiveAccount(accountId: String) {
        // The active account id decides which account new transactions and categories are attached
        // to and which account getMonthlyBreakdowns summarises.
        val updated = _settings.value.copy(activeAccountId = accountId)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun setLanguage(lang: String) {
        val updated = _settings.value.copy(language = lang)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun setTheme(theme: String) {
        val updated = _settings.value.copy(theme = theme)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun toggleDarkMode() {
        val updated = _settings.value.copy(isDarkMode = !_settings.value.isDarkMode)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun setDefaultCurrency(currency: String) {
        val updated = _settings.value.copy(defaultCurrency = currency)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun toggleDevredenBakiye() {
        val updated = _settings.value.copy(enableDevredenBakiye = !_settings.value.enableDevredenBakiye)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    /**
     * This flag is passed to processMonthlyBreakdowns, which decides whether hidden transactions
     * are included.
     */
    fun toggleHiddenUnlocked(unlocked: Boolean) {
        val updated = _settings.value.copy(isHiddenUnlocked = unlocked)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun setupHiddenPin(pin: String) {
        // Setting up the hidden PIN unlocks hidden entries at once, without a verification step.
        val updated = _settings.value.copy(hiddenPin = pin, isHiddenUnlocked = true)
        _settings.value = updated
        prefs.saveSettings(updated)
    }

    fun verifyHiddenPin(pin: String): Boolean {
        if (pin == _settings.value.hiddenPin) {
            toggleHiddenUnlocked(true)
            return true
        }
        return false
    }

    // --- TRANSACTIONS ---
    fun addTransaction(
        type: String,
        amount: Double,
        currency: String,
        category: String,
        date: String,
        note: String,
        recurrence: String,
        isHidden: Boolean
    ) {
        viewModelScope.launch {
            // The id is the current epoch milliseconds, an underscore and a random four-digit
            // number, such as "<millis>_4821". It never contains "_recur_", so
            // getMonthlyBreakdowns always counts these as manual entries.
            val id = System.currentTimeMillis().toString() + "_" + (1000..9999).random()
            // The account id is read when the coroutine runs, not when the function is called.
            val tx = TransactionEntity(
                id = id,
                accountId = _settings.value.activeAccountId,
                type = type,
                amount = amount,
                currency = currency,
                category = category,
                date = date,
                note = note,
                recurrence = recurrence,
                isHidden = isHidden
            )
            repo.insertTransaction(tx)
        }
    }

    fun updateTransaction(tx: TransactionEntity) {
        viewModelScope.launch {
            // An edit reuses insertTransaction with the transaction's existing id instead of a
            // separate update call.
            repo.insertTransaction(tx)
        }
    }

    fun deleteTransaction(id: String) {
        viewModelScope.launch {
            repo.deleteTransaction(id)
        }
    }

    fun addAccount(name: String) {
        viewModelScope.launch {
            // The new account becomes active once the repository returns its id.
            val id = repo.addAccount(name)
            setActiveAccount(id)
        }
    }

    fun renameAccount(id: String, newName: String) {
        viewModelScope.launch {
            repo.renameAccount(id, newName)
        }
    }

    fun deleteAccount(id: String) {
        viewModelScope.launch {
            repo.deleteAccount(id)
            // If the deleted account was active, the selection falls back to "privat" after the
            // repository delete completes.
            if (_settings.value.activeAccountId == id) {
                setActiveAccount("privat")
            }
        }
    }

    fun addCategory(type: String, emoji: String, name: String) {
        viewModelScope.launch {
            // Categories are added and deleted in the scope of the currently active account.
            repo.addCategory(_settings.value.activeAccountId, type, emoji, name)
        }
    }

    fun updateCategory(category: CategoryEntity) {
        viewModelScope.launch {
            repo.updateCategory(category)
        }
    }

    fun deleteCategoryById(id: Long) {
        viewModelScope.launch {
            repo.deleteCategoryById(id)
        }
    }

    fun deleteCategory(type: String, emoji: String, name: String) {
        viewModelScope.launch {
            repo.deleteCategory(_settings.value.activeAccountId, type, emoji, name)
        }
    }

    fun restoreDefaultCategories(type: String) {
        viewModelScope.launch {
            repo.restoreDefaultCategories(type)
        }
    }

    /**
     * The repository flow is returned as-is, not shared through stateIn, so each caller collects
     * it separately.
     */
    fun getCategories(type: String): Flow<List<CategoryEntity>> {
        return repo.getCategories(type)
    }

    fun clearAllData() {
        viewModelScope.launch {
            // The steps run one after another in a single coroutine, so re-seeding starts only
            // after the wipe has completed.
            repo.clearAllData()
            repo.initDefaultDataIfEmpty()
            setActiveAccount("privat")
        }
    }

    fun setPeriod(p: String) {
        _selectedPeriod.value = p
    }

    fun setCpPeriod(p: String) {
        _selectedCpPeriod.value = p
    }

    // Data Export/Import
    suspend fun exportDataAsJson(): String {
        // Suspending, so callers must run it from their own coroutine; the view model adds no
        // scope or error handling.
        return repo.exportDataAsJson()
    }

    suspend fun importDataFromJson(jsonStr: String): Boolean {
        return repo.importDataFromJson(jsonStr)
    }

    fun insertTransactions(transactions: List<TransactionEntity>) {
        viewModelScope.launch {
            repo.insertTransactions(transactions)
        }
    }

    // Monthly chronological breakdown
    fun getMonthlyBreakdowns(rawList: List<TransactionEntity>): List<MonthlyBreakdown> {
        // Uses the active account and the hidden-unlock flag from the current settings snapshot.
        val list = repo.processMonthlyBreakdowns(rawList, _settings.value.activeAccountId, "", _settings.value.isHiddenUnlocked)
        val simpleDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = simpleDate.format(Date())
        // The month key is the first seven characters of the formatted date, in "yyyy-MM" form, so
        // string comparison orders months chronologically.
        val currentKey = if (today.length >= 7) today.substring(0, 7) else "2026-08"
        
        // If the day cannot be parsed, it falls back to 1, which means recurring-only future
        // months are hidden.
        val todayDay = try {
            today.split("-").let {
                if (it.size == 3) it[2].toInt() else 1
            }
        } catch (e: Exception) {
            1
        }

        // Before the 25th, hide future months that only hold recurring entries
        val filteredList = list.filter { m ->
            if (!m.isFutureMonth) {
                true
            } else {
                if (todayDay >= 25) {
                    true
                } else {
                    // Example: on day 10, a future month whose transactions all have "_recur_" in
                    // their ids is dropped, while one with a single manual entry stays; from day
                    // 25 on, every future month stays.
                    m.transactions.any { tx -> !tx.id.contains("_recur_") }
                }
            }
        }

        // Ensure current month exists even if 0 transactions
        val currentMonthExists = filteredList.any { it.monthKey == currentKey }
        val finalList = if (currentMonthExists) {
            filteredList
        } else {
            // The title is formatted with the default locale, so month names follow the device
            // language.
            val monthDisplayName = try {
                val parser = SimpleDateFormat("yyyy-MM", Locale.getDefault())
                val date = parser.parse(currentKey)
                date?.let { SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(it) } ?: "Ağustos 2026"
            } catch (e: Exception) {
                "Ağustos 2026"
            }
            // The empty month opens and closes with the balance of the latest earlier month
            val carried = filteredList.firstOrNull { it.monthKey < currentKey }?.netBalance ?: 0.0
            // An empty current month is added with zero income and expense; the remaining months
            // follow in descending key order.
            listOf(MonthlyBreakdown(
                monthKey = currentKey,
                monthYearTitle = monthDisplayName,
                startingCarryOver = carried,
                monthlyIncome = 0.0,
                monthlyExpense = 0.0,
                netBalance = carried,
                transactions = emptyList()
            )) + filteredList.filter { it.monthKey != currentKey }.sortedByDescending { it.monthKey }
        }

        // Ensure current month is always first, and others are sorted by descending month key
        val currentMonthBreakdown = finalList.first { it.monthKey == currentKey }
        // Re-sorting applies even when the current month already existed at some other position.
        // The first call above cannot fail, because finalList always contains currentKey.
        val otherMonths = finalList.filter { it.monthKey != currentKey }.sortedByDescending { it.monthKey }

        return listOf(currentMonthBreakdown) + otherMonths
    }
}
