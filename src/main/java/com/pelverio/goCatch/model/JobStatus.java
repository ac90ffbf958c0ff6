/*
 * Maps status strings to constants and back, and picks the API path for each status. fromValue
 * matches case-insensitively and falls back to ERROR for unknown or null input. getPath reads the
 * current mode from Settings for CONFIRMED and ERROR. For the remaining statuses it builds a trip
 * path from the TripContext trip id. isInProgress splits the constants into statuses during a trip
 * and statuses outside one.
 */
package com.pelverio.goCatch.model;

import com.pelverio.goCatch.data.Settings;

public enum JobStatus{
    ERROR("error"),
    SCAN_JOBS("scan-jobs"),
    SCAN_TAXIS("scan-taxis"),
    CREATED("created"),
    CANCELLED("cancelled"),
    ACCEPTED("accepted"),
    COLLECTED("collected"),
    DELIVERED("delivered"),
    REQUESTING_PAYMENT("requesting-payment"),
    PAID("paid"),
    PAYMENT_FAILED("payment-failed"),
    ABANDONED("abandoned"),
    NO_SHOW("no-show"),
    FEEDBACK("feedback"),
    UNAVAILABLE("unavailable"),
    AVAILABLE("available"),
    LOGGED_OUT("logged-out"),
    OFFERED_BOOKING("offered-booking"),
    AWAITING_CONFIRMATION("awaiting-confirmation"),
    CONFIRMED("confirmed");

    /**
     * String compared by fromValue and used as the last segment of the trip path in getPath.
     */
    private String value;

    JobStatus(String value){
        this.value = value;
    }

    public static JobStatus fromValue(String value){
        for(JobStatus status : values())
            if(status.getValue().equalsIgnoreCase(value))
                return status;
        return ERROR;
    }

    public String getValue(){
        return value;
    }

    public String getPath(){
        // Checked in order: scan and availability statuses get fixed paths, and CONFIRMED gets the
        // jobs path in driver mode and the taxis path in any other mode. ERROR gets a fixed path
        // in passenger or driver mode. In any other mode, ERROR falls through to the trip path
        // below.
        if(SCAN_TAXIS.equals(this))
            return "/api/v2/taxis";

        else if(SCAN_JOBS.equals(this)
                || UNAVAILABLE.equals(this)
                || AVAILABLE.equals(this)
                || OFFERED_BOOKING.equals(this)
                || AWAITING_CONFIRMATION.equals(this))
            return "/api/v2/jobs";

        else if(JobStatus.CONFIRMED.equals(this))
            if(Settings.Mode.driverMode.equals(Settings.getInstance().getMode()))
                return "/api/v2/jobs";
            else return "/api/v2/taxis";

        else if(JobStatus.ERROR.equals(this))
            if(Settings.getInstance().getMode() == Settings.Mode.passengerMode)
                return "/api/v2/taxis";
            else if(Settings.getInstance().getMode() == Settings.Mode.driverMode)
                return "/api/v2/jobs";


        // Reached by every status not matched above; for example ACCEPTED with trip id 42 yields
        // /api/v2/jobs/42/accepted.
        return String.format("%s/%s/%s", "/api/v2/jobs",
                TripContext.getInstance().getTripId(), getValue());

    }

    /**
     * Null returns false, and the switch has a case for each of the twenty constants.
     */
    public static boolean isInProgress(JobStatus mStatus){
        if(mStatus == null)
            return false;

        switch(mStatus){
            case AVAILABLE:
            case UNAVAILABLE:
            case LOGGED_OUT:
            case SCAN_JOBS:
            case SCAN_TAXIS:
            case OFFERED_BOOKING:
            case ERROR:
            case AWAITING_CONFIRMATION:
            case CONFIRMED:
                return false;
            case CREATED:
            case CANCELLED:
            case ACCEPTED:
            case COLLECTED:
            case DELIVERED:
            case REQUESTING_PAYMENT:
            case PAID:
            case PAYMENT_FAILED:
            case ABANDONED:
            case NO_SHOW:
            case FEEDBACK:
                return true;
        }

        // Reached only if a constant has no case in the switch, in which case it reports false
        // when assertions are off.
        assert(false);
        return false;
    }
}
