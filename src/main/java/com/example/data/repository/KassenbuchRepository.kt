/*
 * Manages the bookkeeping data (accounts, income and expense categories, and transactions) by
 * wrapping a KassenbuchDao, and builds monthly summaries on top of it. On first start
 * initDefaultDataIfEmpty seeds accounts and categories. On later starts it renames two accounts in
 * place. The account, category and transaction methods pass straight through to the DAO. Export
 * and import turn the three tables into one JSON object and back. processMonthlyBreakdowns works
 * only on a list the caller passes in: it adds generated recurring copies, groups by month and
 * chains each month's closing balance into the next month's opening balance.
 */
package com.example.data.repository

import com.example.data.db.AccountEntity
import com.example.data.db.CategoryEntity
import com.example.data.db.KassenbuchDao
import com.example.data.db.TransactionEntity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own. Everything lives in the DAO, so several instances over the
 * same DAO see the same data.
 */
class KassenbuchRepository(private val dao: KassenbuchDao) {
    /**
     * Both flows are obtained from the DAO once, at construction. Collectors share these instances
     * instead of opening a new query each time.
     */
    val allAccounts: Flow<List<AccountEntity>> = dao.getAllAccounts()
    val allTransactions: Flow<List<TransactionEntity>> = dao.getAllTransactions()

    // Seed initial data
    suspend fun initDefaultDataIfEmpty() {
        // Accounts and categories are checked separately. A database that has accounts but no
        // categories still gets the default categories below.
        if (dao.getAccountCount() == 0) {
            // The fixed ids in this list are what other code and the category defaults refer to.
            // All seeded categories point at the "privat" account.
            val defaultAccounts = listOf(
                AccountEntity("privat", "🏠 PRIVAT", sortOrder = 0),
                AccountEntity("geschaeft", "💼 BUSINESS", sortOrder = 1),
                AccountEntity("ev1", "🏡 EV 1", sortOrder = 2),
                AccountEntity("vertraege", "📄 SÖZLEŞMELERİM", sortOrder = 3),
                AccountEntity("yazlik", "🏖️ YAZLIK", sortOrder = 4),
                AccountEntity("depo", "📦 DEPO", sortOrder = 5),
                AccountEntity("buero", "🏢 BÜRO", sortOrder = 6)
            )
            // Runs only when the account table is empty, so accounts a user renamed or deleted are
            // not recreated on later starts.
            dao.insertAccounts(defaultAccounts)
        } else {
            // Migrate old names if they exist
            val existing = dao.getAllAccounts().first()
            // Account "ev2" keeps its id and only gets the new name. Each account is renamed
            // only while it still contains its old name, so a name the user chose later is kept.
            val updated = existing.map {
                // Any account that matches neither case is returned unchanged. Running the
                // migration on every start therefore changes nothing after the first time.
                when {
                    it.id == "ev2" && it.name.contains("EV 2") -> it.copy(name = "📄 SÖZLEŞMELERİM")
                    it.id == "geschaeft" && it.name.contains("GESCHÄFTLICH") -> it.copy(name = "💼 BUSINESS")
                    else -> it
                }
            }
            // Writes the whole mapped list back through insertAccounts, including accounts that
            // were not renamed.
            dao.insertAccounts(updated)
        }

        // Seeds 11 income and 26 expense categories, and only when no category exists at all.
        if (dao.getCategoryCount() == 0) {
            // Seed Income Categories
            val defaultIncomeCats = listOf(
                CategoryEntity(accountId = "privat", type = "income", emoji = "💰", name = "Maaş/Gehalt"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🏠", name = "Kira Geliri"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🎁", name = "Hediye"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "💸", name = "Yan Gelir"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "📈", name = "Yatırım"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🔄", name = "Geri Ödeme"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "👨‍👩‍👧", name = "Kindergeld"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🏛️", name = "Devlet Yardımı"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "📦", name = "Satış"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🏦", name = "Banka / Kontoauszug"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "➕", name = "Diğer")
            )
            // Seed Expense Categories
            val defaultExpenseCats = listOf(
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏠", name = "Kira/Miete"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "⚡", name = "Faturalar"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "📱", name = "Telefon&İnternet"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🛒", name = "Market"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🍽️", name = "Restoran"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🚗", name = "Ulaşım"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏥", name = "Sağlık"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "💊", name = "Eczane"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "👕", name = "Giyim"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🎬", name = "Eğlence"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "📺", name = "Streaming/Abos"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏋️", name = "Spor"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "📚", name = "Eğitim"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🧒", name = "Çocuk"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🐱", name = "Evcil Hayvan"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🎁", name = "Hediye"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏖️", name = "Tatil"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏦", name = "Sigorta"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "💳", name = "Kredi"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🧹", name = "Ev Bakımı"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🕌", name = "Sadaka/Zekât"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "☕", name = "Kafe"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "✂️", name = "Bakım"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🔧", name = "Tamirat"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏦", name = "Banka / Kontoauszug"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "➕", name = "Diğer")
            )
            // Both types go in one call, income first, so their relative order follows this
            // concatenation.
            dao.insertCategories(defaultIncomeCats + defaultExpenseCats)
        }
    }

