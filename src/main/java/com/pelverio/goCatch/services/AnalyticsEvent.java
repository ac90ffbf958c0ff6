/*
 * Names the analytics events the app reports, each with the label it is sent under. getLabel and
 * toString both return that label, so Analytics.trackEvent uses it as the Google Analytics action.
 * String concatenation of a constant likewise yields the label, not the constant name. Adjust
 * event tokens are keyed on the constants themselves in Analytics.getAdjustEventToken, so changing
 * a label changes only the reported text.
 */
package com.pelverio.goCatch.services;

public enum AnalyticsEvent {

    test("Some test"),

    FacebookLogin("login_facebook"),
    GoCatchLogin("login"),
    GoCatchSignUp("signup"),
    ConfirmJob("confirm_job"),
    CompleteSignUp("complete_signup"),
    ForgotPassword("forgot_password"),
    CompleteMobileVerification("verify_mobile_signup"),
    PaymentMethodScreen("add_payment_method"),
    RequestJob("request_job"),
    ScheduleJob("schedule_job"),

    // USER
    UserSignIn("Sign In"),
    UserSignUp("Sign Up"),
    UserSignOut("Sign Out"),

    // JOB
    SelectGoCar("Select GoCar"),
    SelectTaxi("Select Taxi"),
    SelectMaxi("Select Maxi"),

    SelectGoCarFailed("Select GoCar Failed"),
    GoCarPopupSelect("GoCar Popup Select"),
    GoCarPopupDismiss("GoCar Popup Dismiss"),

    PostJob("Post Job"),
    CancelJob("Cancel Job"),
    ConvertJob("Convert Job"),

    AcceptJob("Accept Job"),
    JobCompleted("Job Completed"),

    PaymentInapp("InApp Payment"),
    PaymentCash("Cash Payment"),

    ChangeDestination("Change Destination Place"),

    RecenterMap("Recenter Map"),

    ThumbsUp("Thumbs Up"),
    ThumbsDown("Thumbs Down"),

    VoucherRedemption("Voucher Redemption"),

    //Share
    ShareFacebook("Share Facebook"),
    ShareTwitter("Share Twitter"),
    ShareEmail("Share Email"),
    ShareMessage("Share Message");


    private String label;

    AnalyticsEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
