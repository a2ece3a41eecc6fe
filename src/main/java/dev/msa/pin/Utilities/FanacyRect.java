/*
 * Holds one private int and has only a private constructor, so only the class itself can create
 * one.
 */
package dev.msa.pin.Utilities;

public class FanacyRect {

    private FanacyRect() {

    }

    private int value = 0;

}
