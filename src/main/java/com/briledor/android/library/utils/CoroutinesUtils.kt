/*
 * Top-level shortcuts that start coroutines in GlobalScope or switch the current coroutine to
 * Dispatchers.IO or Main, so call sites pick the dispatcher by function name.
 */
package com.briledor.android.library.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun launch(dispatcher: CoroutineDispatcher = Dispatchers.IO, block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(dispatcher, block = block)

fun launchIo(block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(Dispatchers.IO, block = block)

fun launchMain(block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(Dispatchers.Main, block = block)

suspend fun <T> withContextMain(block: suspend CoroutineScope.() -> T) : T = withContext(Dispatchers.Main, block = block)

suspend fun <T> withContextIo(block: suspend CoroutineScope.() -> T) : T = withContext(Dispatchers.IO, block = block)

fun <T> asyncIo(block: suspend CoroutineScope.() -> T) = GlobalScope.async(Dispatchers.IO, block = block)

/**
 * Runs a plain, non-suspending block on IO and suspends until its value is ready; an exception
 * from block is rethrown here by await.
 */
suspend fun <T> asyncIoAwait(block: () -> T) = GlobalScope.async(Dispatchers.IO) {
    block()
}.await()

/**
 * A null result means either that block threw a Throwable, which is swallowed, or that block
 * itself returned null.
 */
fun <T> safe(block: () -> T): T? {
    var result: T? = null
    try {
        result = block()
    } catch (_: Throwable) {

    }
    return result
}
