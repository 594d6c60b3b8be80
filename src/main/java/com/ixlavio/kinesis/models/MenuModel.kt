package com.ixlavio.kinesis.models

import com.ixlavio.kinesis.constants.MenuItem

/** One menu tile: what it opens, its title and image resources, and whether it is locked/badged. */
data class MenuModel(
    var buttonType: MenuItem = MenuItem.No_Tag,
    var menuTitle: Int = 0,
    var menuImage: Int = 0,
    var locked: Boolean = false,
    var badged: Boolean = false
)
