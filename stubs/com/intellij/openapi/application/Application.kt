// Stand-in for the host platform (not to be had here).
package com.intellij.openapi.application

import java.awt.EventQueue
import java.util.concurrent.Executor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

class Application {
  // Closing the client is only reported; the JVM goes on.
  fun exit(exitCode: Int) = println("Client exits with code $exitCode")
}

class ModalityState private constructor() : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ModalityState> {
    private val ANY = ModalityState()

    fun any(): ModalityState = ANY
  }
}

fun ModalityState.asContextElement(): CoroutineContext = this

private val edtDispatcher = Executor(EventQueue::invokeLater).asCoroutineDispatcher()

// Runs its work on AWT's event dispatch thread.
val Dispatchers.EDT: CoroutineDispatcher
  get() = edtDispatcher
