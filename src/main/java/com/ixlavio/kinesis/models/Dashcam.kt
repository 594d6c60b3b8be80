/*
 * Mutable record for one dashcam clip; every field starts at zero or empty.
 */
package com.ixlavio.kinesis.models

class Dashcam {
    var dashcamNumber = 0
    var lat = 0.0
    var lon = 0.0
    var date = ""
    var time = ""
    var videoUrl = ""
    var start = ""
    var address = ""
}
