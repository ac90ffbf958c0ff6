/*
 * Ranks from UNRANKED (0) to ELITE (5), plus UNKNOWN (-1). Each rank carries an integer id, a
 * display label and a drawable. UNKNOWN reuses the unranked drawable.
 */
package com.pelverio.goCatch.types;

import com.pelverio.goCatch.R;

public enum RankBadge {
    UNRANKED(0, "Unranked", R.drawable.badge_unranked),
    BRONZE(1, "Bronze", R.drawable.badge_bronze),
    SILVER(2, "Silver", R.drawable.badge_silver),
    GOLD(3, "Gold", R.drawable.badge_gold),
    PLATINIUM(4, "Platinum", R.drawable.badge_platinium),
    ELITE(5, "Elite", R.drawable.badge_elite),
    UNKNOWN(-1, "Unknown", R.drawable.badge_unranked);

    private int id;
    private String label;
    private int iconRes;

    RankBadge(int id, String label, int iconRes) {
        this.id = id;
        this.label = label;
        this.iconRes = iconRes;
    }

    /**
     * Searches the ranks in declaration order. An unmatched id, such as 7, returns UNKNOWN rather
     * than null.
     */
    public static RankBadge fromId(int id) {
        for (RankBadge status : RankBadge.values()) {
            if (status.id == id) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
