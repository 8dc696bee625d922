/*
 * Empty utility class with no members.
 */
package com.milelio.shad.common.util;

public class EnvUtil {
}
