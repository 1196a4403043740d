/*
 * Lists three media kinds, each with an int value.
 */
package com.valtetro.ets.wikidue.data;

public enum WiKidueMediaType {
    PPT(0), PDF(1), VIDEO(2);

    private int value;

    WiKidueMediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static WiKidueMediaType getTypeOfValue(int value) {
        // Indexes the constant array, so 1 gives PDF; values outside 0 to 2 throw.
        return WiKidueMediaType.class.getEnumConstants()[value];
    }
}
