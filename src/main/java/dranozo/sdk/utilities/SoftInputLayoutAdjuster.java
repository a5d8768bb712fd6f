/*
 * Empty class with no fields or methods.
 */
package dranozo.sdk.utilities;

public class SoftInputLayoutAdjuster {
}
