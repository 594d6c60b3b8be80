/*
 * Event severity levels, declared from None up to High_Severity.
 */
package com.ixlavio.kinesis.constants

enum class EventSeverity {
    None,
    Low_Severity,
    Medium_Severity,
    High_Severity
}
