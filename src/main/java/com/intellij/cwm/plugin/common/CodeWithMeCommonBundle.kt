/*
 * Looks up a key in the bundle and fills its {0}-style placeholders through MessageFormat; a
 * missing key throws MissingResourceException.
 */
package com.intellij.cwm.plugin.common

import java.text.MessageFormat
import java.util.ResourceBundle

// The plug-in's own texts, from messages/CodeWithMeCommonBundle.properties.
object CodeWithMeCommonBundle {
  private val bundle = ResourceBundle.getBundle("messages.CodeWithMeCommonBundle")

  fun message(key: String, vararg params: Any?): String = MessageFormat.format(bundle.getString(key), *params)
}
