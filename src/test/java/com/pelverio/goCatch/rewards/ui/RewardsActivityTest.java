package com.pelverio.goCatch.rewards.ui;

import android.widget.TextView;

import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.http.support.FakeNetwork;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rewards landing page shows the membership and the points the server reports. */
@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest {

    @Test
    public void landingPageShowsMembershipAndPoints() throws Exception {
        FakeNetwork net = FakeNetwork.install();
        Settings.getInstance().updateUserData(new JSONObject("{\"sessionId\":\"S1\",\"accountId\":\"77\",\"firstName\":\"Jane\"}"));
        net.answer(200, "{\"membership\":{\"level\":{\"name\":\"Member\",\"id\":1,\"valid-date\":\"2030-01-01T00:00:00Z\",\"price\":\"$99\"},"
                + "\"benefits\":[]},\"gopoints\":{\"gopoints\":1200,\"gocoins\":35.5,\"status\":1}}");
        net.answer(200, "[]");

        final RewardsActivity activity = Robolectric.buildActivity(RewardsActivity.class).setup().get();
        final TextView points = (TextView) activity.findViewById(R.id.gopoint_text);
        FakeNetwork.await(() -> points.getText().length() > 0);

        assertEquals("https://127.0.0.1/api/v2/membership/details", net.requests.get(0).url().toString());
        assertTrue(points.getText().toString(), points.getText().toString().endsWith("GoPoints"));
        assertTrue(((TextView) activity.findViewById(R.id.gocoin_text)).getText().toString().endsWith("GoCoins"));
        assertEquals("You're a Cabora Member", ((TextView) activity.findViewById(R.id.become_member_label)).getText().toString());
        assertEquals("Rewards", ((TextView) activity.findViewById(R.id.rewards_toolbar_title)).getText().toString());
    }
}
