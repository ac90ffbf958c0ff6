/*
 * Opens Rewards as the seeded passenger, taps into Rewards History and walks its points, coins and
 * purchase pages. Dates are compared through asListed, which renders the seed's timestamps in the
 * device's zone, so the expected strings match the screen on any machine. Each list is read only
 * after listed has seen its exact row count. Each row is then read through texts, which joins one
 * view's text from every row with a trailing '|'.
 */
package com.pelverio.goCatch.rewards.ui.fragment;

import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.click;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.listed;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.shown;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.text;
import static com.pelverio.goCatch.support.Trip.text;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.RewardsActivityTest;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;
import com.pelverio.goCatch.support.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** The GoPoints, GoCoins and purchase histories the server keeps for the passenger. */
@RunWith(RobolectricTestRunner.class)
public class RewardsHistoryFragmentTest {

    /** A seed date as the lists show it, in this device's zone. */
    private static String asListed(String date) {
        // Parses an ISO offset timestamp, moves it to the system zone and formats it as
        // month/day/year, a dash and a 12-hour time; for example, 2026-11-20T07:45:00+11:00 on a
        // UTC device gives 11/19/2026 - 08:45 PM.
        return DateTimeFormatter.ofPattern("MM/dd/yyyy '-' hh:mm a").format(ZonedDateTime.parse(date).withZoneSameInstant(ZoneId.systemDefault()));
    }

    @Test
    public void pointsAndCoinsHistoriesListTheirEntries() throws Exception {
        RewardsActivity rewards = RewardsActivityTest.open();
        Ui.tap(rewards, R.id.points_coins_container);
        // This text resolves to Trip.text, because the statically imported overload from
        // RewardsActivityTest takes a DialogFragment, not an activity.
        assertEquals("Rewards History", text(rewards, R.id.rewards_toolbar_title));
        assertEquals("1,200", text(rewards, R.id.points_value));
        assertEquals("500", text(rewards, R.id.coins_value));

        click(rewards, R.id.rewards_history_landing_points_container);
        assertEquals("1,200 GoPoints", text(rewards, R.id.transaction_reward_value));
        // Waits until the list holds exactly two rows, so the rows read below are the loaded
        // entries and not a partly filled list.
        RecyclerView points = listed(rewards, R.id.reward_transactions_list, 2);
        assertEquals("200 GoPoints|1,000 GoPoints|", texts(points, R.id.reward_transaction_value));
        // The entries appear with the later date first.
        assertEquals(asListed("2026-11-20T07:45:00+11:00") + "|" + asListed("2026-11-02T08:15:00+11:00") + "|",
                texts(points, R.id.reward_transaction_datetime));

        click(rewards, R.id.rewards_back_arrow);
        // The back arrow returns to the history landing page before the coins page is opened.
        click(rewards, R.id.rewards_history_landing_coins_container);
        assertEquals("GoCoin Balance", text(rewards, R.id.rewards_toolbar_title));
        RecyclerView coins = listed(rewards, R.id.reward_transactions_list, 3);
        // The coins history holds a spend as a negative value beside the two credits.
        assertEquals("-150 GoCoins|350 GoCoins|300 GoCoins|", texts(coins, R.id.reward_transaction_value));
    }

    @Test
    public void purchaseHistoryListsPurchasesAndSendsTheirReceipts() throws Exception {
        RewardsActivity rewards = RewardsActivityTest.open();
        Ui.tap(rewards, R.id.points_coins_container);
        click(rewards, R.id.purchasesTextView);
        RecyclerView purchases = listed(rewards, R.id.purchase_history_recycler_view, 1);
        assertEquals("Coffee voucher|", texts(purchases, R.id.rewardPurchaseTextView));
        assertEquals("150 GoCoins|", texts(purchases, R.id.goCoinsTakenTextView));
        // The purchase list shows its date in upper case, so the expected string is upper-cased
        // too, including the AM/PM marker.
        assertEquals(asListed("2026-11-21T12:05:00+11:00").toUpperCase() + "|", texts(purchases, R.id.purchaseTransactionDateTextView));

        // The resend button sits inside the row, so the row is scrolled into view first.
        RewardsActivityTest.row(purchases, 0).findViewById(R.id.resendEmailPurchaseTRansactionBtn).performClick();
        OneButtonDialog sent = shown(rewards, OneButtonDialog.class);
        assertEquals("Email Sent", text(sent, R.id.membership_one_button_dialog_title));
        assertEquals("Your receipt for Coffee voucher has been sent to your email address.",
                text(sent, R.id.membership_one_button_dialog_subtitle));
    }
}
