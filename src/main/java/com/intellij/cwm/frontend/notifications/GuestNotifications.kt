/*
 * Shows error dialogs for the ways a guest's connection can end, and every one goes through show.
 * The dialog's title comes from the bundle key "<key>.title". Its text is the caller's message or,
 * when that is null, the key "<key>.message".
 */
package com.intellij.cwm.frontend.notifications

import com.intellij.cwm.plugin.common.CodeWithMeCommonBundle
import com.intellij.openapi.ui.Messages

// The dialogs the guest sees when its connection ends; each calls onClose once shown.
object GuestNotifications {
  fun showGuestLimitReachedDialog(onClose: (() -> Unit)? = null) = show("guest.limit.reached", null, onClose)

  fun showNoRetriesLeftDialog(onClose: (() -> Unit)? = null) = show("no.retries.left", null, onClose)

  fun showSessionNotFoundDialog(message: String, onClose: (() -> Unit)? = null) = show("session.not.found", message, onClose)

  fun showCwmConnectionDeclinedDialog(message: String?, onClose: (() -> Unit)? = null) = show("connection.declined", message, onClose)

  fun showFreeSessionEndedDialog(onClose: (() -> Unit)? = null) = show("free.session.ended", null, onClose)

  fun showKickedByHostDialog(onClose: (() -> Unit)? = null) = show("kicked.by.host", null, onClose)

  fun showSessionEndedByHostDialog(message: String?, onClose: (() -> Unit)? = null) = show("session.ended.by.host", message, onClose)

  fun showCwmHostExitingDialog(message: String?, onClose: (() -> Unit)? = null) = show("host.exiting", message, onClose)

  fun showCwmErrorDialog(message: String, onClose: (() -> Unit)? = null) = show("error", message, onClose)

  private fun show(key: String, message: String?, onClose: (() -> Unit)?) {
    // Messages.showErrorDialog takes the message first and the title second. For example,
    // show("kicked.by.host", null, f) reads kicked.by.host.message and kicked.by.host.title, and
    // then calls f after the dialog call returns.
    Messages.showErrorDialog(message ?: CodeWithMeCommonBundle.message("$key.message"), CodeWithMeCommonBundle.message("$key.title"))
    onClose?.invoke()
  }
}