    // Categories
    fun getCategories(accountId: String, type: String): Flow<List<CategoryEntity>> = 
        dao.getCategoriesByType(type)
    fun getCategories(type: String): Flow<List<CategoryEntity>> = 
        dao.getCategoriesByType(type)

    /**
     * A blank emoji falls back to the pin emoji, and the name is trimmed while the emoji is stored
     * as given. For example, ("privat", "expense", " ", " Gym ") stores the pin emoji and the name
     * "Gym".
     */
    suspend fun addCategory(accountId: String, type: String, emoji: String, name: String) {
        dao.insertCategory(
            CategoryEntity(
                accountId = accountId,
                type = type,
                emoji = emoji.ifBlank { "📌" },
                name = name.trim()
            )
        )
    }

    suspend fun updateCategory(category: CategoryEntity) {
        dao.updateCategory(category)
    }

    suspend fun deleteCategoryById(id: Long) {
        dao.deleteCategoryById(id)
    }

    suspend fun deleteCategory(accountId: String, type: String, emoji: String, name: String) {
        dao.deleteCategoryByDetails(type, emoji, name)
    }

    /**
     * Resets one category type to the built-in list and drops any categories the user added or
     * edited for that type.
     */
    suspend fun restoreDefaultCategories(type: String) {
        val defaults = if (type == "income") {
            // These lists match the ones seeded in initDefaultDataIfEmpty. Changing one set
            // without the other makes a restore differ from a fresh install.
            listOf(
                CategoryEntity(accountId = "privat", type = "income", emoji = "💰", name = "Maaş/Gehalt"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🏠", name = "Kira Geliri"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🎁", name = "Hediye"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "💸", name = "Yan Gelir"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "📈", name = "Yatırım"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🔄", name = "Geri Ödeme"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "👨‍👩‍👧", name = "Kindergeld"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🏛️", name = "Devlet Yardımı"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "📦", name = "Satış"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "🏦", name = "Banka / Kontoauszug"),
                CategoryEntity(accountId = "privat", type = "income", emoji = "➕", name = "Diğer")
            )
        } else {
            listOf(
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏠", name = "Kira/Miete"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "⚡", name = "Faturalar"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "📱", name = "Telefon&İnternet"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🛒", name = "Market"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🍽️", name = "Restoran"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🚗", name = "Ulaşım"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏥", name = "Sağlık"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "💊", name = "Eczane"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "👕", name = "Giyim"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🎬", name = "Eğlence"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "📺", name = "Streaming/Abos"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏋️", name = "Spor"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "📚", name = "Eğitim"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🧒", name = "Çocuk"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🐱", name = "Evcil Hayvan"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🎁", name = "Hediye"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏖️", name = "Tatil"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏦", name = "Sigorta"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "💳", name = "Kredi"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🧹", name = "Ev Bakımı"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🕌", name = "Sadaka/Zekât"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "☕", name = "Kafe"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "✂️", name = "Bakım"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🔧", name = "Tamirat"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "🏦", name = "Banka / Kontoauszug"),
                CategoryEntity(accountId = "privat", type = "expense", emoji = "➕", name = "Diğer")
            )
        }
        // The delete runs before the insert, so a restored default does not sit next to an older
        // copy with the same details.
        dao.deleteCategoriesByType(type)
        dao.insertCategories(defaults)
    }

    // Transactions
    fun getTransactionsForAccount(accountId: String): Flow<List<TransactionEntity>> = 
        dao.getTransactionsForAccount(accountId)

    suspend fun insertTransaction(transaction: TransactionEntity) {
        dao.insertTransaction(transaction)
    }

    suspend fun insertTransactions(transactions: List<TransactionEntity>) {
        dao.insertTransactions(transactions)
    }

    suspend fun deleteTransaction(id: String) {
        dao.deleteTransaction(id)
    }

    // Add/rename/delete accounts
    suspend fun addAccount(name: String): String {
        // The id comes from the current time in milliseconds, so accounts added later get
        // lexically larger numeric suffixes.
        val id = "acct_${System.currentTimeMillis()}"
        dao.insertAccount(AccountEntity(id = id, name = name, isCustom = true))
        return id
    }

