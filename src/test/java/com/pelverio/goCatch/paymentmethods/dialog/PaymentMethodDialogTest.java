/*
 * Walks the seed passenger's payment chooser through the real screens. It checks the listed rows,
 * their icons and the tick on the primary method, then taps cash to make it primary on the server.
 * Next it swipes the card away and confirms its removal in the dialog, and finally checks that
 * cash is refused for a scheduled GoCar ride. The helpers read a row's start icon from its shadow
 * drawable and check the server's saved methods through Chooser.methods(). Chooser.restore puts
 * those methods back afterwards.
 */
package com.pelverio.goCatch.paymentmethods.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.support.App;

import org.junit.After;
import org.threeten.bp.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodDialogTest {

    @After
    public void tearDown() {
        Chooser.restore();
    }

    /**
     * Takes the title's left compound drawable (index 0) and asks its shadow which resource it was
     * created from, so icons are compared by resource id.
     */
    private static int icon(RecyclerView list, int row) {
        TextView title = list.getChildAt(row).findViewById(R.id.title);
        return shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * True when a server-side method of that type has default? set to true.
     */
    private static boolean primary(String type) {
        return Chooser.methods().stream().anyMatch(m -> m.get("type").getAsString().equals(type) && m.get("default?").getAsBoolean());
    }

    /** The list with its icons; choosing makes primary; a swiped card goes after the confirm; cash refused for GoCar. */
    @Test
    public void listsChoosesAndDeletesMethodsAndRefusesCashForGoCar() throws Exception {
        HomeActivity home = Chooser.home(App.PASSENGER_SESSION);
        Dialog dialog = Chooser.open(home);
        RecyclerView list = dialog.findViewById(R.id.payment_methods_listview);
        assertEquals("[Cabcharge/Cash, VISA-4242]", Chooser.rows(dialog).toString());
        assertEquals(R.drawable.ic_cash, icon(list, 0));
        assertEquals(R.drawable.visa, icon(list, 1));
        // Before any change, the tick marks the card as primary.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tick_icon).getVisibility());

        list.getChildAt(0).performClick();
        // The choice is first checked on the server. loaded then waits for the chooser to refresh
        // before the tick is checked on row 0.
        App.await(() -> primary("CASH"));
        Chooser.loaded(dialog);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tick_icon).getVisibility());

        // The swipe is driven through the ItemTouchHelper's callback, read from its private
        // mCallback field by reflection, and given row 1's view holder with a left swipe.
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
            }
        // The swipe only asks for confirmation; pressing the positive button approves the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the server side holds only cash.
        App.await(() -> Chooser.methods().size() == 1);
        // the chooser fetches the list again once the server has answered the removal
        App.await(() -> Chooser.rows(dialog).size() == 1);
        App.settle(); // a chooser opened while that fetch runs would wait for a list that never comes
        assertEquals("[Cabcharge/Cash]", Chooser.rows(dialog).toString());
        dialog.dismiss();

        // a scheduled GoCar ride: the booking panel hands over to the confirm screen
        TripContext.getInstance().setSelectedVehicleType(ApiClient.VehicleClass.GOCAR);
        TripContext.getInstance().setExpiryTime(LocalDateTime.now().plusDays(1));
        // Reloads the methods after the trip changes, then gives the main loop 100 ms before
        // opening the chooser from the payment panel.
        home.loadMethods();
        App.pass(100);
        home.findViewById(R.id.payment_method_panel).performClick();
        Dialog goCar = Chooser.loaded(ShadowDialog.getLatestDialog());
        ((RecyclerView) goCar.findViewById(R.id.payment_methods_listview)).getChildAt(0).performClick();
        // Tapping cash (row 0) on a GoCar trip shows a toast instead of selecting it.
        assertEquals("Cash only available on Taxi/Maxi", ShadowToast.getTextOfLatestToast());
    }
}
