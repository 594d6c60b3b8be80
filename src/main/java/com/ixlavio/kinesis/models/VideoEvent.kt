/*
 * One event: an eventTime string and an sssUrl string, both empty at first.
 */
package com.ixlavio.kinesis.models

class VideoEvent{
    var eventTime = ""
    var sssUrl = ""
}
