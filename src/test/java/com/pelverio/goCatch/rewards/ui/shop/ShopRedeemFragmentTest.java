/*
 * Redeems shop items as the seeded passenger through the redeem helper. The helper opens a shop
 * row's detail page and presses redeem. It checks that the confirm dialog repeats the page's
 * GoCoin price, confirms, and waits for the completion dialog. That dialog class shows both
 * outcomes: the test buys one item the balance covers, then tries one it no longer covers.
 */
package com.pelverio.goCatch.rewards.ui.shop;

import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.click;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.press;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.shown;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.text;
import static com.pelverio.goCatch.support.Trip.text;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.RewardsActivityTest;
import com.pelverio.goCatch.rewards.ui.shop.dialog.ConfirmRedeemDialog;
import com.pelverio.goCatch.rewards.ui.shop.dialog.PurchaseCompleteDialog;
import com.pelverio.goCatch.support.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shop item bought with GoCoins: with enough the balance drops, without enough the server's error shows. */
@RunWith(RobolectricTestRunner.class)
public class ShopRedeemFragmentTest {

    /**
     * Returns the completion dialog whether the purchase succeeded or the server refused it;
     * callers tell the two apart by its title.
     */
    private static PurchaseCompleteDialog redeem(RewardsActivity rewards, int row) throws Exception {
        RewardsActivityTest.row((RecyclerView) rewards.findViewById(R.id.shopRecyclerView), row).performClick();
        App.pass(500);
        click(rewards, R.id.redeemRewardBtn);
        ConfirmRedeemDialog confirm = shown(rewards, ConfirmRedeemDialog.class);
        // The price in the confirm dialog must equal the price on the item's page.
        assertEquals(text(rewards, R.id.rewardRedeemGoCoin), text(confirm, R.id.goCoinTextView));
        press(confirm, R.id.confirmRedeemBtn);
        return shown(rewards, PurchaseCompleteDialog.class);
    }

    @Test
    public void redeemingSpendsGoCoinsOrShowsTheServersError() throws Exception {
        RewardsActivity rewards = RewardsActivityTest.open();
        // Adapter positions are offset by one from the item order: texts on the landing page skips
        // rows without the item view, and here position 2 is Movie ticket and position 3 Weekend
        // getaway.
        PurchaseCompleteDialog done = redeem(rewards, 2);
        assertEquals("Movie ticket", text(rewards, R.id.rewardRedeemTitle));
        assertEquals("Purchase Complete", text(done, R.id.textView4));
        assertEquals("500 GoCoins", text(done, R.id.userGoCoinTextView));
        assertEquals("-400 GoCoins", text(done, R.id.purchaseDeductionTextView));
        // 500 GoCoins less the 400 price leaves 100.
        assertEquals("100 GoCoins", text(done, R.id.newGoCoinBalanceTextView));
        press(done, R.id.purchaseRedeemCompleteBtn);
        click(rewards, R.id.rewards_back_arrow);
        // The landing page's balance updates after returning to it, so the test waits for 100
        // instead of asserting at once.
        App.await(() -> "100 GoCoins".equals(text(rewards, R.id.gocoin_text)));

        // Weekend getaway costs 25,000 GoCoins against a balance of 100, so the server refuses it.
        PurchaseCompleteDialog refused = redeem(rewards, 3);
        assertEquals("Purchase Error", text(refused, R.id.textView4));
        assertEquals("Your balance of GoCoins is too low for Weekend getaway.", text(refused, R.id.error_message_text));
        // A refused purchase leaves the balance shown at 100.
        assertEquals("100 GoCoins", text(refused, R.id.userGoCoinTextView));
    }
}
