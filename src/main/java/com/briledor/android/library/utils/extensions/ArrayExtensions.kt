/*
 * Formats an array for logs with index prefixes, so [a, b] becomes {0=a, 1=b}; an empty array
 * gives {}.
 */
package com.briledor.android.library.utils.extensions

fun <T> Array<T>.toStringLog(): String {
  val sb = StringBuilder()
  sb.append("{")

  var i = 0
  this.forEach {
    sb.append("$i=")
    sb.append(it)
    if (i < this.size - 1) {
      sb.append(", ")
    }

    i++
  }
  sb.append("}")

  return sb.toString()
}