    suspend fun renameAccount(id: String, newName: String) {
        // The stored account keeps its other fields, so its place in the list stays.
        val existing = dao.getAllAccounts().first().firstOrNull { it.id == id }
        // Reads the current account list once. If the id is found, only the name changes and
        // sortOrder and isCustom are kept. If it is not found, a new custom account is written
        // under that id.
        dao.insertAccount(existing?.copy(name = newName) ?: AccountEntity(id = id, name = newName, isCustom = true))
    }

    suspend fun deleteAccount(id: String) {
        // Only the account row and its transactions are removed. Categories carry an accountId but
        // are left untouched here.
        dao.deleteAccount(id)
        dao.deleteTransactionsForAccount(id)
    }

    /**
     * Empties all three tables. A later call to initDefaultDataIfEmpty then sees zero accounts and
     * zero categories and seeds both again.
     */
    suspend fun clearAllData() {
        dao.deleteAllTransactions()
        dao.deleteAllAccounts()
        dao.deleteAllCategories()
    }

    // Export data as JSON String
    suspend fun exportDataAsJson(): String {
        val root = JSONObject()
        root.put("app", "Kassenbuch-26")
        root.put("version", "2.0.0")
        root.put("timestamp", System.currentTimeMillis())
        root.put("copyright", "© 2026 Example Software")
        
        // first() takes one snapshot of each table's current list, so the export reflects the data
        // at this moment and does not keep collecting.
        val accts = dao.getAllAccounts().first()
        val txs = dao.getAllTransactions().first()
        val cats = dao.getAllCategories().first()

        val acctsArr = JSONArray()
        accts.forEach {
            val obj = JSONObject()
            obj.put("id", it.id)
            obj.put("name", it.name)
            obj.put("isCustom", it.isCustom)
            obj.put("sortOrder", it.sortOrder)
            acctsArr.put(obj)
        }
        root.put("accounts", acctsArr)

        val catsArr = JSONArray()
        cats.forEach {
            val obj = JSONObject()
            // The category id is exported, and import reads it back with optLong. A file edited to
            // drop the id is imported with id 0.
            obj.put("id", it.id)
            obj.put("accountId", it.accountId)
            obj.put("type", it.type)
            obj.put("emoji", it.emoji)
            obj.put("name", it.name)
            catsArr.put(obj)
        }
        root.put("categories", catsArr)

        val txsArr = JSONArray()
        txs.forEach {
            val obj = JSONObject()
            obj.put("id", it.id)
            obj.put("accountId", it.accountId)
            obj.put("type", it.type)
            obj.put("amount", it.amount)
            obj.put("currency", it.currency)
            obj.put("category", it.category)
            obj.put("date", it.date)
            obj.put("note", it.note)
            obj.put("recurrence", it.recurrence)
            obj.put("isHidden", it.isHidden)
            txsArr.put(obj)
        }
        root.put("transactions", txsArr)

        // The argument 2 indents each nesting level by two spaces. Passing no argument would give
        // a single compact line.
        return root.toString(2) // Pretty printed JSON
    }

