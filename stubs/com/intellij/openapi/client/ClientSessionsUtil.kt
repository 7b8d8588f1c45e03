// Stand-in for the host platform (not to be had here).
package com.intellij.openapi.client

import com.intellij.openapi.application.Application

class ClientId(val value: String)

class ClientSession(val clientId: ClientId)

object ClientSessionsUtil {
  // Set by the host once the client knows who it is.
  lateinit var currentSession: ClientSession

  fun getCurrentSession(application: Application): ClientSession = currentSession
}
