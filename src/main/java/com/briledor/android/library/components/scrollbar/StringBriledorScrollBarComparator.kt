/*
 * Orders strings for the scroll bar: nulls first, blank strings last, strings starting with a
 * digit before all others, then strings whose normalized form starts with a letter a to z, and
 * anything else after those.
 */
package com.briledor.android.library.components.scrollbar

import com.briledor.android.library.utils.GeLog
import com.briledor.android.library.utils.extensions.normalize
import java.util.Comparator
import java.util.Locale

internal class StringBriledorScrollBarComparator : Comparator<String> {

    override fun compare(s1: String?, s2: String?): Int {
        var str1 = s1
        var str2 = s2

        if (str1 == null && str2 == null) {
            return 0
        }
        if (str1 == null) {
            return -1
        }
        if (str2 == null) {
            return 1
        }

        // Lower-casing with the default locale makes the whole order ignore case.
        val lowerCaseString = str1.lowercase(Locale.getDefault())
        val lowerCaseString2 = str2.lowercase(Locale.getDefault())

        // Case 0: BLANK VALUES
        if (lowerCaseString.isBlank() || lowerCaseString2.isBlank()) {
            if (lowerCaseString.isBlank() && lowerCaseString2.isBlank()) {
                return 0
            } else if (lowerCaseString.isBlank()) {
                // Put blanks at end
                return 1
            } else if (lowerCaseString2.isBlank()) {
                // Put blanks at end
                return -1
            }
        }

        // Case 1: DIGITS
        if (lowerCaseString[0] in '0'..'9' && lowerCaseString2[0] in '0'..'9') {
            // Use default comparator both value start with digit
            return lowerCaseString.compareTo(lowerCaseString2)
        } else if (lowerCaseString[0] in '0'..'9') {
            // Strings starting with digits are compared character by character, not as numbers, so
            // "10" sorts before "9"; either sorts before any letter.
            return -1
        } else if (lowerCaseString2[0] in '0'..'9') {
            return 1
        }

        // Case 2: ALPHABET -> compare the normalized lower case values
        str1 = lowerCaseString.normalize()
        // Normalizing can leave a string blank, so the blank rule is applied again afterwards.
        str2 = lowerCaseString2.normalize()
        if (str1.isBlank() || str2.isBlank()) {
            if (str1.isBlank() && str2.isBlank()) {
                return 0
            } else if (str1.isBlank()) {
                // Put blanks at end
                return 1
            } else if (str2.isBlank()) {
                // Put blanks at end
                return -1
            }
        }

        if (str1[0] in 'a'..'z' && str2[0] in 'a'..'z') {
            return str1.compareTo(str2)
        } else if (str1[0] in 'a'..'z') {
            return -1
        } else if (str2[0] in 'a'..'z') {
            return 1
        }

        // Two strings starting with neither a digit nor a letter a to z compare as equal here.
        GeLog.d("AndroidContact2Comparator", "compare: NO CASE FOUND s1=$str1 s2=$str2")
        return 0
    }
}
