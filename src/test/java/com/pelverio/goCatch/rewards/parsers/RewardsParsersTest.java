package com.pelverio.goCatch.rewards.parsers;

import android.os.Parcel;

import com.pelverio.goCatch.rewards.enums.BenefitType;
import com.pelverio.goCatch.rewards.model.Account;
import com.pelverio.goCatch.rewards.model.Benefit;
import com.pelverio.goCatch.rewards.model.Membership;
import com.pelverio.goCatch.rewards.model.Transaction;
import com.pelverio.goCatch.types.MembershipLevel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The membership details and purchase history the rewards screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class RewardsParsersTest {

    @Test
    public void membershipDetailsGiveTheTierItsBenefitsAndThePoints() throws Exception {
        Account account = AccountParser.parse(new JSONObject("{\"membership\":{\"level\":{\"name\":\"VIP\",\"id\":2,"
                + "\"valid-date\":\"2031-01-31T13:00:00Z\",\"price\":\"$99\"},\"benefits\":["
                + "{\"id\":0,\"name\":\"Airport transfer\",\"description\":\"Free ride\",\"full-description\":\"One free ride a year\"},"
                + "{\"id\":7,\"name\":\"Badge\",\"description\":\"A badge\"}]},"
                + "\"gopoints\":{\"gopoints\":1200,\"gocoins\":35.5,\"status\":3}}"));

        Membership membership = account.getMembership();
        assertEquals(MembershipLevel.vipMember, membership.getLevel().getMembershipLevel());
        assertEquals("VIP", membership.getLevel().getTitle());
        assertEquals(LocalDateTime.ofInstant(Instant.parse("2031-01-31T13:00:00Z"), ZoneId.systemDefault()),
                membership.getLevel().getEndDate());
        Benefit transfer = membership.getBenefits().get(0);
        assertEquals(BenefitType.vipAirport, BenefitType.fromCode(transfer.getTypeCode()));
        assertEquals("One free ride a year", transfer.getDetails());
        assertNull(membership.getBenefits().get(1).getDetails());
        assertEquals(1200, account.getGoPoints().getTimestamp());
        assertEquals(35.5, account.getGoPoints().getAmount(), 1e-9);

        // the screens hand memberships on in parcels
        Parcel parcel = Parcel.obtain();
        membership.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Membership copy = Membership.CREATOR.createFromParcel(parcel);
        assertEquals("Free ride", copy.getBenefits().get(0).getDescription());
        assertEquals("A badge", copy.getBenefits().get(1).getSummary());
        assertEquals(MembershipLevel.vipMember, copy.getLevel().getType());
        assertEquals(membership.getLevel().getEndDate(), copy.getLevel().getEndDate());

        // no membership: a non-member
        assertEquals(MembershipLevel.nonMember, AccountParser.parse(new JSONObject("{}")).getMembership().getLevel().getType());
    }

    @Test
    public void purchaseHistorySkipsEmptySlots() throws Exception {
        List<Transaction> transactions = TransactionParser.parseList(new JSONArray("[{\"id\":5,\"value\":-250,"
                + "\"comment\":\"Movie ticket\",\"datetime\":\"2030-02-01T00:00:00Z\"},null,{\"id\":6}]"));
        assertEquals(2, transactions.size());
        assertEquals(-250, transactions.get(0).getValue(), 1e-9);
        assertEquals(LocalDateTime.ofInstant(Instant.parse("2030-02-01T00:00:00Z"), ZoneId.systemDefault()),
                transactions.get(0).getDateTime());
        assertNull(transactions.get(1).getDateTime());
    }
}
