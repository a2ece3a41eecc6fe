/*
 * Empty class with no fields or methods.
 */
package dev.msa.pin.billing;

public class SkuRowData {
}
