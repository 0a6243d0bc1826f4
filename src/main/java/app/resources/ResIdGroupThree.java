/*
 * Holds two fixed integer identifiers as public static constants, nothing else.
 */
package app.resources;

public final class ResIdGroupThree {
    public static final int groupThreeFirstId = 2131165281;
    public static final int groupThreeSecondId = 2131165282;
}
