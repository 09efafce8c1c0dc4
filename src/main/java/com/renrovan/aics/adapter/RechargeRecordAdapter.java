/*
 * Binds recharge records to list rows. getView inflates the row layout by its resource name, or
 * reuses convertView. It fills in order, time, gift, price and delivery status, colours the status
 * from the record's colour string, and attaches the feedback button to the host screen. setData
 * swaps in a copy of a new list and refreshes the list, while the constructor keeps the list it is
 * given as it is. The context must be a RechargeRecordActivity, because the feedback click casts
 * it to one.
 */
package com.renrovan.aics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrovan.aics.bean.RechargeRecordBean;
import com.renrovan.aics.ui.activity.RechargeRecordActivity;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the recharge-record list: order, time, what was bought, price, and the delivery state in the colour the
 * server gives. A row's feedback button asks RechargeRecordActivity to report that record to support.
 */
public class RechargeRecordAdapter extends BaseAdapter {
    private final Context mContext;
    private List<RechargeRecordBean.RecordsList> mData;

    public RechargeRecordAdapter(Context context, List<RechargeRecordBean.RecordsList> data) {
        mContext = context;
        mData = data;
    }

    /** Shows this list (a copy, since the screen passes sub-lists of its records). */
    public void setData(List<RechargeRecordBean.RecordsList> data) {
        // Because this is a copy, later changes to the caller's list, or to the list a sub-list is
        // backed by, do not change this adapter until setData is called again.
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public RechargeRecordBean.RecordsList getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(ResourceUtil.getLayout(mContext, "tgs_aics_recharge_record_item"), parent, false);
        RechargeRecordBean.RecordsList record = getItem(position);
        text(view, "tgs_aics_recharge_record_order", ResourceUtil.getString(mContext, "tgs_aics_recharge_record_order", record.getOrderId()));
        text(view, "tgs_aics_recharge_record_time", ResourceUtil.getString(mContext, "tgs_aics_recharge_record_time", record.getRechargeTime()));
        text(view, "tgs_aics_recharge_record_gift", record.getGiftName());
        // The price is plain concatenation: currency "USD" and pay price "4.99" show as "USD
        // 4.99".
        text(view, "tgs_aics_recharge_record_price", record.getCurrency() + " " + record.getPayPrice());
        TextView status = text(view, "tgs_aics_recharge_record_status", record.getShipStatus());
        // The colour is reset on every bind, so a recycled row never keeps the colour of the
        // record it showed before.
        int color = Color.DKGRAY;
        if (!TextUtils.isEmpty(record.getShipStatusColor())) {
            try {
                // parseColor accepts forms such as "#FF0000" or "#80FF0000". Text like "abc"
                // throws and falls back to dark grey, and an empty or null string skips parsing
                // and also stays dark grey.
                color = Color.parseColor(record.getShipStatusColor());
            } catch (IllegalArgumentException ignored) {
                // not a colour: the default grey
            }
        }
        status.setTextColor(color);
        // The listener is replaced on every bind and captures this position's record. A recycled
        // row therefore reports the record it shows now.
        view.findViewById(ResourceUtil.getId(mContext, "tgs_aics_recharge_record_feedback")).setOnClickListener(
                v -> ((RechargeRecordActivity) mContext).feedbackCheckWorkOrderStatus(record));
        return view;
    }

    /**
     * Looks a view up in the row by its resource name, sets its text, and returns it so the caller
     * can style it further.
     */
    private TextView text(View row, String id, String value) {
        TextView textView = row.findViewById(ResourceUtil.getId(mContext, id));
        textView.setText(value);
        return textView;
    }
}
