package com.ixlavio.kinesis.models.performance

import com.google.gson.annotations.SerializedName
import com.ixlavio.kinesis.R

/**
 * Colours of a breakdown row (Gson model): strong and light as "#RRGGBB" from the server, or the
 * colour resources strongInt and lightInt when made in the app from a score.
 */
class DetailedReportDisplayColours(
    @SerializedName("strong") var strong: String = "#9E9E9E",
    @SerializedName("name") var name: String = "",
    @SerializedName("light") var light: String = "#EEEEEE",
    @Transient var strongInt: Int = R.color.strong_grey,
    @Transient var lightInt: Int = R.color.light_grey
)
