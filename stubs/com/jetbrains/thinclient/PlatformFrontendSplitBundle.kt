// Stand-in for the host platform (not to be had here).
package com.jetbrains.thinclient

import java.util.ResourceBundle

object PlatformFrontendSplitBundle {
  private val bundle = ResourceBundle.getBundle("messages.PlatformFrontendSplitBundle")

  fun message(key: String): String = bundle.getString(key)
}
