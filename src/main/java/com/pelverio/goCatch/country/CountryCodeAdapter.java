/*
 * Adapts a list of menu entries for a country picker, showing only each entry's icon in the closed
 * selection and its label plus icon in each drop-down row. Drop-down rows are inflated once and
 * reused through a ViewHolder kept in the view's tag. The collapsed view is rebuilt as a new
 * ImageView on every call.
 */
package com.pelverio.goCatch.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverio.goCatch.NavigationMenuAdapter;
import com.pelverio.goCatch.R;

import java.util.List;

public class CountryCodeAdapter extends ArrayAdapter<NavigationMenuAdapter.MenuEntry> {

    private List<NavigationMenuAdapter.MenuEntry> countries;
    private LayoutInflater inflater;

    public CountryCodeAdapter(Context context, int resource, int textViewResourceId, List<NavigationMenuAdapter.MenuEntry> objects) {
        super(context, resource, textViewResourceId, objects);
        countries = objects;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCountryView(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCountryDropDownView(convertView, position);
    }

    /**
     * A null convertView means no recycled row exists, so the layout is inflated and its two child
     * views are cached in a holder tag. A recycled row reuses that tag, so every row passed back
     * in must have been built by this method.
     */
    private View getCountryDropDownView(View convertView, int position) {
        ViewHolder holder;
        NavigationMenuAdapter.MenuEntry menuItem = getItem(position);

        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_country_item, null, false);

            holder.codeView = (TextView) convertView.findViewById(R.id.country_code);
            holder.iconView = (ImageView) convertView.findViewById(R.id.country_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.codeView.setText(menuItem.getLabel());
        holder.iconView.setImageResource(menuItem.getIconResId());

        return convertView;
    }

    /**
     * Creates a fresh ImageView on each call with no layout inflation, so the closed selection
     * shows the icon alone and no label.
     */
    private View getCountryView(int position) {
        NavigationMenuAdapter.MenuEntry country = getItem(position);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(country.getIconResId());
        return icon;
    }

    private class ViewHolder {
        TextView codeView;
        ImageView iconView;
    }
}
