// Stand-in for the host platform (not to be had here).
package com.intellij.util

import com.intellij.openapi.application.Application

val application: Application = Application()
