package com.ixlavio.kinesis.views.fragments

/**
 * A group always sent first, ahead of the saved driver groups, when the driver list rebuilds its
 * selection from settings; empty means there is none.
 */
const val DefaultGroup = ""
