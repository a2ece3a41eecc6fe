/*
 * Declares a class with no fields or methods.
 */
package dev.msa.pin.Utilities;

public class SimCardManager {
}
