package com.pelverio.goCatch.rewards.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.request.ShopManager;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.support.Trip;
import com.pelverio.goCatch.support.Ui;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Rewards;

/** Rewards from Home's drawer: the landing page with the membership card, points, coins and the shop. */
@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest {

    /** The seed passenger's session, its rewards as seeded. */
    public static void seeded() throws Exception {
        App.host();
        Rewards.reset();
        // as an earlier test's Rewards screen would have left it on closing
        ShopManager.getInstance().reset();
        App.restoreSession(App.PASSENGER_SESSION);
    }

    /** The seed passenger opens Rewards, its rewards as seeded. */
    public static RewardsActivity open() throws Exception {
        seeded();
        return fromHome();
    }

    /** The app starts and Home's drawer opens Rewards; the landing page has loaded. */
    public static RewardsActivity fromHome() throws Exception {
        Activity home = App.start();
        Ui.drawer(home, home.getString(R.string.menu_qff));
        RewardsActivity rewards = (RewardsActivity) App.follow(home);
        RecyclerView shop = rewards.findViewById(R.id.shopRecyclerView);
        App.await(() -> shop.getAdapter().getItemCount() > 1);
        App.pass(100);
        return rewards;
    }

    /** A list once it has that many rows. */
    public static RecyclerView listed(Activity activity, int id, int rows) throws Exception {
        RecyclerView list = activity.findViewById(id);
        App.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    public static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    /** Clicks that view and lets the page it opens slide in. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        App.pass(500);
    }

    /** Clicks that button of a dialog. */
    public static void press(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
    }

    /** The dialog of that class once it shows. */
    public static <T extends DialogFragment> T shown(RewardsActivity rewards, Class<T> type) throws InterruptedException {
        List<T> found = new ArrayList<>();
        App.await(() -> {
            for (Fragment fragment : rewards.getSupportFragmentManager().getFragments())
                if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing())
                    return found.add(type.cast(fragment));
            return false;
        });
        return found.get(0);
    }

    /** Row i of a list, scrolled into view. */
    public static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        App.pass(50);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The texts of one view in each row of a list. */
    public static String texts(RecyclerView list, int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(id) != null)
                texts.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void landingShowsTheMembershipPointsCoinsAndShop() throws Exception {
        RewardsActivity rewards = open();
        assertEquals("Rewards", Trip.text(rewards, R.id.rewards_toolbar_title));
        assertEquals("Hi Pat", Trip.text(rewards, R.id.rewards_welcome_message));
        assertEquals("Become a Cabora Member today!", Trip.text(rewards, R.id.become_member_label));
        assertEquals("1,200 GoPoints", Trip.text(rewards, R.id.gopoint_text));
        assertEquals("500 GoCoins", Trip.text(rewards, R.id.gocoin_text));
        RecyclerView shop = rewards.findViewById(R.id.shopRecyclerView);
        assertEquals("Coffee voucher|Movie ticket|Weekend getaway|", texts(shop, R.id.info_text));
        assertEquals("150 GoCoins|400 GoCoins|25,000 GoCoins|", texts(shop, R.id.rewardGoCoin));
    }
}
