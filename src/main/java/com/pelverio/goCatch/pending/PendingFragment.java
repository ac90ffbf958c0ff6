/*
 * Shows the waiting screen while a booking is dispatched, in one of two modes chosen by the
 * hail-and-pay argument. In the normal mode, a 180-second animator drives the progress bar and
 * switches message text as play time crosses each range. A countdown cancels the search when it
 * finishes, and a handler loop replays an echo at a random spot every 2.5 seconds. In hail-and-pay
 * mode a single centred echo runs indefinitely. The host must implement PendingFragmentDelegate
 * and be a HomeActivity, and onDestroy stops everything started.
 */
package com.pelverio.goCatch.pending;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.custom.viewgroup.EcholocationView;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.listener.LocationListener;
import com.pelverio.goCatch.maps.MapStateListener;
import com.pelverio.goCatch.maps.MarkerFactory;
import com.pelverio.goCatch.maps.MarkerRemover;
import com.pelverio.goCatch.maps.VisibilityListener;
import com.pelverio.goCatch.model.JobStatus;
import com.pelverio.goCatch.model.GoCatchLatLng;
import com.pelverio.goCatch.model.PushMessage;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.services.JobEventHandler;
import com.pelverio.goCatch.ui.ActionBarFragment;
import com.google.common.collect.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PendingFragment extends ActionBarFragment implements View.OnClickListener,
        View.OnKeyListener {

    /**
     * Read once when the class is initialised and used as the countdown length for searchTimer, so
     * a later change to the Settings value does not reach fragments created afterwards.
     */
    private static final int flagAllWaitMillis = Settings.getInstance().getShortFlagAllWait();

    private Handler handler;
    /**
     * Separate generators for x and y. Both are created in the runnable posted from onViewCreated,
     * just before the echo loop starts, so the loop must not run before then.
     */
    private Random horizontalRandom;
    private Random verticalRandom;

    private List<EcholocationView> echoViews;

    private ProgressBar jobSearchProgress;
    private ConstraintLayout animationCanvas;
    private TextView dynamicText;
    private List<String> messages;
    private ValueAnimator progressAnimator;
    private ImageView cancelButton;
    private ConstraintLayout pleaseWaitContainer,
            serverMessageContainer,
            infoContainer;
    private TextView pleaseWaitText;
    private TextView serviceMessageTitle;
    private TextView serverMessage;
    private PendingFragmentDelegate delegate;

    /**
     * Both the animation length in milliseconds and the progress bar maximum, so the bar fills
     * exactly as the animation ends; the last time range also ends at 180000.
     */
    private int maxSearchMillis = 180000;

    /**
     * Starts at -1, so the first valid range index always differs and sets the first message.
     */
    private int currentMessageIndex = -1;

    private String serverUrl;

    /**
     * Grows by one per tick; taken modulo the number of echo views, it cycles through them in
     * order, so with seven views tick 9 uses view 2.
     */
    private int animationTick = 0;

    private boolean hailAndPay;

    /**
     * Ranges of animator play time in milliseconds; range i selects message i.
     */
    private List<Range<Long>> timeRanges;
    
    private Runnable echoTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() < 0)
                return;

            if (animationCanvas != null) {
                int index = animationTick % echoViews.size();
                EcholocationView view = echoViews.get(index);
                // The left edge is drawn from 0 up to the canvas width less half the view width,
                // so at least half of each view stays inside. For example, a 1000 px canvas and a
                // 200 px view give x in 0 to 899.
                int maxWidth = animationCanvas.getWidth() - (view.getWidth() / 2);
                int maxHeight = animationCanvas.getHeight() - (view.getHeight() / 2);
                // Before layout the sizes can be 0, and nextInt throws on a bound of 0 or less, so
                // the tick is skipped but the loop keeps going.
                if (maxWidth > 0 && maxHeight > 0) {
                    view.setX(horizontalRandom.nextInt(maxWidth));
                    view.setY(verticalRandom.nextInt(maxHeight));
                    view.startAnimation();
                }
            }

            animationTick++;

            // stopHandler nulls the handler, which ends the loop; otherwise the runnable reposts
            // itself every 2.5 s.
            if (handler != null)
                handler.postDelayed(this, 2500);
        }
    };

    /**
     * Ticks every 200 ms, but only onFinish acts: if the wait elapses first, the search is
     * cancelled automatically.
     */
    private CountDownTimer searchTimer = new CountDownTimer(flagAllWaitMillis, 200) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            cancelSearch();
        }
    };


    /**
     * Stores the notification and the hail-and-pay flag as arguments; onCreate reads the flag back
     * under the same key.
     */
    public static PendingFragment newInstance(PushMessage notification, boolean hailAndPay) {
        Bundle args = new Bundle();
        PendingFragment f = new PendingFragment();
        args.putParcelable("communication", notification);
        args.putBoolean("hail-and-pay", hailAndPay);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time so that the later delegate calls can rely on the host implementing
        // the interface.
        if (!(context instanceof PendingFragmentDelegate))
            throw new ClassCastException("Context needs to be of type PendingFragmentDelegate");
        delegate = (PendingFragmentDelegate) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }

    @Override
    protected ActionBarMode getActionBarMode() {
        return ActionBarMode.HideActionBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            hailAndPay = getArguments().getBoolean("hail-and-pay");

        // Hail-and-pay mode builds only one echo view, leaving the handler, ranges, messages and
        // animator null. Code that uses them checks hailAndPay or null first.
        if (hailAndPay)
            startHailAndPay();
        else {
            handler = new Handler();
            createEchoViews(7);
            buildTimeRanges();
            loadMessages();
            setupProgressAnimator();
        }
    }

    private void createEchoViews(int num) {
        echoViews = new ArrayList<>();

        if (num == 1) {
            echoViews.add(new EcholocationView(getActivity()));
        } else {
            for (int i = 0; i < num; i++)
                echoViews.add(new EcholocationView(getActivity()));
        }
    }

    private void loadMessages() {
        // Message i shows while play time is inside range i. A range with no matching message
        // leaves the previous text on screen.
        messages = Arrays.asList(getResources().getStringArray(R.array.dispatching_screen_messages));
    }

    private void buildTimeRanges() {
        timeRanges = new ArrayList<>();
        // Closed, contiguous and non-overlapping, so each play time from 0 to 180000 falls in
        // exactly one range; for example 30000 ms gives index 2.
        timeRanges.add(Range.closed(0L, 4999L));
        timeRanges.add(Range.closed(5000L, 24999L));
        timeRanges.add(Range.closed(25000L, 34999L));
        timeRanges.add(Range.closed(35000L, 54999L));
        timeRanges.add(Range.closed(55000L, 64999L));
        timeRanges.add(Range.closed(65000L, 174999L));
        timeRanges.add(Range.closed(175000L, 180000L));
    }

    /**
     * Linear scan; returns -1 for a time outside every range, such as a play time below 0 or above
     * 180000.
     */
    private int findRangeIndex(long millis){
        final Long match = millis;
        for(int i = 0; i < timeRanges.size(); i++)
            if (timeRanges.get(i).contains(match))
                return i;
        return -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pending_fragment, container, false);

        jobSearchProgress = (ProgressBar) v.findViewById(R.id.job_search_progress);
        jobSearchProgress.setMax(maxSearchMillis);

        dynamicText = (TextView) v.findViewById(R.id.dynamic_text);
        animationCanvas = (ConstraintLayout) v.findViewById(R.id.animation_canvas);
        cancelButton = (ImageView) v.findViewById(R.id.cancel_button);
        pleaseWaitText = (TextView) v.findViewById(R.id.please_wait_text);
        serverMessageContainer = (ConstraintLayout) v.findViewById(R.id.server_message_container);
        serverMessageContainer.setOnClickListener(this);
        serviceMessageTitle = (TextView) v.findViewById(R.id.service_message_title);
        serverMessage = (TextView) v.findViewById(R.id.server_message);
        infoContainer = (ConstraintLayout) v.findViewById(R.id.info_container);
        pleaseWaitContainer = (ConstraintLayout) v.findViewById(R.id.please_wait_container);
        cancelButton.setOnClickListener(this);

        tintProgressBar();

        // Echo views are added as wrap-content and positioned later with setX and setY, not
        // through constraints.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        for (EcholocationView view : echoViews) {
            animationCanvas.addView(view, params);
        }

        if (hailAndPay)
            dynamicText.setText("Requesting Hail & Pay");

        // Only while attached: moves the map to the pickup point shifted 0.0015 degrees north in
        // latitude, hides the position indicator, then calls onFinish.
        if (delegate != null) {
            if(TripContext.getInstance().getPickup() != null){
                GoCatchLatLng latLng = TripContext.getInstance().getPickup().getLocation();
                delegate.onLocationChanged(latLng.getLat() + 0.0015, latLng.getLng(), 17f);
            }
            delegate.setPositionIndicatorVisible(false);
            delegate.onFinish();
        }


        return v;
    }

    private void startHailAndPay() {
        createEchoViews(1);
        startIndefiniteAnimation();
    }

    private void startIndefiniteAnimation() {
        EcholocationView v = echoViews.get(0);
        v.setAnimationIndefinite();
    }

    private void setupProgressAnimator() {
        // Runs linearly from 0 to maxSearchMillis over maxSearchMillis ms, so the animated value
        // tracks elapsed milliseconds; about 60 s in, it is near 60000.
        progressAnimator = ValueAnimator.ofInt(0, maxSearchMillis);
        progressAnimator.setDuration(maxSearchMillis);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(!hailAndPay) {
                    // Chosen by play time, not by the animated value. The text changes only when
                    // the index differs from the one shown, is below the message count, and is not
                    // -1. At 5000 ms the index moves from 0 to 1, and message 1 replaces message
                    // 0.
                    int index = findRangeIndex(animation.getCurrentPlayTime());
                    if(!isSameIndex(currentMessageIndex, index) && index < messages.size()) {
                        if(index != -1) {
                            currentMessageIndex = index;
                            dynamicText.setText(messages.get(index));
                        }
                    }
                }
                jobSearchProgress.setProgress((Integer) animation.getAnimatedValue());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // runs after layout so the views have their sizes
        view.post(new Runnable() {
            @Override
            public void run() {
                // Both modes start their animations only inside this runnable. The hail echo needs
                // its measured size to be centred.
                applyMapPadding();

                if (!hailAndPay) {
                    progressAnimator.start();
                    searchTimer.start();
                    horizontalRandom = new Random();
                    verticalRandom = new Random();
                    // The first tick runs at once; each tick then schedules the next.
                    handler.post(echoTickRunnable);
                } else {
                    positionHailEcho();
                    echoViews.get(0).startAnimation();
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    private void positionHailEcho() {
        // Centres the echo on the screen, not on the canvas, raised by 8 dp. On a 1920 px tall
        // screen a 200 px view gets a top of 860 px, less 8 dp.
        echoViews.get(0).setY((AppUtils.getScreenHeight() / 2f) - (echoViews.get(0).getHeight() / 2f) - (AppUtils.dpToPx(8f)));
        echoViews.get(0).setX((AppUtils.getScreenWidth() / 2f) - (echoViews.get(0).getWidth() / 2f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // Disables the cancel button before the cancel event is sent, so repeated taps do
                // not send it again.
                setProgressVisible(true);
                cancelSearch();
                break;
            case R.id.server_message_container:
                if (serverUrl != null)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl)));
                break;
        }
    }

    /**
     * Shared by the cancel button, the back key and the countdown's finish. It sends cancelJob,
     * sets bookingPending on the host, and stops the countdown so it cannot cancel a second time;
     * the cast needs the host to be a HomeActivity.
     */
    private void cancelSearch() {
        pleaseWaitText.setText("Cancelling...");
        setProgressVisible(true);
        JobEventHandler.handleEvent(JobEventHandler.JobEvent.cancelJob);

        if (getActivity() != null)
            ((HomeActivity) getActivity()).bookingPending = true;

        searchTimer.cancel();
    }

    private void stopHandler() {
        if (handler != null) {
            // Removing callbacks drops a pending tick, and nulling the handler stops a tick
            // already running from reposting.
            handler.removeCallbacks(echoTickRunnable);
            handler = null;
        }
    }

    private void stopEchoAnimations() {
        if (echoViews != null)
            for (EcholocationView view : echoViews)
                view.stopAnimation();
    }

    private void clearEchoViews() {
        if (echoViews != null)
            echoViews.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown, the animator, the echo animations and the handler loop, then drops
        // the views. The countdown is cancelled in hail-and-pay mode too, where it was never
        // started.
        searchTimer.cancel();
        if (progressAnimator != null)
            progressAnimator.cancel();
        stopEchoAnimations();
        stopHandler();
        clearEchoViews();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is consumed and turned into a cancel; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelSearch();
            return true;
        }
        return false;
    }

    private void tintProgressBar(){
        Drawable progress;
        Drawable indeterminate;

        // Below Lollipop the drawables are wrapped with DrawableCompat and tinted; from Lollipop a
        // colour filter is set directly. In both branches the indeterminate drawable gets colour
        // value 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progress = DrawableCompat.wrap(jobSearchProgress.getProgressDrawable());
            indeterminate = DrawableCompat.wrap(jobSearchProgress.getIndeterminateDrawable());

            DrawableCompat.setTint(progress, ContextCompat.getColor(getContext(), R.color.green_banner_solid));
            DrawableCompat.setTint(indeterminate, 0);

            jobSearchProgress.setProgressDrawable(progress);
            jobSearchProgress.setIndeterminateDrawable(indeterminate);

        } else {
            jobSearchProgress.getProgressDrawable()
                    .setColorFilter(ContextCompat.getColor(getContext(), R.color.green_banner_solid),
                            PorterDuff.Mode.SRC_IN);
            jobSearchProgress.getIndeterminateDrawable()
                    .setColorFilter(0, PorterDuff.Mode.MULTIPLY);
        }


    }

    @Override
    public boolean handleEvent(JobStatus mStatus) {
        // This screen handles only CREATED; any other status, including null, returns false.
        return JobStatus.CREATED.equals(mStatus);
    }

    @Override
    public void showInAppMessage() {
        super.showInAppMessage();

        // Read from TripContext, not from the fragment arguments.
        PushMessage notification = TripContext.getInstance().getNotification();

        if (notification != null) {
            // The message shows only when both title and body are non-empty. A missing URL hides
            // the info container and clears serverUrl.
            if (TextUtils.isEmpty(notification.getTitle()) || TextUtils.isEmpty(notification.getBody()))
                serverMessageContainer.setVisibility(View.GONE);
            else {
                serverMessageContainer.setVisibility(View.VISIBLE);
                serviceMessageTitle.setText(notification.getTitle());
                serverMessage.setText(notification.getBody());

                if (notification.getUrl() == null || notification.getUrl().isEmpty()) {
                    infoContainer.setVisibility(View.GONE);
                    serverUrl = null;
                } else {
                    infoContainer.setVisibility(View.VISIBLE);
                    serverUrl = notification.getUrl();
                }
            }

        } else
            serverMessageContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int[] getMapPadding(){
        // This screen asks for no map padding on any side.
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public void setProgressVisible(boolean progressVisible){
        // Only the cancel button reacts: true makes it unclickable, false makes it clickable
        // again.
        cancelButton.setClickable(!progressVisible);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Applied again on every resume, in addition to the posted call after layout.
        super.applyMapPadding();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // While attached, calls onPrepare on the delegate and keeps the position indicator hidden
        // as the view goes away.
        if(delegate != null) {
            delegate.onPrepare();
            delegate.setPositionIndicatorVisible(false);
        }
    }

    @Override
    protected String getScreenName(){
        return "Pending";
    }

    private boolean isSameIndex(int existing, int provided){
        return existing == provided;
    }

    /**
     * The host activity must implement this, as onAttach checks.
     */
    public interface PendingFragmentDelegate
            extends LocationListener,
                    MapStateListener,
                    MarkerFactory,
                    MarkerRemover,
                    VisibilityListener {
    }
}
