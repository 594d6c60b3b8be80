package com.ixlavio.kinesis.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixlavio.kinesis.constants.SettingsConstants

/**
 * One setting row per key; setting_type names the slot that holds the value.
 */
@Entity
data class Setting(
    @PrimaryKey val setting_key: String,
    val setting_type: String,
    val setting_integer: Int,
    val setting_boolean: Boolean,
    val setting_long: Long,
    val setting_string: String,
    val setting_float: Float
) {
    /** The value as a string, taken from the slot that setting_type names. */
    fun settingValue(): String? {
        // Only the slot named by setting_type is read; any other type, including the string one,
        // returns setting_string, e.g. Settings_Float with 1.5 gives "1.5", Settings_Boolean gives
        // "true".
        return when (setting_type) {
            SettingsConstants.SettingsDataTypes.Settings_Integer.name -> setting_integer.toString()
            SettingsConstants.SettingsDataTypes.Settings_Boolean.name -> setting_boolean.toString()
            SettingsConstants.SettingsDataTypes.Settings_Long.name -> setting_long.toString()
            SettingsConstants.SettingsDataTypes.Settings_Float.name -> setting_float.toString()
            else -> setting_string
        }
    }
}
