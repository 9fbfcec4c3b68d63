package com.example.ui.screens

/**
 * Content type provider that returns null for every item.
 */
object GridItemsType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
