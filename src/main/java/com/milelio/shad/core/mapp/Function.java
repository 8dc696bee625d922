/*
 * Declares an empty public class with no fields or methods.
 */
package com.milelio.shad.core.mapp;

public class Function {
}
