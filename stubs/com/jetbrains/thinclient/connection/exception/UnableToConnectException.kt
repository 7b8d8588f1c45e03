// Stand-in for the host platform (not to be had here).
package com.jetbrains.thinclient.connection.exception

import com.intellij.platform.split.connection.ConnectionDeclineReason

open class UnableToConnectException(val userVisibleMessage: String) : Exception(userVisibleMessage) {
  class Declined(val reason: ConnectionDeclineReason) : UnableToConnectException("The host declined the connection: $reason")
}
