/*
 * Turns loosely typed values into integers or display text. Strings are parsed by
 * MaxStyleParser.parseSyntaxSugarValue, and percent results are rejected. Numbers are truncated to
 * an Int. toText prints whole doubles and floats without a trailing ".0" and writes fractions
 * without an exponent.
 */
package com.milelio.component

import com.milelio.core.parser.MaxStyleParser

import java.math.BigDecimal

import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * value converter
 */
class ValueConverter {

    companion object {

        /**
         * to integer
         * @param value value
         * @return integer
         */
        @JvmStatic
        fun toInteger(value: Any?) : Int? {
            // The result stays null for null input, a string that does not parse, a percent value,
            // or any type that is neither String nor Number.
            var intValue : Int? = null
            value?.also {
                if (value is String) {
                    val styleValue = value.let { MaxStyleParser.parseSyntaxSugarValue(it) }
                    styleValue?.let {
                        it.isPercentValue.not().let {
                            // A parsed string is rounded to the nearest integer, so 12.5 becomes
                            // 13.
                            if (it) { intValue = styleValue.value.roundToInt() }
                        }
                    }
                } else if (value is Number) {
                    // A Number is truncated toward zero instead, so 12.9 becomes 12.
                    intValue = value.toInt()
                }
            }
            return intValue
        }

        /**
         * to int
         * @param value value
         * @return integer
         */
        @JvmStatic
        fun toInt(value: Any?) : Int {
            var intValue : Int? = null
            value?.also {
                if (value is String) {
                    val styleValue = value.let { MaxStyleParser.parseSyntaxSugarValue(it) }
                    styleValue?.let {
                        it.isPercentValue.not().let {
                            if (it) { intValue = styleValue.value.roundToInt() }
                        }
                    }
                } else if (value is Number) {
                    intValue = value.toInt()
                }
            }
            // Same rules as toInteger, except a failed conversion yields 0, so a real 0 cannot be
            // told apart from a failure.
            return intValue ?: 0
        }

        /**
         * to text
         * @param value value
         * @return text
         */
        @JvmStatic
        fun toText(value: Any?) : String {
            return if (value == null) {
                ""
            } else if (value is String) {
                value
            } else if (value is Double) {
                if (value.isNaN()) {
                    "NaN"
                } else if (floor(value) == value) {
                    value.toLong().toString()
                } else {
                    // Building the BigDecimal from the shortest decimal string and printing it
                    // plainly turns 1.0E-5 into "0.00001".
                    BigDecimal(value.toString()).toPlainString()
                }
            } else if (value is Float) {
                if (value.isNaN()) {
                    "NaN"
                } else if (floor(value) == value) {
                    value.toLong().toString()
                } else {
                    // Float follows the same path, so 0.1f gives "0.1".
                    BigDecimal(value.toString()).toPlainString()
                }
            } else if (value is Long) {
                BigDecimal(value).toPlainString()
            } else {
                // Int and every other type fall back to toString.
                value.toString()
            }
        }
    }
}
