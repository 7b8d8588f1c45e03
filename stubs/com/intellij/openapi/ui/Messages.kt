// Stand-in for the host platform (not to be had here).
package com.intellij.openapi.ui

object Messages {
  // No window here: the dialog's title and message go to standard output.
  fun showErrorDialog(message: String, title: String) = println("[$title] $message")
}
