/*
 * Declares a search input view that sets its text directly, from a resource id or as the query,
 * and shows or hides loading.
 */
package com.talnemex.v3.contract

interface SearchInputViewContract {
    fun setText(text: String)
    fun showLoading()
    fun setTextFromResource(id: Int)
    fun hideLoading()
    fun setQuery(query: String)
}
