/*
 * Covers membership from both sides, starting from the seeded passenger. confirm presses the
 * positive button of the two-button sheet that shows and returns the one-button sheet shown after
 * it. A non-member picks the first of two levels, sees its price and benefits and signs up, then
 * waits for the landing label to change. A member is made by signing up through MembershipManager
 * before Rewards opens. That test then reads the benefits, opens one benefit and the combined
 * list, cancels, and checks the expiry text three times against a date computed in the test.
 */
package com.pelverio.goCatch.rewards.ui.fragments;

import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.click;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.press;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.listed;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.row;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.shown;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.text;
import static com.pelverio.goCatch.support.Trip.text;
import static com.pelverio.goCatch.rewards.ui.RewardsActivityTest.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.rewards.request.MembershipManager;
import com.pelverio.goCatch.rewards.ui.RewardsActivity;
import com.pelverio.goCatch.rewards.ui.RewardsActivityTest;
import com.pelverio.goCatch.rewards.ui.dialog.OneButtonDialog;
import com.pelverio.goCatch.rewards.ui.dialog.TwoButtonDialog;
import com.pelverio.goCatch.support.App;
import com.pelverio.goCatch.types.MembershipLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/** Membership: a non-member chooses a level and signs up; a member sees the benefits, cancels and re-activates. */
@RunWith(RobolectricTestRunner.class)
public class MembershipFragmentsTest {

    /** Takes the positive button of the two-button sheet that shows, and gives the sheet that follows. */
    private static OneButtonDialog confirm(RewardsActivity rewards, int id, String text) throws Exception {
        // Waits for the sheet to show before its text is checked, since dialogs appear
        // asynchronously.
        TwoButtonDialog sheet = shown(rewards, TwoButtonDialog.class);
        assertEquals(text, text(sheet, id));
        press(sheet, R.id.membership_dialog_positive_button);
        // Also waits for the follow-up sheet; callers read its title and subtitle.
        return shown(rewards, OneButtonDialog.class);
    }

    @Test
    public void nonMemberChoosesALevelAndSignsUp() throws Exception {
        RewardsActivity rewards = RewardsActivityTest.open();
        click(rewards, R.id.become_member_container);
        assertEquals("Membership", text(rewards, R.id.rewards_toolbar_title));
        RecyclerView levels = listed(rewards, R.id.membership_types_list, 2);
        assertEquals("$49|$199|", texts(levels, R.id.membership_price));
        assertEquals("Member|VIP Member|", texts(levels, R.id.membership_description));

        // Row clicks do not go through click, so the half-second for the page to slide in is
        // passed here.
        row(levels, 0).performClick();
        App.pass(500);
        assertEquals("Member", text(rewards, R.id.rewards_toolbar_title));
        assertEquals("Become a Member for $49", text(rewards, R.id.purchase_membership_label));
        assertEquals("Your calls answered first|Shop items for members only|",
                texts((RecyclerView) rewards.findViewById(R.id.membership_benefits_container), R.id.benefit_name));
        click(rewards, R.id.membership_signup_button);
        // The confirm sheet's side text shows the chosen level's price per year.
        OneButtonDialog requested = confirm(rewards, R.id.membership_dialog_side_text, "$49/year");
        assertEquals("Application Requested", text(requested, R.id.membership_one_button_dialog_title));
        press(requested, R.id.membership_one_button_dialog_positive_button);
        // The landing label changes only after the sign-up is acknowledged, so the test waits for
        // it instead of asserting at once.
        App.await(() -> "You're a Cabora Member".equals(text(rewards, R.id.become_member_label)));
    }

    @Test
    public void memberSeesTheBenefitsCancelsAndReactivates() throws Exception {
        RewardsActivityTest.seeded();
        // Membership is created before Rewards opens, so the landing page loads already showing
        // the VIP level.
        MembershipManager.getInstance().signUpForMembership(MembershipLevel.vipMember);
        App.settle();
        // The expected expiry is one year from now in the device's zone, written day/month/year,
        // unlike the month-first dates of the history lists.
        String validThrough = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(ZonedDateTime.now().plusYears(1).withZoneSameInstant(ZoneId.systemDefault()));
        // fromHome, not open: open calls seeded, which runs Rewards.reset and would drop the
        // membership just created.
        RewardsActivity rewards = RewardsActivityTest.fromHome();
        assertEquals("You're a Cabora VIP Member", text(rewards, R.id.become_member_label));
        click(rewards, R.id.become_member_container);
        assertEquals("VIP Member", text(rewards, R.id.rewards_toolbar_title));
        assertEquals("Valid through " + validThrough + ".", text(rewards, R.id.membership_valid_through_date));
        // Four rows: three VIP benefits and a last row, All Benefits, that opens the combined
        // list.
        RecyclerView benefits = listed(rewards, R.id.membership_benefits_list, 4);
        assertEquals("VIP Airport Transfer|Concierge Services|Priority Customer Care|All Benefits|",
                texts(benefits, R.id.member_current_benefit_text));

        row(benefits, 1).performClick();
        App.pass(500);
        assertEquals("Concierge Services", text(rewards, R.id.rewards_toolbar_title));
        assertEquals("Tables and tickets booked for you", text(rewards, R.id.benefit_description));
        assertEquals("Contact Concierge Services", text(rewards, R.id.membership_benefit_button));
        click(rewards, R.id.rewards_back_arrow);
        // The list is looked up again after going back, and row 3, All Benefits, is opened.
        row(listed(rewards, R.id.membership_benefits_list, 4), 3).performClick();
        App.pass(500);
        // The last two names are the Member level's benefits seen in the other test, after the VIP
        // ones.
        assertEquals("Two free airport transfers a year|Tables and tickets booked for you|Your calls answered first|Shop items for members only|",
                texts(listed(rewards, R.id.page_recycler_view, 4), R.id.benefit_name));
        click(rewards, R.id.rewards_back_arrow);

        click(rewards, R.id.cancel_membership_text);
        // The cancel page repeats the same expiry date in its question.
        assertEquals("Your membership stays valid through " + validThrough + ". Cancel it now?", text(rewards, R.id.cancel_membership_body));
        click(rewards, R.id.cancel_membership_button);
        // Confirming the cancel shows a sheet titled Membership Cancelled, whose positive button
        // leads to the re-activation sheet.
        OneButtonDialog reactivated = confirm(rewards, R.id.membership_dialog_title, "Membership Cancelled");
        assertEquals("Membership Re-activated", text(reactivated, R.id.membership_one_button_dialog_title));
        assertEquals("Valid through " + validThrough, text(reactivated, R.id.membership_one_button_dialog_subtitle));
        press(reactivated, R.id.membership_one_button_dialog_positive_button);
        App.pass(500);
        // After re-activating, the VIP Member page shows again.
        assertEquals("VIP Member", text(rewards, R.id.rewards_toolbar_title));
    }
}
