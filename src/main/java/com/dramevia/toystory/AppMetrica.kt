package com.dramevia.toystory

import android.app.Application

import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class AppMetrica : Application() {
    /**
     * Runs once per process, before any activity is created, so the SDK is active for every
     * screen.
     */
    override fun onCreate() {
        super.onCreate()
        // Creating the library configuration.
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
