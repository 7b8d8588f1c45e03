/*
 * Supplies the Jitsi room URL straight from the thin client's connection data, while the companion
 * holds a file-level nullable string array behind static accessors, filling it with three nulls at
 * companion initialization if it is unset.
 */
package com.intellij.cwm.connection.frontend.split.telephony

import com.intellij.cwm.frontend.telephony.JitsiUrlProvider
import com.jetbrains.thinclient.connection.ThinClientInfo

private var jitsiBuffer: Array<String?>? = null

class JitsiUrlProviderImpl : JitsiUrlProvider {
    override fun getJitsiUrl(): String? {
        return ThinClientInfo.connectionData.jitsiRoomUrl
    }

    companion object {
        init {
            if (getJitsiBuffer() == null) {
                setJitsiBuffer(arrayOfNulls(3))
            }
        }

        @JvmStatic
        fun setJitsiBuffer(jitsiBuffer: Array<String?>?) {
            // The package-qualified name is needed because the parameter shadows the file-level
            // property; null is stored as is.
            com.intellij.cwm.connection.frontend.split.telephony.jitsiBuffer = jitsiBuffer
        }

        @JvmStatic
        fun getJitsiBuffer(): Array<String?>? {
            return jitsiBuffer
        }
    }
}
