package com.ixlavio.kinesis.models.filtercontainers

/**
 * One row of a group filter list: the group's name and whether it is chosen.
 */
data class FilterGroup(
    var groupName: String = "",
    var selected: Boolean = false
)
