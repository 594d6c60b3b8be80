package com.ixlavio.kinesis.models.individual

import com.ixlavio.kinesis.constants.Fragments

/** One step of the navigation path; two steps are equal when they are the same screen. */
data class FragmentModel(val fragment: Fragments) {
    /**
     * title is outside the constructor, so equals and hashCode ignore it.
     */
    var title: String = ""
}
