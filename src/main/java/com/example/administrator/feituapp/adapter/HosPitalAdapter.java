/*
 * Binds check entries from a list owned by the caller to rows of item_hospital_list, filling the
 * name, hospital, type and check-time text views. The list reference is stored as given, so the
 * caller refills it and calls notifyDataSetChanged to refresh. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.HosPitalList;

import java.util.List;

/**
 * 首页检查列表的适配器:姓名、医院、检查类型、检查时间
 */
public class HosPitalAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    private List<HosPitalList.ResultBean.ObjListBean> list;
    private Context context;

    public HosPitalAdapter(List<HosPitalList.ResultBean.ObjListBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HosPitalList.ResultBean.ObjListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across reloads that reorder the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and has its views looked up; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hospital_list, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_name_tv);
            holder.hospitalTv = (TextView) convertView.findViewById(R.id.item_hospital_tv);
            holder.typeTv = (TextView) convertView.findViewById(R.id.item_type_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.item_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each text view is set on every call, so a recycled row never keeps text from its
        // previous entry.
        HosPitalList.ResultBean.ObjListBean bean = list.get(position);
        holder.nameTv.setText(bean.getName());
        holder.hospitalTv.setText(bean.getHospitalName());
        holder.typeTv.setText(bean.getType());
        holder.timeTv.setText(bean.getChkTime());
        return convertView;
    }

    static class ViewHolder {
        TextView nameTv, hospitalTv, typeTv, timeTv;
    }
}
