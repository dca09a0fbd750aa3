/*
 * Declares an empty public class with no fields or methods.
 */
package com.valletra.hoh3;

public class DeviceInfoImpl {
}
