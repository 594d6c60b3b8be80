/*
 * The five notification sort fields, without a direction.
 */
package com.ixlavio.kinesis.constants

enum class NotificationOrderType {
    Name,
    Reg,
    DateTime,
    Speed,
    Mile
}
