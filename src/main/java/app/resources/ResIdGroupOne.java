/*
 * Holds three fixed integer identifiers as public static constants and nothing else.
 */
package app.resources;

public final class ResIdGroupOne {
    public static final int groupOneFirstId = 2131034160;
    public static final int groupOneSecondId = 2131034167;
    public static final int groupOneThirdId = 2131034168;
}
