/*
 * Declares an empty public class with no fields or methods.
 */
package com.sunmi.max.mudskipper;

public class JobScheduler {
}
