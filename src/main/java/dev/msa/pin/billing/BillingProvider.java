/*
 * Empty marker interface with no methods declared in this package.
 */
package dev.msa.pin.billing;

public interface BillingProvider {
}
