/*
 * Pairs an emoji string with a name for one category entry.
 */
package com.example.data.repository

data class CategoryItem(
    val emoji: String,
    val name: String
)
