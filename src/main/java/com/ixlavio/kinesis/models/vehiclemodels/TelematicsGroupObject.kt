package com.ixlavio.kinesis.models.vehiclemodels

/**
 * One telematics object group as the telematics-object-groups endpoint returns it (Gson model);
 * type "3" marks a driver group.
 */
data class TelematicsGroupObject(
    val id: String = "",
    val name: String = "",
    val color: String = "",
    val type: String = "",
    val members: Int = 0
) {
    /**
     * New group models start visible, that is chosen, and keep this group's id so vehicles can
     * match it.
     */
    fun CreateGroupModel(): GroupModel {
        return GroupModel(id, name, color, members, true, type)
    }
}
