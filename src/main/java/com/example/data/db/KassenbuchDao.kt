/*
 * Room queries and writes for the account, category and transaction tables. The Flow-returning
 * reads emit their whole list again whenever a table they read changes, while the suspend calls
 * run once and return. Every insert uses REPLACE, so inserting a row whose primary key already
 * exists overwrites that row.
 */
package com.example.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface KassenbuchDao {
    // Accounts
    @Query("SELECT * FROM accounts ORDER BY sortOrder, name")
    fun getAllAccounts(): Flow<List<AccountEntity>>

    /**
     * COUNT(*) returns 0 on an empty table, never null.
     */
    @Query("SELECT COUNT(*) FROM accounts")
    suspend fun getAccountCount(): Int

    /**
     * An account whose id is already present overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccount(account: AccountEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccounts(accounts: List<AccountEntity>)

    @Query("DELETE FROM accounts WHERE id = :id")
    suspend fun deleteAccount(id: String)

    @Query("DELETE FROM accounts")
    suspend fun deleteAllAccounts()

    // Categories
    @Query("SELECT * FROM categories ORDER BY id")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories WHERE type = :type ORDER BY id")
    fun getCategoriesByType(type: String): Flow<List<CategoryEntity>>

    @Query("SELECT COUNT(*) FROM categories")
    suspend fun getCategoryCount(): Int

    /**
     * A category with id 0 gets a newly generated key; a nonzero id that already exists is
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategory(category: CategoryEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    /**
     * Matches by primary key; an id with no row changes nothing.
     */
    @Update
    suspend fun updateCategory(category: CategoryEntity)

    @Query("DELETE FROM categories WHERE id = :id")
    suspend fun deleteCategoryById(id: Long)

    /**
     * Removes every row equal in all three columns, so duplicates go together.
     */
    @Query("DELETE FROM categories WHERE type = :type AND emoji = :emoji AND name = :name")
    suspend fun deleteCategoryByDetails(type: String, emoji: String, name: String)

    @Query("DELETE FROM categories WHERE type = :type")
    suspend fun deleteCategoriesByType(type: String)

    @Query("DELETE FROM categories")
    suspend fun deleteAllCategories()

    // Transactions
    @Query("SELECT * FROM transactions ORDER BY date DESC")
    fun getAllTransactions(): Flow<List<TransactionEntity>>

    /**
     * date is text, so descending order is newest first only for zero-padded yyyy-MM-dd values
     * like those the entry form asks for.
     */
    @Query("SELECT * FROM transactions WHERE accountId = :accountId ORDER BY date DESC")
    fun getTransactionsForAccount(accountId: String): Flow<List<TransactionEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(transaction: TransactionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransactions(transactions: List<TransactionEntity>)

    @Query("DELETE FROM transactions WHERE id = :id")
    suspend fun deleteTransaction(id: String)

    @Query("DELETE FROM transactions WHERE accountId = :accountId")
    suspend fun deleteTransactionsForAccount(accountId: String)

    @Query("DELETE FROM transactions")
    suspend fun deleteAllTransactions()
}
