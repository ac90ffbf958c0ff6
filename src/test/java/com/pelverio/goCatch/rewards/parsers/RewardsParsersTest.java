/*
 * Feeds TransactionParser.parseList a JSON array that holds a full transaction, a null slot and an
 * object with only an id. The null slot yields no transaction, and the sparse object still yields
 * one whose unset fields read as null.
 */
package com.pelverio.goCatch.rewards.parsers;

import com.pelverio.goCatch.rewards.model.Transaction;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A purchase history with gaps: empty slots are skipped, missing fields stay unset. */
@RunWith(RobolectricTestRunner.class)
public class RewardsParsersTest {

    @Test
    public void purchaseHistorySkipsEmptySlots() throws Exception {
        // Three slots in, two transactions out: the null between them is dropped, so index 1 is
        // the object with id 6.
        List<Transaction> transactions = TransactionParser.parseList(new JSONArray("[{\"id\":5,\"value\":-250,"
                + "\"comment\":\"Movie ticket\",\"datetime\":\"2030-02-01T00:00:00Z\"},null,{\"id\":6}]"));
        assertEquals(2, transactions.size());
        assertEquals(6, transactions.get(1).getId());
        // That object has no datetime key, so its date stays null instead of failing the parse.
        assertNull(transactions.get(1).getDateTime());
    }
}
