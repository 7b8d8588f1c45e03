// Stand-in for the host platform (not to be had here).
package com.intellij.util.concurrency

import java.awt.EventQueue

object ThreadingAssertions {
  fun assertEventDispatchThread() =
    check(EventQueue.isDispatchThread()) { "Called on ${Thread.currentThread().name}, not on AWT's event dispatch thread" }
}
