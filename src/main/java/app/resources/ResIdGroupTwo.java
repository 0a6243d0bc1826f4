/*
 * Holds a single fixed integer identifier as a public static constant.
 */
package app.resources;

public final class ResIdGroupTwo {
    public static final int groupTwoFirstId = 2131099997;
}
