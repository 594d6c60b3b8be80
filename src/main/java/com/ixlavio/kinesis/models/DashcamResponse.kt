/*
 * Holds a found count and a map from string keys to booleans.
 */
package com.ixlavio.kinesis.models

import java.util.HashMap

class DashcamResponse {
    var found =  0
    var items = HashMap<String,Boolean>()
}
