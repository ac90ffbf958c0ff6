package com.pelverio.goCatch.services.http;

import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.GoCatchPlace;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;
import com.pelverio.goCatch.services.http.support.FakeNetwork;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The v2 stack: the request a job action builds, and what follows its answer. */
@RunWith(RobolectricTestRunner.class)
public class GoCatchApiTest {
    private FakeNetwork net;
    private final List<String> heard = new ArrayList<>();
    private final GoCatchApi.Delegate delegate = new GoCatchApi.Delegate() {
        @Override
        public void onSuccess(BaseRequest request, HttpResponse response) {
            heard.add(response.statusCode + " " + new String(response.body));
        }

        @Override
        public void onFailure(BaseRequest request, HttpResponse response) {
            heard.add("failed " + response.statusCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        net = FakeNetwork.install();
        Settings.getInstance().updateUserData(new JSONObject("{\"sessionId\":\"S1\",\"accountId\":\"77\"}"));
    }

    private static GoCatchPlace place(String name, double lat, double lng) throws Exception {
        String loc = "{\"lat\":" + lat + ",\"lng\":" + lng + "}";
        return new GoCatchPlace(new JSONObject("{\"location\":" + loc + ",\"address\":{\"name\":\"" + name
                + "\",\"source\":1,\"location\":" + loc + "}}"));
    }

    @Test
    public void createJobPostsTheJobWithTheSavedCardAndFollowsTheLocation() throws Exception {
        net.answer(201, "{\"state\":\"created\",\"id\":42}", "Location", "/api/v2/jobs/42/created")
           .answer(200, "{\"state\":\"created\",\"id\":42}");
        JSONObject job = new JSONObject();
        job.put("origin", place("Home", -33.87, 151.21));
        job.put("pickup", place("Home", -33.87, 151.21));
        job.put("destination", place("Airport", -33.94, 151.17));
        job.put("vehicleClass", ApiClient.VehicleClass.STANDARD);
        job.put("rateCardId", 3);
        job.put("payment-method", new JSONObject("{\"id\":7}"));
        JobEventHandler.create(delegate);
        JobEventHandler.handleEvent(JobEventHandler.JobEvent.createJob, job);
        FakeNetwork.await(() -> heard.size() == 2);

        Request post = net.requests.get(0);
        assertEquals("POST https://127.0.0.1/api/v2/jobs", post.method() + " " + post.url());
        assertEquals("goCatch S1", post.header("Authorization"));
        JSONObject body = new JSONObject(FakeNetwork.body(post));
        assertEquals("TAXI", body.getString("vehicle-class"));
        assertEquals(3, body.getInt("rate-card-id"));
        assertEquals(7, body.getJSONObject("payment-method").getInt("id"));
        assertEquals("Home", body.getJSONObject("pickup").getJSONObject("address").getString("name"));
        assertEquals("Airport", body.getJSONObject("destination").getJSONObject("address").getString("name"));

        Request follow = net.requests.get(1);
        assertEquals("GET https://127.0.0.1/api/v2/jobs/42/created", follow.method() + " " + follow.url());
        assertEquals("201 {\"state\":\"created\",\"id\":42}", heard.get(0));
        assertEquals("200 {\"state\":\"created\",\"id\":42}", heard.get(1));
    }

    @Test
    public void aDriverPollSendsEveryKnownJob() throws Exception {
        Settings.getInstance().setMode(Settings.Mode.driverMode);
        TripContext.getInstance().update(new JSONObject("{\"non-exclusive-jobs\":[{\"id\":5},{\"id\":9}]}"));
        net.answer(200, "{\"state\":\"scan-jobs\"}");
        GoCatchApi.getInstance().pollState(JobStatus.SCAN_JOBS, delegate);
        FakeNetwork.await(() -> heard.size() == 1);

        Request poll = net.requests.get(0);
        assertEquals("/api/v2/jobs", poll.url().encodedPath());
        assertEquals("5,9", poll.url().queryParameter("known-jobs"));
        assertTrue(new JSONObject(poll.header("X-Gocatch-State")).has("available"));
    }
}
