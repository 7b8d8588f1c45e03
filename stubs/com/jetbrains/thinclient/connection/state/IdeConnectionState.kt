// Stand-in for the host platform (not to be had here).
package com.jetbrains.thinclient.connection.state

import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

abstract class IdeConnectionState(private val cs: CoroutineScope) {
  fun set(state: ConnectionStateKind) {
    cs.launch { handleStateChange(state) }
  }

  abstract suspend fun handleStateChange(state: ConnectionStateKind)

  abstract suspend fun handleTerminalState(exitCode: Int, message: String?)

  protected fun toConnectionCode(exitCode: Int): ConnectionCode =
    ConnectionCode.entries.firstOrNull { it.value == exitCode } ?: ConnectionCode.UNEXPECTED_ERROR

  /**
   * Only prints the code in this stub; the platform's exit closes the client.
   */
  protected fun exitApplication(exitCode: Int) = application.exit(exitCode)
}
