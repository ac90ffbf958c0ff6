package com.pelverio.goCatch.services;

import android.os.Handler;

import com.pelverio.goCatch.data.JsonUtils;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.http.GoCatchApi;
import com.pelverio.goCatch.services.http.request.BaseRequest;
import com.pelverio.goCatch.services.http.request.HttpResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Polls for state updates, the polling interval comes from Settings */
public class StateNotifier implements ActivityTracker.ForegroundListener, GoCatchApi.Delegate {

	private StateListener listener;
	private Handler handler;
	private JobEventHandler subscription;
	/**
	 * This static is shared by all instances and also read by LocationBuffer.saveIfNeeded. Each
	 * constructor resets it to ERROR, and every poll sends it.
	 */
	public static JobStatus currentState;
	private boolean polling;
	
	public StateNotifier() {
		// track when the app is in / out of the foreground to start and stop polling
		ActivityTracker.getInstance().addListener(this);

		subscription = JobEventHandler.create(this);
		
		handler = new Handler();
		currentState = JobStatus.ERROR;
		// Polling starts from the constructor. The Handler binds to the constructing thread, so
		// the constructor must run on a looper thread.
		startPolling();
	}

	/** Initiate polling requests for the application state */
	public void startPolling() {
		if (!polling) {
			polling = true;
			// The flag stops a second runnable chain from being posted, which would double the
			// poll rate.
			handler.post(pollRunnable);

			AppLogger.getInstance().logInfo("StateNotifier - start polling");
		}
	}
	
	/** Stop polling requests */
	public void stopPolling() {
		assert handler != null;
		handler.removeCallbacks(pollRunnable);
		polling = false;
		
		AppLogger.getInstance().logInfo("StateNotifier - stop polling");
	}
	
	private Runnable pollRunnable = new Runnable() {
		
		@Override
		public void run() {
            // Lets a run that was already queued exit without re-posting once polling has been
            // turned off.
            if (!polling) return;

			// Only driverMode and passengerMode send requests. In other modes the loop keeps
			// re-posting without polling.
			if (shouldPoll()) {
				// request the app's state
				GoCatchApi.getInstance().pollState(currentState, StateNotifier.this);
			}

			// Read on every cycle, so a change in Settings applies from the next poll. postDelayed
			// takes milliseconds.
			int interval = Settings.getInstance().getFastPollingInterval();
			
			// queue up the next polling request
			handler.postDelayed(this, interval);
		}
	};

	/** True if a polling request can be made, otherwise false */
	private boolean shouldPoll() {
		boolean result;
				
		switch (Settings.getInstance().getMode()) {
		
		case driverMode:
			result = true;
			break;

		case passengerMode:
			result = true;
			break;

		default:
			result = false;
			break;
		}
		
		return result;
	}
	
	/** Updates TripContext's booking time from the Date response header, if present */
	private void updateDateFromHeaders(Map<String, List<String>> headers) {
		try {
			// Only the first Date value is used. Any parse error is caught and logged here, so the
			// rest of the response is still handled.
			if (headers.containsKey("Date")) {
				List<String> dateStrings = headers.get("Date");
				if (dateStrings.size() > 0) {
					TripContext.getInstance().setBookingTime(JsonUtils.parseDate(dateStrings.get(0)));
				}
			}
		} catch (Exception e) {
			AppLogger.getInstance().logError("Exception while trying to retrieve Date from http header: " + e.getLocalizedMessage());
		}
	}

    @Override
    public void onSuccess(BaseRequest request, HttpResponse response) {
        try {
			// Headers are read before the body, so the booking time is updated even when the body
			// fails to parse.
			updateDateFromHeaders(response.headers);
			JSONObject data = new JSONObject(new String(response.body));
			
			// set fields in the TripContext singleton from the JSON data
			TripContext.getInstance().update(data);
			
			// get the jobStatus from the JSON
			JobStatus jobStatus = JobStatus.fromValue(data.optString("state"));

			// update currentState with the new state we've received from the API
			boolean stateChanged = !currentState.equals(jobStatus);
			currentState = jobStatus;
			// Called on every successful poll, with changed telling whether the state differs. The
			// listener must be set before the first response.
			listener.onStateChanged(jobStatus, stateChanged);

        } catch (Exception e) {
            String rawData = (response.body != null) ? new String(response.body) : "null";
            AppLogger.getInstance().logError("Could not parse the response data as a JSONObject - data: " + rawData + " exception: " + e.getLocalizedMessage());
        }
    }
    
	@Override
    public void onFailure(BaseRequest request, HttpResponse response) {
		// A 422 while in SCAN_JOBS means the cover job was already taken. The response must not be
		// null here.
		if (JobStatus.SCAN_JOBS.equals(currentState) && response.statusCode == 422) {
			currentState = JobStatus.ERROR;
			TripContext.getInstance().setPendingMessage("This cover job has already been accepted by another driver.");
		} else {
			// A 401 maps to LOGGED_OUT and any other failure to ERROR. Failures always report
			// changed as true, even when the state was already ERROR.
			currentState = (response.statusCode == 401) ? JobStatus.LOGGED_OUT : JobStatus.ERROR;
		}

        this.listener.onStateChanged(currentState, true);
    }
	
	/** StateNotifer listener */
	public interface StateListener {
		void onStateChanged(JobStatus state, boolean changed);
	}

	public void setListener(StateListener listener) {
		this.listener = listener;
	}

	@Override
	public void onForeground() {
		startPolling();
	}

	@Override
	public void onBackground() {
		stopPolling();
	}

	/** Stop any listeners etc */
	public void release() {
		// The foreground listener is removed before stopping, so a later onForeground cannot
		// restart polling after release.
		ActivityTracker.getInstance().removeListener(this);

		stopPolling();
		subscription.reset();
		subscription = null;
	}
}
