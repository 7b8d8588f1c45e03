package com.intellij.cwm.frontend.telephony

// Answers the Jitsi room URL of the current connection, or null when it has none.
interface JitsiUrlProvider {
  fun getJitsiUrl(): String?
}
