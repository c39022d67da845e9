/*
 * Shows a list of strings, one per pop_item row, with each row's text view sized through
 * MetricsUtil. Rows are reused through a holder kept in the view tag, and setDataResoure swaps the
 * list and refreshes.
 */
package cn.zalvalia.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalvalia.star.R;
import cn.zalvalia.star.util.MetricsUtil;

import java.util.ArrayList;

public class SquareRightAddAdapter extends BaseAdapter {
    private Context context;
    private int adapterType;
    /**
     * Reassigned on every getView call, so it holds only the last row's holder.
     */
    private ViewHolder holder = null;
    private ArrayList<String> spinnerList;

    public SquareRightAddAdapter(Context context, ArrayList<String> spinnerList, int type) {
        this.spinnerList = spinnerList;
        this.context = context;
        this.adapterType = type;
        MetricsUtil.getCurrentWindowMetrics(context);
    }

    public int getCount() {
        // A null list shows as zero rows.
        return spinnerList != null ? spinnerList.size() : 0;
    }

    public Object getItem(int position) {
        return spinnerList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pop_item, null);
            holder.vGoodName = (TextView) convertView.findViewById(R.id.good_name);
            // Sized once, when the row is first inflated; recycled rows keep that size.
            MetricsUtil.setLayoutParams(holder.vGoodName, 220, 80);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(position, holder);
        return convertView;
    }

    public void bindView(int position, ViewHolder holder) {
        String name = (String) getItem(position);
        // A null entry leaves whatever text a recycled row last showed.
        if (name != null) {
            holder.vGoodName.setText(name);
        }
    }

    /**
     * Keeps the given list itself and redraws; null is allowed and gives zero rows.
     */
    public void setDataResoure(ArrayList<String> spinnerList) {
        this.spinnerList = spinnerList;
        this.notifyDataSetChanged();
    }

    public final class ViewHolder {
        public TextView vGoodName;
        public LinearLayout vLinearLayout;
    }
}
