/*
 * Tests CwmConnectionState by what it prints. printed sets client session 7, swaps System.out for
 * a buffer, runs the block on a new state inside runBlocking and returns the non-empty lines.
 * Dialogs and client exits show up as those lines. The cases cover a decline, three terminal codes
 * and two ways handleTerminalState fails.
 */
package com.intellij.cwm.connection.frontend.split

import com.intellij.openapi.client.ClientId
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking

class CwmConnectionStateTest {
  // The lines that the block prints.
  private fun printed(block: suspend CwmConnectionState.() -> Unit): List<String> {
    ClientSessionsUtil.currentSession = ClientSession(ClientId("7"))
    val out = ByteArrayOutputStream()
    val stdout = System.out
    // Autoflush is on, and System.out is restored in finally, so a block that throws doesn't leave
    // later tests printing into the buffer.
    System.setOut(PrintStream(out, true))
    try {
      runBlocking { CwmConnectionState(this).block() }
    }
    finally {
      System.setOut(stdout)
    }
    return out.toString().lines().filter { it.isNotEmpty() }
  }

  @Test
  fun declinedStateTerminatesWithItsCodeAndDialog() {
    // A Declined state ends as a CONNECTION_DECLINED exit: code 8, printed after the dialog that
    // names the reason.
    assertEquals(
      listOf("[Connection Declined] The host declined the connection: UserDeclined", "Client exits with code 8"),
      printed { set(ConnectionStateKind.Declined(ConnectionDeclineReason.UserDeclined)) },
    )
  }

  @Test
  fun terminalCodesShowTheirDialogAndCloseOnlyWhereTheyShould() {
    assertEquals(
      listOf("[Removed] The host removed you from the session.", "Client exits with code 10"),
      printed { handleTerminalState(ConnectionCode.KICKED_BY_HOST.value, null) },
    )
    // TWO_CLIENTS_DIFFERENT_NEW_UI shows its dialog but prints no exit line, and OK prints nothing
    // at all.
    assertEquals(
      listOf("[Interface Mismatch] The host and this client use different user interfaces."),
      printed { handleStateChange(ConnectionStateKind.Terminated(ConnectionCode.TWO_CLIENTS_DIFFERENT_NEW_UI.value, null)) },
    )
    assertEquals(emptyList(), printed { handleTerminalState(ConnectionCode.OK.value, null) })
  }

  @Test
  fun missingMessageAndUnhandledCodeThrow() {
    val noMessage = assertFailsWith<IllegalArgumentException> {
      printed { handleTerminalState(ConnectionCode.SESSION_NOT_FOUND.value, null) }
    }
    assertEquals("Message is required", noMessage.message)
    // The "Guest 7" in the expected message is the client id of the session that printed sets.
    val unhandled = assertFailsWith<IllegalStateException> {
      printed { handleTerminalState(ConnectionCode.OTHER_CONTROLLER_LAUNCHED.value, null) }
    }
    assertEquals("Guest 7: unexpected connection code OTHER_CONTROLLER_LAUNCHED", unhandled.message)
  }
}
