package com.ixlavio.kinesis

import com.ixlavio.kinesis.views.fragments.LoginFragment
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import org.junit.Test

class StartUpTest : AppTestBase() {
    @Test
    fun splashThenLoginThenMenu() {
        login()
        waitForScreen<MainMenuFragment>()
        println(screenText())
    }
}
