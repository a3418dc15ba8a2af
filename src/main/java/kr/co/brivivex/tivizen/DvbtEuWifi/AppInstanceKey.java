/*
 * Declares a class with no fields, constructors or methods.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi;

public class AppInstanceKey {
}
