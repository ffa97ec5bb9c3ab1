package com.briledor.android.library.utils

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

/**
 * A view model whose `@OnLifecycleEvent` methods follow the lifecycle given to [registerLifecycle].
 */
open class BaseAndroidViewModel(val app: Application) : AndroidViewModel(app), LifecycleObserver {

    fun registerLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }
}
