/*
 * Holds one static, mutable string-to-string alias map shared process-wide.
 */
package com.milelio.component

import java.util.HashMap

class ComponentRegistry {
    companion object {
        @JvmField
        val aliases = HashMap<String, String>()
    }
}
