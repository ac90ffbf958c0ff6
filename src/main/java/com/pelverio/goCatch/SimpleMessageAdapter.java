/*
 * Lists MessageBanner objects as padded cards. Each card has a message line, a banner title line
 * below it, a text color and a background resource, all taken from the banner. addItem skips a
 * banner that equals one already in the list, and removeItem notifies only when something was
 * actually removed, so the list refreshes only on real changes. Rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.pelverio.goCatch;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelverio.goCatch.data.MessageBanner;

import java.util.ArrayList;

public class SimpleMessageAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<MessageBanner> items = new ArrayList<MessageBanner>();

    private static class ViewHolder {

        public TextView titleView;
        public TextView subTitleView;
        public LinearLayout rootLayout;
    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    public SimpleMessageAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<MessageBanner>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MessageBanner getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.
                    simple_message_item, parent, false);
            holder = new ViewHolder();
            holder.titleView =  convertView.findViewById(R.id.title);
            holder.subTitleView =  convertView.findViewById(R.id.subTitle);
            holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.root);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        String main = items.get(index).getMessage();
        String subTitle = items.get(index).getTitle();
        // An empty or null message hides its line; for example, a banner with only a title shows
        // just the second line.
        int titleViewVisibility = TextUtils.isEmpty(main)?View.GONE:View.VISIBLE;
        int subTitleViewVisibility = TextUtils.isEmpty(subTitle)?View.GONE:View.VISIBLE;


        holder.titleView.setVisibility(titleViewVisibility);
        holder.subTitleView.setVisibility(subTitleViewVisibility);

        holder.titleView.setText(main);
        holder.subTitleView.setText(subTitle);



        // Both lines take their text color from getBackgroundColor, and the row background comes
        // from getIconRes.
        holder.titleView.setTextColor(items.get(index).getBackgroundColor());
        holder.subTitleView.setTextColor(items.get(index).getBackgroundColor());
        holder.rootLayout.setBackgroundResource(items.get(index).getIconRes());
        // 15dp is converted to pixels, so at a density of 2.0 the padding is 30px. It is set after
        // the background, because setting a background resource can replace the padding with the
        // drawable's own padding.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, AppUtils.getContext().getResources().getDisplayMetrics());
        holder.rootLayout.setPadding(padding, padding, padding, padding);
        return convertView;
    }

    public void addItem(MessageBanner item) {
        // contains compares banners with equals, so an equal banner is not added twice.
        if (!items.contains(item)) {
            items.add(item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(MessageBanner item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int index) {
        // The id is the position, so it shifts when banners are added or removed.
        return index;
    }

}
