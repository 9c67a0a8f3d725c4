/*
 * Binds report entries to rows of item_report_list, showing each report's title and time. It keeps
 * the caller's list reference and recycles rows through a ViewHolder held in the view's tag, so
 * the caller refreshes it by changing that list and notifying the adapter.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.ResportBodyBean;

import java.util.List;

/**
 * 检查报告列表的适配器:报告标题和时间
 */
public class ReportListAdapter extends BaseAdapter {

    /**
     * Stored as passed in, so the adapter always reflects the caller's current list contents.
     */
    private List<ResportBodyBean.ResultBean.ObjListBean> list;
    private Context context;

    public ReportListAdapter(List<ResportBodyBean.ResultBean.ObjListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ResportBodyBean.ResultBean.ObjListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get them back from
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report_list, parent, false);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.report_title_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.report_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Title and time are rewritten on every bind, so recycled rows show only the current
        // report.
        ResportBodyBean.ResultBean.ObjListBean bean = list.get(position);
        holder.titleTv.setText(bean.getTitle());
        holder.timeTv.setText(bean.getTime());
        return convertView;
    }

    static class ViewHolder {
        TextView titleTv, timeTv;
    }
}
