package com.ixlavio.kinesis.baseclasses

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.helperclasses.DisplayHelper

/** Base of the singleton helpers: shared log and display metrics. */
open class BaseHelper {

    /**
     * These are fetched on each access and never stored in the helper.
     */
    val log: LoggingService
        get() = LoggingService.getSharedService()

    val display: DisplayHelper
        get() = DisplayHelper.getInstance()
}