    // Import data from JSON String
    suspend fun importDataFromJson(jsonStr: String): Boolean {
        try {
            // Invalid JSON, or a missing required field (id, name, type, amount, category, date),
            // throws a JSONException. The catch below turns it into a false result.
            val root = JSONObject(jsonStr)
            if (root.has("accounts")) {
                val acctsArr = root.getJSONArray("accounts")
                val acctList = mutableListOf<AccountEntity>()
                // All three sections are optional, and each one is handled only when its key is
                // present.
                for (i in 0 until acctsArr.length()) {
                    val o = acctsArr.getJSONObject(i)
                    acctList.add(AccountEntity(
                        id = o.getString("id"),
                        name = o.getString("name"),
                        isCustom = o.optBoolean("isCustom", false),
                        sortOrder = o.optInt("sortOrder", 0)
                    ))
                }
                // Accounts are inserted as one batch once all entries parse. An empty array skips
                // the DAO call.
                if (acctList.isNotEmpty()) dao.insertAccounts(acctList)
            }

            if (root.has("categories")) {
                val catsArr = root.getJSONArray("categories")
                val catList = mutableListOf<CategoryEntity>()
                for (i in 0 until catsArr.length()) {
                    val o = catsArr.getJSONObject(i)
                    // Fields that may be missing get defaults: accountId "privat", the pin emoji
                    // and id 0. Type and name stay required.
                    catList.add(CategoryEntity(
                        id = o.optLong("id", 0L),
                        accountId = o.optString("accountId", "privat"),
                        type = o.getString("type"),
                        emoji = o.optString("emoji", "📌"),
                        name = o.getString("name")
                    ))
                }
                if (catList.isNotEmpty()) dao.insertCategories(catList)
            }

            if (root.has("transactions")) {
                val txsArr = root.getJSONArray("transactions")
                val txList = mutableListOf<TransactionEntity>()
                for (i in 0 until txsArr.length()) {
                    val o = txsArr.getJSONObject(i)
                    // Missing optional fields get defaults: accountId "privat", currency "EUR", an
                    // empty note, empty recurrence (so no repeats are generated) and isHidden
                    // false.
                    txList.add(TransactionEntity(
                        id = o.getString("id"),
                        accountId = o.optString("accountId", "privat"),
                        type = o.getString("type"),
                        amount = o.getDouble("amount"),
                        currency = o.optString("currency", "EUR"),
                        category = o.getString("category"),
                        date = o.getString("date"),
                        note = o.optString("note", ""),
                        recurrence = o.optString("recurrence", ""),
                        isHidden = o.optBoolean("isHidden", false)
                    ))
                }
                // Transactions are written last, after accounts and categories, in the same order
                // the export writes them.
                if (txList.isNotEmpty()) dao.insertTransactions(txList)
            }
            return true
        } catch (e: Exception) {
            // The error is only printed. Callers learn of the failure through the false return
            // value.
            e.printStackTrace()
            return false
        }
    }

