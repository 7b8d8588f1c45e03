/*
 * Checks that JitsiUrlProviderImpl reads the room URL from ThinClientInfo.connectionData on every
 * call and answers null when the data holds no URL. It also checks that the class's static buffer
 * starts as three nulls and then returns whatever array was set.
 */
package com.intellij.cwm.connection.frontend.split.telephony

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.jetbrains.thinclient.connection.ConnectionData
import com.jetbrains.thinclient.connection.ThinClientInfo
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame

class JitsiUrlProviderImplTest {
  @Test
  fun answersTheRoomUrlOfTheCurrentConnection() {
    val provider: JitsiUrlProvider = JitsiUrlProviderImpl()
    ThinClientInfo.connectionData = ConnectionData("https://meet.example.org/room")
    assertEquals("https://meet.example.org/room", provider.getJitsiUrl())
    ThinClientInfo.connectionData = ConnectionData()
    assertNull(provider.getJitsiUrl())
  }

  @Test
  fun bufferStartsWithThreeEmptySlotsAndKeepsWhatIsSet() {
    assertContentEquals(arrayOfNulls(3), JitsiUrlProviderImpl.getJitsiBuffer())
    val buffer = arrayOf<String?>("https://meet.example.org/a")
    JitsiUrlProviderImpl.setJitsiBuffer(buffer)
    // assertSame shows that the getter returns the very array that was passed in, not a copy.
    assertSame(buffer, JitsiUrlProviderImpl.getJitsiBuffer())
  }
}
