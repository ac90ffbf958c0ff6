/*
 * Supplies the ViewPager pages that describe each vehicle class, one inflated card per entry in an
 * ordered list of ApiClient.VehicleClass values. The constructor fixes that list. Whether
 * PREMIUM_TAXI appears depends on the remote-config flag showPremiumTaxi. For each position,
 * instantiateItem maps the API type to the nested VehicleClass enum, which carries the title,
 * subtitle, image and bullet-point resources. It then inflates vehicle_class_info_view and fills
 * it through bindCard and addBulletPoints. getPosition lets callers translate an API type into a
 * page index.
 */
package com.pelverio.goCatch.home.ui.vehicleclass;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.R;
import com.pelverio.goCatch.data.ApiClient;
import com.pelverio.goCatch.services.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

public class VehicleClassPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ApiClient.VehicleClass> vehicleClasses;

    /**
     * Display data for each card. Two API types can share resources; for example, PREMIUM_TAXI
     * reuses the taxi image and card_info_taxi text but has its own bullet-point array.
     */
    public enum VehicleClass {
        RIDESHARE(0xFFEE3C33, "Economy", "4 people max", R.drawable.vehicle_info_economy, R.string.card_info_rideshare, R.array.card_bullet_points_rideshare),
        TAXI(0xFF17AEFF, "Taxi", "4 people max", R.drawable.vehicle_info_taxi, R.string.card_info_taxi, R.array.card_bullet_points_taxi),
        TAXI_VAN(0xFF50E3C2, "Maxi", "7-9 people max", R.drawable.vehicle_info_maxi, R.string.card_info_taxivan, R.array.card_bullet_points_taxivan),
        PREMIUM_GOCAR(0xFFFFAE00, "Premium", "4 people max", R.drawable.vehicle_info_premium, R.string.card_info_premiumrideshare, R.array.card_bullet_points_premiumrideshare),
        PREMIUM_TAXI(0x0000FFD3, "Premium Taxi", "4 people max", R.drawable.vehicle_info_taxi, R.string.card_info_taxi, R.array.card_bullet_points_premiumtaxi);

        private int color;
        private String title;
        private String subtitle;
        private int imageRes;
        private int descriptionRes;
        private int bulletPointsRes;

        VehicleClass(int color, String title, String subtitle, int imageRes, int descriptionRes, int bulletPointsRes) {
            this.color = color;
            this.title = title;
            this.subtitle = subtitle;
            this.imageRes = imageRes;
            this.descriptionRes = descriptionRes;
            this.bulletPointsRes = bulletPointsRes;
        }

        /**
         * Any API type without its own case, including STANDARD, falls to the default and shows
         * the TAXI card. For example, GOCAR maps to RIDESHARE and MAXI maps to TAXI_VAN.
         */
        public static VehicleClass forVehicleType(ApiClient.VehicleClass vehicleType) {
            switch (vehicleType) {
                case MAXI:
                    return TAXI_VAN;
                case GOCAR:
                    return RIDESHARE;
                case PREMIUM_GOCAR:
                    return PREMIUM_GOCAR;
                case PREMIUM_TAXI:
                    return PREMIUM_TAXI;
                case STANDARD:
                default:
                    return TAXI;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public int getImageRes() {
            return imageRes;
        }

        public int getBulletPointsRes() {
            return bulletPointsRes;
        }
    }

    public VehicleClassPagerAdapter(Context context) {
        // The flag is read once, here. The page list therefore holds 4 entries when the flag is
        // off and 5 when it is on, and changing the flag later has no effect on an adapter that
        // already exists.
        boolean showPremiumTaxi = RemoteConfigManager.getInstance().getRemoteConfig().getBoolean("showPremiumTaxi");

        this.context = context;

        vehicleClasses = new ArrayList<>();
        vehicleClasses.add(ApiClient.VehicleClass.GOCAR);
        vehicleClasses.add(ApiClient.VehicleClass.PREMIUM_GOCAR);
        vehicleClasses.add(ApiClient.VehicleClass.STANDARD);
        if (showPremiumTaxi) {
            vehicleClasses.add(ApiClient.VehicleClass.PREMIUM_TAXI);
        }
        vehicleClasses.add(ApiClient.VehicleClass.MAXI);
    }

    /**
     * Uses List.indexOf, so it returns -1 for a type that is not in the list, such as PREMIUM_TAXI
     * when the flag was off. The result depends on the flag: MAXI is at position 3 without
     * PREMIUM_TAXI and at 4 with it.
     */
    public int getPosition(ApiClient.VehicleClass vehicleClass) {
        return vehicleClasses.indexOf(vehicleClass);
    }

    /**
     * The inflated layout is both added to the container and returned as the page key.
     * isViewFromObject relies on that, because it compares the two by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        VehicleClass vehicleClass = VehicleClass.forVehicleType(vehicleClasses.get(position));
        ViewGroup layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.vehicle_class_info_view, container, false);

        bindCard(layout, vehicleClass);

        container.addView(layout);
        return layout;
    }

    /**
     * Fills the card's image, title and subtitle from the enum, then builds the bullet list from
     * the string array that getBulletPointsRes names.
     */
    private void bindCard(ViewGroup view, VehicleClass vehicleClass) {
        ImageView vehicleImage = (ImageView) view.findViewById(R.id.vehicle_class_image);
        TextView title = (TextView) view.findViewById(R.id.vehicle_class_info_title);
        TextView subtitle = (TextView) view.findViewById(R.id.vehicle_class_info_subtitle);
        LinearLayout bulletPointsLayout = (LinearLayout) view.findViewById(R.id.vehicle_class_bullet_points);

        // Top-corner radii; computed but not applied
        int roundedCornersPx = AppUtils.dpToPx(15);
        float[] radii = new float[]{roundedCornersPx, roundedCornersPx, roundedCornersPx, roundedCornersPx, 0, 0, 0, 0};

        vehicleImage.setImageResource(vehicleClass.getImageRes());
        title.setText(vehicleClass.getTitle());
        subtitle.setText(vehicleClass.getSubtitle());

        String[] bulletPoints = context.getResources().getStringArray(vehicleClass.getBulletPointsRes());
        addBulletPoints(bulletPointsLayout, bulletPoints, vehicleClass);
    }

    /**
     * Clears the layout first so that the bullet views never pile up if the same layout is bound
     * more than once. It then adds one TextView per array entry, in array order. An empty array
     * leaves the list empty.
     */
    private void addBulletPoints(LinearLayout layout, String[] points, VehicleClass vehicleInfo) {
        layout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is 10 raw pixels, while the maximum width below is converted from 220 dp. The
        // single params object is shared by every bullet view.
        params.setMargins(0, 10, 0, 0);

        for (String point : points) {
            TextView bulletPoint = new TextView(context);
            bulletPoint.setLayoutParams(params);
            bulletPoint.setMaxWidth(AppUtils.dpToPx(220));
            bulletPoint.setTextColor(ContextCompat.getColor(context, R.color.booking_id_color));
            bulletPoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            bulletPoint.setText(point);
            bulletPoint.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            layout.addView(bulletPoint);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View)view);
    }

    @Override
    public int getCount() {
        return vehicleClasses.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged
     * instead of keeping existing views.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
