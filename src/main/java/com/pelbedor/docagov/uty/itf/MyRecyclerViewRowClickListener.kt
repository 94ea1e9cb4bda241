/*
 * Reports the adapter position of a tapped row; being a fun interface, it can be passed as a
 * lambda.
 */
package com.pelbedor.docagov.uty.itf

fun interface MyRecyclerViewRowClickListener {
    fun onRowClicked(position: Int)
}
