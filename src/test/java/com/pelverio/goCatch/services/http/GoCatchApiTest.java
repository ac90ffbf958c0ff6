/*
 * Sends one driver poll over a fake network, with the app signed in as a driver and two
 * non-exclusive jobs in the trip context. It checks the request's path, its known-jobs query and
 * the JSON in its state header.
 */
package com.pelverio.goCatch.services.http;

import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.services.http.support.FakeNetwork;
import com.pelverio.goCatch.support.App;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The v2 stack: the poll a driver sends. */
@RunWith(RobolectricTestRunner.class)
public class GoCatchApiTest {

    @Test
    public void aDriverPollSendsEveryKnownJob() throws Exception {
        FakeNetwork net = FakeNetwork.install();
        // The session and account id make the app signed in, so the poll goes out as that account.
        Settings.getInstance().updateUserData(new JSONObject("{\"sessionId\":\"S1\",\"accountId\":\"77\"}"));
        // Driver mode is what the availability key in the state header is checked against below.
        Settings.getInstance().setMode(Settings.Mode.driverMode);
        // Jobs 5 and 9 are the ones the poll must report as known.
        TripContext.getInstance().update(new JSONObject("{\"non-exclusive-jobs\":[{\"id\":5},{\"id\":9}]}"));
        net.answer(200, "{\"state\":\"scan-jobs\"}");
        List<String> heard = new ArrayList<>();
        GoCatchApi.getInstance().pollState(JobStatus.SCAN_JOBS, new GoCatchApi.Delegate() {
            @Override
            public void onSuccess(BaseRequest request, HttpResponse response) {
                heard.add(response.statusCode + " " + new String(response.body));
            }

            @Override
            public void onFailure(BaseRequest request, HttpResponse response) {
                heard.add("failed " + response.statusCode);
            }
        });
        // Both callbacks add an entry, so this waits only for the request to finish, whatever its
        // outcome.
        App.await(() -> heard.size() == 1);

        Request poll = net.requests.get(0);
        assertEquals("/api/v2/jobs", poll.url().encodedPath());
        // The job ids are joined with commas in their given order: 5 and 9 become "5,9".
        assertEquals("5,9", poll.url().queryParameter("known-jobs"));
        // The header value must parse as JSON and carry an "available" key.
        assertTrue(new JSONObject(poll.header("X-Gocatch-State")).has("available"));
    }
}
