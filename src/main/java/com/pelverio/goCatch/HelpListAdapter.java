/*
 * Turns a list of strings into help screen rows and picks one of three row layouts by position.
 * Value rows are filled from package info or the build number. Checkbox rows are bound to a stored
 * setting through bindCheckBox. Every row gets its item text as the title and a
 * whitespace-stripped tag. All checkbox rows share the click listener passed to the constructor,
 * and each checkbox carries the same stripped tag, so that listener receives a view whose tag
 * names its row.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelverio.goCatch.data.Settings;

import java.util.ArrayList;

/**
 * Fixed layout by position: rows 0 and 1 show a value (app version, build number), rows 2 and 3 a
 * chevron, and rows 4 and up a checkbox. The items list must follow that order.
 */
public class HelpListAdapter extends BaseAdapter {

    ArrayList<String> items;
    Context           context;
    /**
     * This one listener is attached to every checkbox row.
     */
    View.OnClickListener onClickListener;

    public HelpListAdapter(ArrayList<String> items, Context context, View.OnClickListener pref2Listener) {
        super();
        this.items = items;
        this.context = context;
        this.onClickListener = pref2Listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new row is inflated on every call.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;
        if (position < 2) {
            itemView = inflater.inflate(R.layout.help_list_item_with_textview, parent, false);
            TextView label = (TextView) itemView.findViewById(R.id.helpListItemLabel);
            switch (position) {
                case 0:
                    // If the package lookup throws NameNotFoundException, the exception is
                    // swallowed and the label keeps whatever text the layout gives it.
                    try {
                        // Flag 0 asks for no extra package details; only versionName is read.
                        PackageInfo info = context.getPackageManager().getPackageInfo(
                                context.getPackageName(), 0);
                        label.setText(info.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    break;
                case 1:
                    label.setText(AppEnvironment.getBuildNumber());
                    break;
            }
        } else if (position > 3) {
            itemView = inflater.inflate(R.layout.help_list_item_with_checkbox, parent, false);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.helpListItemCheckbox);
            checkBox.setOnClickListener(onClickListener);
            // For example, "Prevent Driver Calls" becomes "PreventDriverCalls", which bindCheckBox
            // upper-cases to PREVENTDRIVERCALLS.
            checkBox.setTag(items.get(position).replaceAll("\\s", ""));
            // The tag must be set before this call, because bindCheckBox reads it to choose the
            // setting.
            bindCheckBox(checkBox);

        } else {
            itemView = inflater.inflate(R.layout.help_list_item_with_chevron, parent, false);
        }
        // All three row layouts must contain helpListItemTitle; otherwise findViewById returns
        // null and setText throws.
        TextView label = (TextView) itemView.findViewById(R.id.helpListItemTitle);
        label.setText(items.get(position));
        label.setTag(items.get(position).replaceAll("\\s", ""));
        return itemView;
    }

    /**
     * Upper-cases the tag and looks up an AboutActivity.MenuEntry constant. Item text with no
     * matching constant throws IllegalArgumentException. Only PREVENTDRIVERCALLS reads a stored
     * setting.
     */
    private void bindCheckBox(CheckBox checkBox) {
        AboutActivity.MenuEntry view = AboutActivity.MenuEntry.valueOf(checkBox.getTag().toString()
                .toUpperCase());
        switch (view) {
            case PREVENTDRIVERCALLS:
                checkBox.setChecked(Settings.getInstance().driverCallOptOut());
                break;
            default:
                break;
        }
    }

}
