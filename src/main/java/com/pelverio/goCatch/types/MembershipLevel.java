/*
 * Maps the integers 0, 1 and 2 to three levels, with a lookup by value and an accessor for each
 * level's integer.
 */
package com.pelverio.goCatch.types;

public enum MembershipLevel {
    nonMember(0), member(1), vipMember(2);

    private int value;

    MembershipLevel(int value) {
        this.value = value;
    }

    /**
     * Searches the levels in declaration order. Any value outside 0 to 2, such as 3, returns null.
     */
    public static MembershipLevel fromValue(int value) {
        for (MembershipLevel status : MembershipLevel.values()) {
            if (status.value == value) {
                return status;
            }
        }

        return null;
    }

    public int getValue() {
        return value;
    }
}
