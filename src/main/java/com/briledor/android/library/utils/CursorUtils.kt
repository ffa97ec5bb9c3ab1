/*
 * Builds selection strings like "a=? AND b=?" with one placeholder per column, plus the matching
 * argument array. buildSelection and buildSelectionArgs walk the same map in its iteration order,
 * so the nth placeholder lines up with the nth argument when both get the same map.
 */
package com.briledor.android.library.utils

class CursorUtils {
    companion object {
        /**
         * Example: ("name", "age") gives "name=? AND age=?"; one column gives "name=?", and none
         * gives an empty string.
         */
        fun createSelection(vararg selections: String): String {
            val builder = StringBuilder()
            selections.forEachIndexed { index, selection ->
                builder.append(selection)
                builder.append("=?")
                if (index < selections.size - 1) {
                    builder.append(" AND ")
                }
            }
            return builder.toString()
        }

        fun createSelection2(selections: Array<String>): String {
            val builder = StringBuilder()
            selections.forEachIndexed { index, selection ->
                builder.append(selection)
                builder.append("=?")
                if (index < selections.size - 1) {
                    builder.append(" AND ")
                }
            }
            return builder.toString()
        }

        @Suppress("UNCHECKED_CAST")
        fun buildSelection(selectionAndArgs: Map<String, Any>): String {
            val selections = arrayOfNulls<String>(selectionAndArgs.size)
            var index = 0
            for (selection in selectionAndArgs.entries) {
                selections[index++] = selection.key
            }
            // The cast holds because the loop filled every slot from a map key.
            return createSelection2(selections as Array<String>)
        }

        @Suppress("UNCHECKED_CAST")
        fun buildSelectionArgs(selectionAndArgs: Map<String, Any>): Array<String> {
            val args = arrayOfNulls<String>(selectionAndArgs.size)
            var index = 0
            for (arg in selectionAndArgs.entries) {
                // Each value becomes its toString form, so 42 becomes "42".
                args[index++] = arg.value.toString()
            }
            return args as Array<String>
        }
    }
}
