/*
 * Menu host contract: handles a pressed MenuItem tag, reports its Fragments value, and runs blocks
 * through runOnMain.
 */
package com.ixlavio.kinesis.interfaces

import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem

interface MenuItemInterface{
    fun buttonPressed(tag: MenuItem)
    fun fragmentName() : Fragments
    fun <T> runOnMain(block: () -> T)
}
