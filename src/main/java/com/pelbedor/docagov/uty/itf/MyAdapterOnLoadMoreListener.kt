/*
 * Called by a list adapter to fetch and append the next page of rows.
 */
package com.pelbedor.docagov.uty.itf

interface MyAdapterOnLoadMoreListener {
    fun onLoadMore()
}
