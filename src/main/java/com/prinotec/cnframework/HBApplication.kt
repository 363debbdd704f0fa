package com.prinotec.cnframework

import android.app.Application
import android.content.Context

/**
 * The application base of the maker's framework: it hands the application and its context to code
 * that has neither, from the moment the base context is attached.
 */
open class HBApplication : Application() {

    companion object {
        lateinit var application: Application
        lateinit var context: Context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        application = this
        context = this
    }
}
