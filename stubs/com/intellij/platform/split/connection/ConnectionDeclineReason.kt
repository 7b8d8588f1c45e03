// Stand-in for the host platform (not to be had here).
package com.intellij.platform.split.connection

enum class ConnectionDeclineReason { UserDeclined, GuestLimitReached, OtherControllerLaunched, HostExit }
