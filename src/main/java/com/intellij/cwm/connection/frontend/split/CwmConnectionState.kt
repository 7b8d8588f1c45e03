/*
 * Tracks a client connection's state and reacts to terminal states by showing the matching dialog
 * and, through a callback, exiting the application. handleStateChange rewrites a Declined state as
 * a Terminated one via toTerminated and set, and passes Terminated states to handleTerminalState.
 * handleTerminalState moves to the EDT under any modality, maps the exit code to a ConnectionCode
 * and hands it to processConnectionCode, which picks a dialog per code. String constants come from
 * decodeString, which reads entries built in the companion's init block and caches each decoded
 * result.
 */
package com.intellij.cwm.connection.frontend.split

import com.intellij.cwm.frontend.notifications.GuestNotifications
import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.ui.Messages
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.connection.ConnectionCode
import com.jetbrains.thinclient.connection.exception.UnableToConnectException
import com.jetbrains.thinclient.connection.state.IdeConnectionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CwmConnectionState(cs: CoroutineScope) : IdeConnectionState(cs) {
  /**
   * Evaluated at construction, so a current client session must exist when this class is created;
   * the value is a decoded prefix plus that session's client id, and it starts the message of the
   * unhandled-code exception below.
   */
  val name: String = decodeString(534110250 + 42474, -534110250 - 54441, 118751016599853L.toInt()) + ClientSessionsUtil.getCurrentSession(application).clientId.value

  override suspend fun handleStateChange(state: ConnectionStateKind) {
    when (state) {
      is ConnectionStateKind.Declined -> {
        set(state.toTerminated())
        return
      }
      is ConnectionStateKind.Terminated -> {
        handleTerminalState(state.exitCode, state.message)
      }
      else -> return
    }
  }

  override suspend fun handleTerminalState(exitCode: Int, message: String?) {
    // ModalityState.any() lets this block run on the EDT even while a modal dialog is open, which
    // processConnectionCode needs because it asserts the EDT.
    return withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      // The onClose callback calls exitApplication with the raw exit code, not the mapped
      // ConnectionCode.
      processConnectionCode(toConnectionCode(exitCode), message) {
        exitApplication(exitCode)
      }
    }
  }

  private fun processConnectionCode(connectionCode: ConnectionCode, message: String?, onClose: (() -> Unit)? = null) {
    val key = 76930292447895L.toInt()
    // Precondition: callers must already be on the event dispatch thread, otherwise this assertion
    // fails before any code is handled.
    ThreadingAssertions.assertEventDispatchThread()
    when (connectionCode) {
      // These codes do nothing, and onClose is never invoked, so exitApplication is not called for
      // them here.
      ConnectionCode.OK, ConnectionCode.LAUNCHED_IN_OTHER_PROCESS -> Unit
      ConnectionCode.USER_CANCELED, ConnectionCode.CLIENT_DISCONNECTED -> {
        // No dialog is shown for a cancel or disconnect; the close callback runs at once.
        onClose?.invoke()
      }
      ConnectionCode.GUEST_LIMIT_REACHED -> {
        GuestNotifications.showGuestLimitReachedDialog(onClose = onClose)
      }
      ConnectionCode.TWO_CLIENTS_DIFFERENT_NEW_UI -> {
        // This error dialog is not given onClose, so exitApplication is not called for this code
        // here.
        Messages.showErrorDialog(
          PlatformFrontendSplitBundle.message(decodeString(1161804480 - 32020, 1161804480 - 23750, key)),
          PlatformFrontendSplitBundle.message(decodeString(1161804480 - 32021, 1161804480 - 27378, key)),
        )
      }
      ConnectionCode.NO_RETRIES_LEFT_EXIT_CODE -> GuestNotifications.showNoRetriesLeftDialog(onClose = onClose)
      // A null message throws IllegalArgumentException before any dialog is shown, so this code
      // requires a message.
      ConnectionCode.SESSION_NOT_FOUND -> GuestNotifications.showSessionNotFoundDialog(message ?: throw IllegalArgumentException(decodeString(1161804480 - 32022, 1161804480 - 15409, key)), onClose)
      ConnectionCode.CONNECTION_DECLINED -> {
        GuestNotifications.showCwmConnectionDeclinedDialog(message, onClose = onClose)
      }
      ConnectionCode.FREE_SESSION_ENDED -> GuestNotifications.showFreeSessionEndedDialog(onClose = onClose)
      ConnectionCode.KICKED_BY_HOST -> GuestNotifications.showKickedByHostDialog(onClose = onClose)
      ConnectionCode.HOST_SESSION_ENDED -> GuestNotifications.showSessionEndedByHostDialog(message, onClose = onClose)
      ConnectionCode.HOST_EXIT -> GuestNotifications.showCwmHostExitingDialog(message, onClose = onClose)
      // A null message falls back to a bundle message, so the dialog always gets text.
      ConnectionCode.UNEXPECTED_ERROR, ConnectionCode.CONNECTION_PROBLEM -> GuestNotifications.showCwmErrorDialog(
        message ?: CodeWithMeCommonBundle.message(decodeString(1161804480 - 32023, -1161804480 + 24230, key)),
        onClose = onClose,
      )
      else -> throw IllegalStateException("$name${decodeString(1161804480 - 32024, 1161804480 - 19894, key)}$connectionCode")
    }
  }

  /**
   * Maps four decline reasons to a ConnectionCode and the user-visible message of a Declined
   * exception built for the same reason; any other reason throws IllegalStateException. The
   * Terminated result carries connectionCode.value as its exit code.
   */
  private fun ConnectionStateKind.Declined.toTerminated(): ConnectionStateKind.Terminated {
    val key = 19719570667201L.toInt()
    val (connectionCode, message) = when (reason) {
          ConnectionDeclineReason.UserDeclined ->
            ConnectionCode.CONNECTION_DECLINED to UnableToConnectException.Declined(ConnectionDeclineReason.UserDeclined).userVisibleMessage
          ConnectionDeclineReason.GuestLimitReached ->
            ConnectionCode.GUEST_LIMIT_REACHED to UnableToConnectException.Declined(ConnectionDeclineReason.GuestLimitReached).userVisibleMessage
          ConnectionDeclineReason.OtherControllerLaunched ->
            ConnectionCode.OTHER_CONTROLLER_LAUNCHED to UnableToConnectException.Declined(ConnectionDeclineReason.OtherControllerLaunched).userVisibleMessage
          ConnectionDeclineReason.HostExit ->
            ConnectionCode.HOST_EXIT to UnableToConnectException.Declined(ConnectionDeclineReason.HostExit).userVisibleMessage
          else -> throw IllegalStateException("${decodeString(-1375841790 + 40943, 1375841790 - 42441, key)}${reason}")
        }
    return ConnectionStateKind.Terminated(connectionCode.value, message)
  }

  companion object {
    /**
     * Seven keys, chosen by character index modulo 7 within each chunk during init.
     */
    private val XOR_KEYS = intArrayOf(48, 11, 16, 108, 67, 62, 49)

    /**
     * Holds 256 entries, so any low byte of a character is a valid index.
     */
    private val SHIFT_TABLE = intArrayOf(
      254, 11, 101, 128, 195, 191, 193, 123, 213, 94,
      120, 146, 129, 7, 17, 21, 230, 166, 234, 207,
      0, 216, 199, 148, 181, 111, 163, 10, 225, 143,
      228, 34, 133, 89, 169, 47, 239, 41, 204, 122,
      106, 189, 175, 152, 40, 22, 214, 31, 142, 115,
      176, 149, 240, 243, 119, 76, 131, 215, 253, 132,
      135, 124, 203, 99, 35, 32, 77, 141, 139, 81,
      208, 187, 33, 165, 202, 209, 73, 5, 238, 72,
      92, 116, 48, 108, 180, 212, 125, 70, 98, 23,
      229, 80, 27, 85, 144, 145, 121, 251, 49, 158,
      105, 59, 13, 50, 9, 117, 68, 37, 38, 226,
      90, 109, 74, 172, 221, 103, 53, 168, 60, 164,
      97, 155, 24, 223, 198, 173, 153, 157, 43, 51,
      206, 250, 75, 3, 186, 66, 161, 190, 156, 56,
      19, 100, 241, 58, 55, 84, 69, 1, 136, 82,
      150, 224, 248, 118, 65, 86, 36, 61, 83, 237,
      4, 167, 93, 54, 113, 192, 114, 154, 63, 197,
      79, 15, 6, 246, 210, 182, 127, 110, 236, 29,
      71, 205, 196, 185, 179, 222, 219, 151, 188, 18,
      64, 87, 194, 67, 130, 62, 201, 174, 147, 231,
      102, 242, 14, 52, 244, 255, 220, 95, 233, 137,
      88, 159, 8, 30, 184, 183, 12, 134, 252, 28,
      78, 112, 200, 249, 16, 178, 171, 217, 57, 42,
      25, 160, 218, 20, 227, 245, 177, 26, 91, 45,
      2, 44, 232, 138, 235, 247, 211, 104, 96, 170,
      39, 126, 140, 46, 162, 107,
    )

    /**
     * After init this holds nine entries, each addressed by a slot that decodeString computes.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Cache of the same size, filled lazily by decodeString and read before any decoding.
     */
    private val decodedStrings: Array<String?>

    init {
      val strings = arrayOfNulls<String>(9)
      var index = 0
      // Each block is a sequence of length-prefixed chunks; the first chunk length is fixed
      for ((data, firstLength, blockKey) in listOf(Triple("kQ\u00068\u000b\u008b\u0094\u00ddL\u0000\u0017\u00bbM\u00e5\u0013A\u0003\u00d4\u00eee(\u00d8hL*\u00bc\u0019\u00d9\u00f0\u0099GF5\u009d\u0015\u000f\u00e3s\u00c6\u0093\u00b9\u008e\u00b9.\u00c2\u00b15a\u0081\u0019ltR\u0011\u0081\u00b4\u0013\u0000\u00a7\u00d1\u0013W\u00fb\u00cbs\u00a4\u007f\u00ad\u0091\u0017v\u00f9\u0085\u00d0\u00ccS\u001062;H8FG\u00ea+\u00c0\u0081\u001b\u00ce\u00d7\u0014\u0019\u001d \u000bJv\u00e6\u00f6lk\u00ed\u0096\u008a][)\u00879Z\u00bc\u009a\u00c9<\u000b\u00d0\u0085\u0087\u00eax\u00b3`", 2, 18), Triple("2d\u0099\u0009\u0098\u00d3\u0004c\u0094\u00b7%~\u0005\u0098\u00beO\u00e1\u0015\u00e2\u0000\u00f4j\u00a1\u0083\u00cf\u0004\u0096\u00ab\u00ef\u00e2", 30, 88))) {
        // Starts at -1 so the first increment points at index 0, because the first chunk has no
        // length prefix; for later chunks the increment skips the prefix character. Example: with
        // firstLength 2, chars 0 and 1 form the first chunk, data[2] gives the next length, and
        // that chunk starts at 3.
        var position = -1
        var length = firstLength
        while (true) {
          position++
          val chars = data.substring(position, position + length).toCharArray()
          for (j in chars.indices) {
            // The chunk index j restarts at zero for every chunk, so the XOR_KEYS cycle restarts
            // too.
            chars[j] = (chars[j].code xor (blockKey xor XOR_KEYS[j % 7])).toChar()
          }
          strings[index++] = String(chars).intern()
          position += length
          // Chunks must fill data exactly; a length reaching past the end makes substring throw.
          if (position >= data.length) break
          length = data[position].code
        }
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(9)
    }

    // Decodes the string constant in the slot selected by id and key, caching the result
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Only the low 16 bits are kept, and the result must fall within 0..8 or the array access
      // throws.
      val slot = (id xor key xor 0xffffc738.toInt()) and 0xffff
      // A cached string returns early, so each slot is decoded at most once on this path.
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The shift comes from the first character before it is decoded.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = seed xor key
      // The even-position key comes from the low byte of seed xor key minus the shift, wrapped
      // into 0..255. Example: low byte 10 with shift 20 gives -10, which becomes 246.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd-position key uses the second byte of seed xor key, wrapped the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Rotates the 8-bit key right by three and mixes in the just-decoded character, so each
          // character depends on the previous one of the same parity.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interning and storing the result make later calls for this slot return the same instance.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
