package com.calvalio.photocleaner

import android.app.Application

/**
 * Holds the Application; PhotoCleanerApp sets it first thing in onCreate.
 */
object App {
    private lateinit var app: Application

    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    fun getInstance(): Application = app
}
