/*
 * Reads the application services listed in plugin.xml, builds their implementations by reflection
 * and drives them with a session and connection data set by hand. The URL provider is asked for
 * its URL once. The connection state is fed a fixed list of states one at a time, and each state
 * is handled in a launched coroutine whose failure is printed without ending the run.
 */
package example

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.intellij.openapi.client.ClientId
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.platform.split.connection.ConnectionDeclineReason
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connection.ConnectionCode.*
import com.jetbrains.thinclient.connection.ConnectionData
import com.jetbrains.thinclient.connection.ThinClientInfo
import com.jetbrains.thinclient.connection.state.IdeConnectionState
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.w3c.dom.Element

// Does the host's part: loads the services that META-INF/plugin.xml registers and drives them.
fun main() = runBlocking {
  val descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(Thread.currentThread().contextClassLoader.getResourceAsStream("META-INF/plugin.xml"))
  val nodes = descriptor.getElementsByTagName("applicationService")
  // Maps each service's interface name to its implementation class. A repeated interface keeps its
  // last entry, and Class.forName throws if an implementation class can't be loaded.
  val services = (0 until nodes.length).map { nodes.item(it) as Element }
    .associate { it.getAttribute("serviceInterface") to Class.forName(it.getAttribute("serviceImplementation")) }

  // currentSession is lateinit, so reading it before this line throws.
  ClientSessionsUtil.currentSession = ClientSession(ClientId("42"))
  ThinClientInfo.connectionData = ConnectionData("https://meet.example.org/room-42")
  val urlProvider = services.getValue(JitsiUrlProvider::class.java.name).getDeclaredConstructor().newInstance() as JitsiUrlProvider
  println("Jitsi room URL: ${urlProvider.getJitsiUrl()}")

  val job = SupervisorJob()
  // SupervisorJob keeps one failing state handler from cancelling the scope or the later states.
  // The handler prints the exception, and the loop goes on.
  val cs = CoroutineScope(job + CoroutineExceptionHandler { _, e -> println("Error: ${e::class.simpleName}: ${e.message}") })
  val connectionState = services.getValue(IdeConnectionState::class.java.name)
    .getDeclaredConstructor(CoroutineScope::class.java).newInstance(cs) as IdeConnectionState
  // The list holds one Declined per decline reason, then Terminated states for four codes, of
  // which only HOST_SESSION_ENDED has a message, then -1, which matches no ConnectionCode value.
  val states = ConnectionDeclineReason.entries.map { ConnectionStateKind.Declined(it) } +
    listOf(OK to null, TWO_CLIENTS_DIFFERENT_NEW_UI to null, HOST_SESSION_ENDED to "The project was closed.", SESSION_NOT_FOUND to null)
      .map { (code, message) -> ConnectionStateKind.Terminated(code.value, message) } + ConnectionStateKind.Terminated(-1, null)
  for (state in states) {
    println("> $state")
    connectionState.set(state)
    // A Declined state sets its Terminated one in turn: wait until both are handled.
    while (job.children.any()) job.children.forEach { it.join() }
  }
}
