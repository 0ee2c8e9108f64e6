/*
 * Builds explicit intents for a class and starts activities so that a missing or forbidden target
 * gives false instead of an exception. startActivitySafe first asks the package manager whether
 * anything resolves the intent, then starts it and turns the two caught exceptions into a logged
 * false.
 */
package com.yandex.pay.core.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log

internal inline fun <reified T : Any> Context.intentFor(): Intent {
    return createIntent(this, T::class.java)
}

internal fun Context.startActivitySafe(intent: Intent): Boolean {
    val resolveInfo = packageManager.resolveActivity(intent, 0)

    if (resolveInfo == null) {
        return false
    }

    // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a context that is not an
    // activity. newTask adds the flag to the caller's own intent object.
    if (this !is Activity) {
        intent.newTask()
    }

    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Log.e(TAG, "Failed to start activity", e)
        false
    } catch (e: SecurityException) {
        Log.e(TAG, "Failed to start activity", e)
        false
    }
}

private const val TAG = "contextUtils"

internal fun <T : Any> createIntent(ctx: Context, clazz: Class<out T>): Intent {
    return Intent(ctx, clazz)
}

private fun Intent.newTask(): Intent {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return this
}
