/*
 * Card that lays out one job's details: vehicle class, bonus, estimated time, pickup, destination,
 * trip notes and a remuneration area with job value, tip, points and coins. initView inflates
 * job_info_panel into this view, gives it the card background and binds every child field, so all
 * setters work straight after construction. The setters only write text, backgrounds or visibility
 * to those children and never read them back, so the panel keeps no state beyond its views. Each
 * label and value pair has one visibility setter that changes both together, so a label is never
 * shown without its value.
 */
package com.pelverio.goCatch.segmented;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.R;

public class JobInfoPanel extends ConstraintLayout {

  // Different UI Elements within the JobInfoPanelLayout
  TextView jobGocoinsLabel;
  TextView jobGocoinsValue;
  TextView tripNotesLabel;
  TextView tripNotesValue;
  ConstraintLayout vehicleClassContainer;
  ConstraintLayout jobRemunerationDetails;
  TextView vehicleClassText;
  TextView jobBonusText;
  TextView estimatedTimeLabel;
  TextView estimatedTimeValue;
  TextView pickupLabel;
  TextView pickupText;
  TextView destinationLabel;
  TextView destinationText;
  ImageView jobValueImage;
  TextView jobValueLabel;
  TextView jobValuePrice;
  ImageView tipImage;
  TextView tipText;
  TextView tipAmount;
  ImageView jobGopointsImage;
  TextView jobGopointsLabel;
  TextView jobGopointsValue;
  ImageView jobGocoinsImage;


  public JobInfoPanel(Context context) {
    super(context);
    initView(context);
  }

  public JobInfoPanel(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public JobInfoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * Lookups run after inflating into this view, so each one resolves to a child of job_info_panel;
   * setBackgroundResource gives the whole panel the card_view drawable.
   */
  private void initView (Context context) {
    LayoutInflater.from(context).inflate(R.layout.job_info_panel, this);
    setBackgroundResource(R.drawable.card_view);
    vehicleClassContainer = findViewById(R.id.vehicle_class_container);
    jobRemunerationDetails = findViewById(R.id.job_remuneration_details);
    vehicleClassText = findViewById(R.id.vehicle_class);
    jobBonusText = findViewById(R.id.job_bonus);
    estimatedTimeLabel = findViewById(R.id.estimated_time_label);
    estimatedTimeValue = findViewById(R.id.estimated_time_value);
    pickupLabel = findViewById(R.id.pickup_label);
    pickupText = findViewById(R.id.pickup_text);
    destinationLabel = findViewById(R.id.destination_label);
    destinationText = findViewById(R.id.destination_text);
    tripNotesLabel = findViewById(R.id.trip_notes_label);
    tripNotesValue = findViewById(R.id.trip_notes_value);
    jobValueImage = findViewById(R.id.job_value_image);
    jobValueLabel = findViewById(R.id.job_value_label);
    jobValuePrice = findViewById(R.id.job_value_price);
    tipImage = findViewById(R.id.tip_image);
    tipText = findViewById(R.id.tip_text);
    tipAmount = findViewById(R.id.tip_amount);
    jobGopointsImage = findViewById(R.id.job_gopoints_image);
    jobGopointsLabel = findViewById(R.id.job_gopoints_label);
    jobGopointsValue = findViewById(R.id.job_gopoints_value);
    jobGocoinsImage = findViewById(R.id.job_gocoins_image);
    jobGocoinsLabel = findViewById(R.id.job_gocoins_label);
    jobGocoinsValue = findViewById(R.id.job_gocoins_value);
  }

  public void setJobValue(String jobValue){
    jobValuePrice.setText(jobValue);
  }

  public void setTipValue(String tip){
    tipAmount.setText(tip);
  }

  public void setGoPoints(String gopoints){
    jobGopointsValue.setText(gopoints);
  }

  public void setGoCoins(String gocoins){
    jobGocoinsValue.setText(gocoins);
  }

  public void setEstimatedTime(String estimatedTime){
    estimatedTimeValue.setText(estimatedTime);
  }
  /**
   * The label and the value of the estimated time are set separately, both as plain strings.
   */
  public void setEstimatedTimeLabel(String timeLabel){
    estimatedTimeLabel.setText(timeLabel);
  }

  /**
   * Takes a string resource id, unlike the plain-string setters for the values.
   */
  public void setPickupLabel(@StringRes int pickupTextResId){
    pickupLabel.setText(pickupTextResId);
  }

  public void setPickup(String pickup){
    pickupText.setText(pickup);
  }

  public void setTripNotes(String tripNotes){
    tripNotesValue.setText(tripNotes);
  }

  public void setDestination(String destination){
    destinationText.setText(destination);
  }

  public void setVehicleClass(String vehicleClass){
    vehicleClassText.setText(vehicleClass);
  }

  /**
   * Overload taking a string resource id; the String overload above sets literal text.
   */
  public void setVehicleClass(@StringRes int vehicleClass){
    vehicleClassText.setText(vehicleClass);
  }

  /**
   * Both background setters write to the same vehicleClassContainer, so whichever runs last wins.
   * This one takes a resource id, while setJobTypeDrawable takes a Drawable through ViewCompat.
   */
  public void setVehicleClassDrawable(@DrawableRes int resId) {
    vehicleClassContainer.setBackgroundResource(resId);
  }

  public void setJobTypeDrawable(Drawable drawable) {
    ViewCompat.setBackground(vehicleClassContainer, drawable);
  }

  public void setBonus(String bonus){
    jobBonusText.setText(bonus);
  }

  /**
   * visibility is a View constant such as VISIBLE, INVISIBLE or GONE, applied unchanged to both
   * views.
   */
  public void setPickupVisibility(int visibility) {
    this.pickupLabel.setVisibility(visibility);
    this.pickupText.setVisibility(visibility);
  }

  public void setDestinationVisibility(int visibility) {
    this.destinationLabel.setVisibility(visibility);
    this.destinationText.setVisibility(visibility);
  }

  public void setEstimatedTimeVisibility(int visibility) {
    this.estimatedTimeLabel.setVisibility(visibility);
    this.estimatedTimeValue.setVisibility(visibility);
  }

  public void setTripNotesVisibility(int visibility) {
    this.tripNotesValue.setVisibility(visibility);
    this.tripNotesLabel.setVisibility(visibility);
  }

  /**
   * Changes only the job_remuneration_details container; which children it covers is set by the
   * layout.
   */
  public void setRemunerationVisibility(int visibility){
    this.jobRemunerationDetails.setVisibility(visibility);
  }
}
