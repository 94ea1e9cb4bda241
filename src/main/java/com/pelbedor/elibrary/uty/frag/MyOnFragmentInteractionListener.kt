package com.pelbedor.elibrary.uty.frag

/** Implemented by the activity that hosts a fragment; the fragment reports its name or title. */
interface MyOnFragmentInteractionListener {
    fun onFragmentInteraction(str: String)
}
