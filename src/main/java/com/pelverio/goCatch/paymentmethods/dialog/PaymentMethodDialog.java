/*
 * Shows the user's saved payment methods in a swipe-to-refresh list and lets them pick one, delete
 * a card or wallet by swiping, or switch to a second panel of add options. Construction builds the
 * views and then binds to the PaymentMethodManager singleton, which starts a fetch. The manager's
 * callbacks fill the adapter through onPaymentMethodsLoaded, confirm changes through
 * onMethodsReady and report failures through onRequestFailed, and each of these clears the
 * progress spinner the dialog shows before a request. The two panels slide within one container,
 * and back navigation returns from the add panel before it closes the dialog. dismiss unregisters
 * from the manager and releases the PaymentController, whose listener this dialog also becomes.
 */
package com.pelverio.goCatch.paymentmethods.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelverio.goCatch.AppEnvironment;
import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.WebViewActivity;
import com.pelverio.goCatch.addpayment.ui.AddCardActivity;
import com.pelverio.goCatch.concurrent.TaskExecutor;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.data.PaymentMethod;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.home.ui.HomeActivity;
import com.pelverio.goCatch.payment.PaymentController;
import com.pelverio.goCatch.model.TripContext;
import com.pelverio.goCatch.payment.PaymentMethodManager;
import com.pelverio.goCatch.paymentmethods.adapter.PaymentMethodAdapter;
import com.pelverio.goCatch.paymentmethods.holder.PaymentMethodViewHolder;
import com.pelverio.goCatch.services.AppLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodDialog extends Dialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PaymentMethodManager.PaymentListener, PaymentMethodViewHolder.ItemClickListener, PaymentController.PaymentMethodsListener {

    private TextView dinersButton;
    private TextView zipButton;
    private TextView paypalButton;
    private TextView ccButton;
    private TextView moreInfoText;
    private Button addButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageView dialogImage;
    private View selectSlider;
    private View addSlider;
    private View sliderView;

    private RecyclerView recyclerView;
    private View emptyView;

    private SwipeRefreshLayout refreshLayout;
    private PaymentMethodManager paymentStore;
    private List<PaymentMethod> methods;
    private PaymentMethodAdapter adapter;
    /**
     * Passed to the adapter as highlightDisabled. It also turns on the vehicle-class cash check in
     * onItemClick and the automatic close in onMethodsReady.
     */
    private boolean fromTaxi;
    /**
     * Only the three-argument constructor can turn swipe deletion off.
     */
    private boolean showDelete = true;
    /**
     * When set, cash rows can't be chosen; see onItemClick.
     */
    private boolean hailPay = false;
    private FragmentActivity activity;

    public void setHailPay(boolean hailPay){
        this.hailPay = hailPay;
    }

    public PaymentMethodDialog(FragmentActivity activity, boolean fromTaxi) {
        super(activity);
        this.activity = activity;
        this.fromTaxi = fromTaxi;
        setupViews();
    }

    public PaymentMethodDialog(FragmentActivity activity, boolean fromTaxi, boolean showDelete){
        super(activity);
        this.activity = activity;
        this.fromTaxi = fromTaxi;
        this.showDelete = showDelete;
        setupViews();
    }

    /**
     * Posted to ccButton in setupViews, so the four icons load on the UI thread's queue after
     * construction has finished.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadPaymentIcons();
        }
    };

    private void setupViews(){
        // The window feature has to be requested before setContentView, because Android throws if
        // a feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_method_dialog);
        // A transparent window background together with full width lets the layout's own shape
        // span the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_layout);
        refreshLayout.setOnRefreshListener(this);

        zipButton = (TextView)findViewById(R.id.zip_text);
        dinersButton = (TextView)findViewById(R.id.diners_club);

        dinersButton.setOnClickListener(this);
        zipButton.setOnClickListener(this);

        int refreshColor = ContextCompat.getColor(getContext(), R.color.teal_500);
        refreshLayout.setColorSchemeColors(refreshColor);

        dialogImage = (ImageView)findViewById(R.id.dialog_image);

        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);

        titleText = (TextView) findViewById(R.id.title_text);
        sliderView = findViewById(R.id.payment_method_slider);
        selectSlider = findViewById(R.id.payment_method_slider_select);
        addSlider = findViewById(R.id.payment_method_slider_add);

        paypalButton = (TextView) findViewById(R.id.paypal_button);
        ccButton = (TextView) findViewById(R.id.cc_text);
        addButton = (Button) findViewById(R.id.add_payment_method_button);
        moreInfoText = (TextView) findViewById(R.id.more_info_text);
        AppUtils.underlineText(moreInfoText);
        recyclerView = (RecyclerView) findViewById(R.id.payment_methods_listview);
        emptyView = findViewById(R.id.empty);

        addButton.setOnClickListener(this);
        paypalButton.setOnClickListener(this);
        ccButton.setOnClickListener(this);
        moreInfoText.setOnClickListener(this);

        methods = new ArrayList<>();

        ccButton.post(loadRunnable);

        // Before Lollipop the drawables are wrapped with DrawableCompat so they can be tinted: the
        // progress drawable turns green and the indeterminate one transparent. Lollipop and later
        // colour the indeterminate spinner with a multiply filter instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(progressBar.getProgressDrawable());
            Drawable indeterminateDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());

            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getContext(),R.color.jd_green_button));
            DrawableCompat.setTint(indeterminateDrawable, Color.TRANSPARENT);

            progressBar.setProgressDrawable(progressDrawable);
            progressBar.setIndeterminateDrawable(indeterminateDrawable);
        }
        else{
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),R.color.jd_green_button), PorterDuff.Mode.MULTIPLY);
        }
        // Runs last because bindStore sets up the list and starts a load, and both use the
        // recyclerView, emptyView and refreshLayout found above.
        bindStore();
    }

    private void loadPaymentIcons(){
        Drawable ccIcon = ContextCompat.getDrawable(getContext(),R.drawable.add_payment_creditcard);
        // Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing without them. The zip icon gets an 80 by 40 dp box, while the
        // others use a 50 by 50 dp square.
        ccIcon.setBounds(0, 0, AppUtils.dpToPx(50), AppUtils.dpToPx(50));
        ccButton.setCompoundDrawables(null, ccIcon,null,null);

        Drawable paypalIcon = ContextCompat.getDrawable(getContext(),R.drawable.add_payment_paypal);
        paypalIcon.setBounds(0, 0, AppUtils.dpToPx(50), AppUtils.dpToPx(50));
        paypalButton.setCompoundDrawables(null, paypalIcon,null,null);

        Drawable dinersIcon = ContextCompat.getDrawable(getContext(),R.drawable.ic_dci);
        dinersIcon.setBounds(0, 0, AppUtils.dpToPx(50), AppUtils.dpToPx(50));
        dinersButton.setCompoundDrawables(null, dinersIcon,null,null);

        Drawable zipIcon = ContextCompat.getDrawable(getContext(),R.drawable.ic_zippay);
        zipIcon.setBounds(0, 0, AppUtils.dpToPx(80), AppUtils.dpToPx(40));
        zipButton.setCompoundDrawables(null, zipIcon,null,null);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            handleDynamicLink();
        }
    }


    private void bindStore(){
        paymentStore = PaymentMethodManager.getInstance();
        paymentStore.addListener(this);
        // The dialog is both the manager's payment listener and the controller's methods listener.
        PaymentController.getInstance().setListener(this);

        setupList();
        showSelectPanel();
        loadMethods();
    }

    private void setupList(){
        adapter = new PaymentMethodAdapter(getContext(),methods,this,fromTaxi);
        // Only whole-set changes reach onChanged. notifyItemRemoved after a swipe deletion does
        // not, so the empty view is next updated on the following full refresh.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyState();
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        if(showDelete) {
            // Swiping an item asks to delete it; only deletable methods are accepted
            ItemTouchHelper.Callback mCallback = AppUtils.createSwipeCallback(new AppUtils.OnSwipeListener() {
                @Override
                public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {
                    // The position is captured at swipe time and reused if the user later confirms
                    // the deletion.
                    final int position = viewHolder.getAdapterPosition();
                    final PaymentMethod paymentMethod = adapter.getItem(position);
                    // Only methods that PaymentMethod.isCreditOrWallet accepts can be removed. Any
                    // other row is rebound by notifyDataSetChanged, so the swiped-away row slides
                    // back.
                    if (PaymentMethod.isCreditOrWallet(paymentMethod)) {
                        AlertDialog.Builder builder;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
                        } else {
                            builder = new AlertDialog.Builder(getContext());
                        }
                        builder.setTitle("Confirm");
                        builder.setMessage("Are you sure you want to delete this payment method?");


                        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The row leaves the list before deletePaymentMethod is sent, and
                                // the spinner stays up until a manager callback calls
                                // hideProgress.
                                showProgress();
                                adapter.removeItem(position);
                                adapter.notifyItemRemoved(position);
                                paymentStore.deletePaymentMethod(paymentMethod);
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling, by button here or by dismissing the alert below,
                                // rebinds the list so the swiped row reappears.
                                adapter.notifyDataSetChanged();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                adapter.notifyDataSetChanged();
                            }
                        });
                        builder.show();
                    } else {
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getContext(), "This payment method cannot be deleted.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mCallback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
        updateEmptyState();
    }

    private void updateEmptyState(){
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.zip_text:
                String sessionID = Settings.getInstance().sessionId();
                // The zip link is a URL string resource formatted with the session id. The soak or
                // prod resource is chosen by AppEnvironment, and the link opens with ACTION_VIEW
                // in whichever app handles it.
                String zipUrl = AppEnvironment.isSoak() ? getContext().getString(R.string.zip_pay_soak, sessionID) : getContext().getString(R.string.zip_pay_prod,sessionID);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(zipUrl));
                showSelectPanel();
                getContext().startActivity(intent);
                break;
            case R.id.diners_club:
                // Starts the same activity as cc_text, but with the use_stripe extra set to false.
                Intent intent2 = new Intent(getContext(), AddCardActivity.class);
                intent2.putExtra("use_stripe",false);
                getContext().startActivity(intent2);
                showSelectPanel();
                break;
            case R.id.more_info_text:
                Intent intent3 = new Intent(getContext(), WebViewActivity.class);
                intent3.putExtra("url", activity.getString(R.string.url_safe_to_pay_via_gocatch));
                getContext().startActivity(intent3);
                break;
            case R.id.add_payment_method_button: showAddPanel(); break;
            case R.id.cc_text:
                showSelectPanel();
                getContext().startActivity(new Intent(getContext(),AddCardActivity.class));
                break;
            case R.id.paypal_button:
                showSelectPanel();
                showProgress();
                ((HomeActivity)activity).startFuturePayment();
                break;
        }
    }

    /**
     * The refresh indicator is cleared by onPaymentMethodsLoaded or onRequestFailed.
     */
    private void loadMethods(){
        paymentStore.fetchPaymentMethods();
        refreshLayout.setRefreshing(true);
    }

    private void showAddPanel(){
        titleText.setText("Add Payment Method");
        // ViewPropertyAnimator, which the slide methods use, needs API 12. Older devices only swap
        // visibility, without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
            slideInAddPanel();
        }else{
            selectSlider.setVisibility(View.GONE);
            addSlider.setVisibility(View.VISIBLE);
        }

    }

    private void showSelectPanel(){
        titleText.setText("Select Payment Method");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
            slideInSelectPanel();
        }else{
            addSlider.setVisibility(View.GONE);
            selectSlider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the add panel returns to the select panel; only from the select panel does it
        // close the dialog.
        if(selectSlider.getVisibility() == View.VISIBLE){
            super.onBackPressed();
        }else{
            showSelectPanel();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void slideInAddPanel(){
        // The add panel starts one container width to the right and slides in, while the select
        // panel slides one width left and turns invisible when its animation ends; with a 1080 px
        // container the add panel enters from 1080 and the select panel leaves to -1080. Clearing
        // the listener matters because a ViewPropertyAnimator keeps its listener across
        // animations, so the one left by slideInSelectPanel would otherwise hide addSlider when
        // this slide ends.
        addSlider.setX(sliderView.getWidth());
        addSlider.setVisibility(View.VISIBLE);
        addSlider.animate()
                .setListener(null)
                .translationX(0);

        selectSlider.animate()
                .translationX(sliderView.getWidth() * -1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        selectSlider.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void slideInSelectPanel(){
        // Mirrors slideInAddPanel: the select panel enters from the left, and the add panel leaves
        // to the right and then turns invisible.
        selectSlider.setX(sliderView.getWidth() * -1);
        selectSlider.setVisibility(View.VISIBLE);
        selectSlider.animate()
                .setListener(null)
                .translationX(0);

        addSlider.animate()
                .translationX(sliderView.getWidth())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        addSlider.setVisibility(View.INVISIBLE);
                    }
                });
    }

    @Override
    public void onItemClick(View v) {

        // Maps the clicked row view back to its adapter position to find the method.
        int clickedPosition = recyclerView.getChildAdapterPosition(v);
        final PaymentMethod paymentMethod = adapter.getItem(clickedPosition);

        // Cash is refused for hail-and-pay. When the dialog was opened from a taxi flow, cash is
        // also refused for any vehicle type that isNotGoCar does not accept. Both cases return
        // before any selection request is made.
        if(PaymentMethod.PaymentType.CASH.equals(paymentMethod.getType()) && hailPay){
            Toast.makeText(activity,"Cash not available for Hail & Pay",Toast.LENGTH_LONG).show();
            return;
        }

        if(fromTaxi && !ApiClient.VehicleClass.isNotGoCar(TripContext.getInstance().getSelectedVehicleType()) && PaymentMethod.PaymentType.CASH.equals(paymentMethod.getType())){
            Toast.makeText(activity,"Cash only available on Taxi/Maxi",Toast.LENGTH_LONG).show();
            return;
        }

        // The list is rebound straight away so the tick follows the new selection, while the
        // spinner waits for the manager's reply.
        showProgress();
        paymentStore.setSelectedMethod(paymentMethod);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemEdit(View v) {
        // Only shows the spinner; nothing else is sent from this method.
        showProgress();
    }

    public void showProgress(){
        // The dialog image swaps to a blank circle behind the spinner, and hideProgress restores
        // the add_payment_method image.
        dialogImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.dialog_blank_circle));
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress(){
        progressBar.setVisibility(View.GONE);
        dialogImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.add_payment_method));
    }

    @Override
    public void dismiss() {
        // The manager is a shared instance that outlives this dialog, so it has to drop this
        // listener, or later results would reach a dismissed dialog's views.
        if(paymentStore != null){
            paymentStore.removeListener(this);
        }
        PaymentController.getInstance().release();
        super.dismiss();
    }

    @Override
    public void onRequestFailed(ApiClient.RequestType requestType, String errorMessage) {
        // Every failure stops the spinner and the refresh indicator. Only addPaypal and
        // addAndroidPay failures are also shown to the user as a toast.
        hideProgress();
        refreshLayout.setRefreshing(false);
        switch (requestType){
            case addPaypal:
            case addAndroidPay:
                hideProgress();
                Toast.makeText(getContext(), "Failed to add: "+errorMessage,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onPaymentCompleted() {
    }

    private void resumeLinkListening(){
        registerLinkListener();
    }

    private void registerLinkListener(){
        // Hands the activity to PaymentController each time the methods change.
        PaymentController.getInstance().attachActivity(activity);
    }
    @Override
    public void onRefresh() {
        loadMethods();
    }

    @Override
    public void onPaymentMethodsChanged() {
        resumeLinkListening();
    }

    @Override
    public void onMethodsReady() {
        // When the dialog was opened from a taxi flow, it closes as soon as the manager reports
        // the methods ready.
        hideProgress();
        adapter.notifyDataSetChanged();

        if(fromTaxi){
            dismiss();
        }
    }

    @Override
    public void onMethodTypeAdded(PaymentMethod.PaymentType newlyAddedType) {
        // A newly added method triggers a fresh fetch so that it appears in the list.
        hideProgress();
        PaymentMethodManager.getInstance().fetchPaymentMethods();
    }

    @Override
    public void onPaymentMethodsLoaded(List<PaymentMethod> paymentMethods) {
        // The adapter keeps the list created in setupViews, so setItems sees a different list here
        // and copies the built one into it. Its notifyDataSetChanged then also updates the empty
        // view.
        methods = paymentStore.buildPaymentMethodList(paymentMethods);
        adapter.setItems(methods);
        refreshLayout.setRefreshing(false);
    }

    private void handleDynamicLink() {
        // The success listener gets null when the intent carries no dynamic link, and only the
        // path /payments/ triggers a reload. Failures are only logged, and both listeners are tied
        // to the activity's lifecycle.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        if (data != null) {
                            Uri receivedLink = data.getLink();
                            String path = receivedLink.getPath();
                            if("/payments/".equals(path)) {

                                loadMethods();
                            }
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.getInstance().logError(e.getMessage());
                    }
                });
    }
}