    // Processes monthly breakdown from raw entities, generating injected recurring transactions
    fun processMonthlyBreakdowns(
        rawTransactions: List<TransactionEntity>,
        accountId: String,
        targetMonthYear: String, // e.g. "2026-08"
        showHidden: Boolean
    ): List<MonthlyBreakdown> {
        // Works only on the given list and never reads the DAO. Passing the full transaction list
        // is fine, because rows of other accounts are dropped here.
        val accountTxs = rawTransactions.filter { it.accountId == accountId }
        val filteredTxs = if (showHidden) accountTxs else accountTxs.filter { !it.isHidden }

        // Own transactions plus generated recurring copies
        val expandedList = mutableListOf<TransactionEntity>()

        // Today's date is the cutoff for the totals
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The yyyy-MM-dd form lets later checks compare dates as plain strings. For example, a
        // transaction dated on a day later than todayStr compares greater than it and is not
        // counted.
        var todayStr = sdf.format(Date())
        
        // The month key is the first seven characters, yyyy-MM. A shorter string falls back to the
        // fixed key literal.
        val currentMonthKey = if (todayStr.length >= 7) todayStr.substring(0, 7) else "2026-08"

        // Generate recurring items up to 1 year from today
        val regGenEndCal = Calendar.getInstance()
        // The horizon is the current time plus one year. It bounds how far forward recurring
        // copies are generated.
        regGenEndCal.add(Calendar.YEAR, 1) // go 1 year beyond today to populate scheduled runs

        filteredTxs.forEach { originalTx ->
            expandedList.add(originalTx)
            // Only non-empty recurrence values other than "none" enter expansion. The original row
            // has already been added whether or not it repeats.
            if (!originalTx.recurrence.isNullOrEmpty() && originalTx.recurrence != "none") {
                try {
                    // An unparsable date ends work on this transaction only. The original stays in
                    // the list without copies.
                    val originDate = sdf.parse(originalTx.date) ?: return@forEach
                    val startCal = Calendar.getInstance().apply { time = originDate }
                    
                    // We start simulating from this original tx date. If they have recurrence, generate events from start date up to regGenEndCal limit
                    val currCal = startCal.clone() as Calendar
                    // The count starts at 0 and is raised before the first add, so the first copy
                    // lies one period after the start and the original is not duplicated.
                    var occurrence = 0
                    
                    // Copies run up to the one-year horizon, however long ago the series began.
                    while (true) {
                        // Each occurrence is counted from the start date. Calendar clamps to the
                        // month's last day, so a monthly series starting on 2024-01-31 goes to
                        // 2024-02-29 and back to 2024-03-31.
                        occurrence++
                        currCal.time = startCal.time
                        // Any recurrence value other than weekly, monthly or yearly leaves the
                        // loop at once without copies. For example, a monthly series that started
                        // three months ago gets 15 copies: 3 in the past and 12 up to the horizon.
                        when (originalTx.recurrence) {
                            "weekly" -> currCal.add(Calendar.WEEK_OF_YEAR, occurrence)
                            "monthly" -> currCal.add(Calendar.MONTH, occurrence)
                            "yearly" -> currCal.add(Calendar.YEAR, occurrence)
                            else -> break
                        }
                        
                        // The parsed start has a time of midnight while the horizon carries the
                        // current time. A copy falling on the horizon's calendar day is therefore
                        // still included.
                        if (currCal.after(regGenEndCal)) break
                        
                        val nextDateStr = sdf.format(currCal.time)
                        // The generated id joins the original id and the copy's date. The same
                        // series and date always yield the same id across calls.
                        val idSynthetic = "${originalTx.id}_recur_$nextDateStr"
                        
                        // Do we already have a real DB record with this exact ID?
                        val alreadyExistsInDB = filteredTxs.any { it.id == idSynthetic }
                        // A stored transaction already carrying that exact id replaces the
                        // generated copy, so a saved edit of one occurrence is not shown twice.
                        if (!alreadyExistsInDB) {
                            // Copies keep the original's amount, type, category and hidden flag.
                            // Only the id, the date and the note marker change.
                            val synthTx = originalTx.copy(
                                id = idSynthetic,
                                date = nextDateStr,
                                note = if (originalTx.note.isEmpty()) "(Tekrarlayan)" else originalTx.note + " (Tekrarlayan)"
                            )
                            expandedList.add(synthTx)
                        }
                    }
                } catch (e: Exception) {
                    // Ignore parse issues
                }
            }
        }

        // Group by month key (yyyy-MM)
        val monthlyGrouped = expandedList.groupBy { 
            // Dates shorter than seven characters are grouped under the fixed fallback key rather
            // than dropped.
            if (it.date.length >= 7) it.date.substring(0, 7) else "2026-08" 
        }

        // Month keys, oldest first
        val allMonthKeys = monthlyGrouped.keys.sorted()
        // yyyy-MM keys sort chronologically as strings, which the carry-over chain below depends
        // on.
        if (allMonthKeys.isEmpty()) return emptyList()

        val breakdownList = mutableListOf<MonthlyBreakdown>()
        // Starts at zero, so the oldest month always opens with a carry-over of 0.0.
        var runningCarryOver = 0.0 // balance carried over from previous months

        // Both formatters use the device locale, so the month title's language follows the device
        // settings.
        val sdfMonthHeader = SimpleDateFormat("MMMM yyyy", Locale.getDefault())

        val sdfKey = SimpleDateFormat("yyyy-MM", Locale.getDefault())

        allMonthKeys.forEach { monthKey ->
            val monthTxs = monthlyGrouped[monthKey] ?: emptyList()
            var monthInc = 0.0
            var monthExp = 0.0
            
            // Future months are projected only
            val isFuture = monthKey > currentMonthKey
            
            // Accumulate ONLY values up to TODAY
            if (!isFuture) {
                // Future months add nothing, so their balance equals their opening carry-over. In
                // the current month, copies dated after today are shown but not summed. For
                // example, income 200.0 and expense 50.0 close the first month at 150.0; a
                // following month with expense 40.0 closes at 110.0, and a future month after it
                // still shows 110.0.
                monthTxs.forEach { tx ->
                    if (tx.date <= todayStr) {
                        // Every type other than "income" counts as an expense.
                        if (tx.type == "income") {
                            monthInc += tx.amount
                        } else {
                            monthExp += tx.amount
                        }
                    }
                }
            }

            // If the key cannot be parsed, for example because it is malformed, the raw key is
            // used as the title instead.
            val titleStr = try {
                val dt = sdfKey.parse(monthKey)
                if (dt != null) sdfMonthHeader.format(dt) else monthKey
            } catch (e: Exception) {
                monthKey
            }

            // netBalance is the closing balance: carry-over plus this month's net. With a
            // carry-over of 100.0, income 50.0 and expense 30.0, it is 120.0.
            val netEnding = runningCarryOver + monthInc - monthExp

            // Each month's list is sorted newest date first, but the totals above do not depend on
            // that order.
            breakdownList.add(
                MonthlyBreakdown(
                    monthKey = monthKey,
                    monthYearTitle = titleStr,
                    startingCarryOver = runningCarryOver,
                    monthlyIncome = monthInc,
                    monthlyExpense = monthExp,
                    netBalance = netEnding,
                    transactions = monthTxs.sortedByDescending { it.date },
                    isFutureMonth = isFuture
                )
            )
            // This month's closing balance becomes the next month's opening balance. That is why
            // months must be processed oldest first before the list is reversed.
            runningCarryOver = netEnding
        }

        // Return breakdowns with newest month first
        return breakdownList.reversed()
    }
}
