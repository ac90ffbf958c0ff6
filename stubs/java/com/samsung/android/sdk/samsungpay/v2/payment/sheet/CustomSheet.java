package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Samsung Pay SDK's custom payment sheet (billing service, not served): the
 * controls it shows.
 */
public class CustomSheet {

    private final List<SheetControl> controls = new ArrayList<>();

    public void addControl(SheetControl control) {
        controls.add(control);
    }

    /** The total of the sheet's amount box, 0 without one. */
    public double getAmountTotal() {
        for (SheetControl control : controls) {
            if (control instanceof AmountBoxControl) return ((AmountBoxControl) control).getAmountTotal();
        }
        return 0;
    }
}
