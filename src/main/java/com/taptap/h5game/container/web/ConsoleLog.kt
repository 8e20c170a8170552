/*
 * Wraps a list of strings as one immutable value with data-class equality, copying and printing.
 */
package com.taptap.h5game.container.web

import unnamed.ApiMarker

@ApiMarker
data class ConsoleLog(val data: List<String>)
