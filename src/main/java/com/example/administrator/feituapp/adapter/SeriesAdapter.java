/*
 * Binds a check's image series to rows of item_series_list: an icon, a description, and an image
 * count shown with a "张" suffix. getView resets a row's icon to the placeholder only when the
 * row's icon key changes, so an icon already set for the same key survives rebinding. It keeps the
 * caller's list reference and recycles rows through a ViewHolder.
 */
package com.example.administrator.feituapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.SeriesRePortBean;

import java.util.List;

/**
 * 检查的影像序列列表的适配器:图标、描述、图像张数。
 * 图标的ImageView以序列的iconKey为tag,图标下载完后检查详情界面按tag找到它设置图片。
 * patient 是这些序列所属的检查,行里不显示它。
 */
public class SeriesAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference; the adapter reads it on every getCount and getView
     * call.
     */
    private List<SeriesRePortBean.ResultBean.ObjListBean> list;
    private Context context;

    public SeriesAdapter(List<SeriesRePortBean.ResultBean.ObjListBean> list, Context context, HosPitalList.ResultBean.ObjListBean patient) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SeriesRePortBean.ResultBean.ObjListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_series_list, parent, false);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(R.id.series_icon_iv);
            holder.descTv = (TextView) convertView.findViewById(R.id.series_desc_tv);
            holder.countTv = (TextView) convertView.findViewById(R.id.series_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SeriesRePortBean.ResultBean.ObjListBean bean = list.get(position);
        // 复用的行先换回占位图,图标按新的tag重新设置
        String iconKey = bean.getIconKey();
        // The placeholder is set only when the key differs from the current tag. For example, a
        // row recycled from key "a" to key "b" is reset and retagged "b", while rebinding "b" to
        // the same row keeps its icon. A null key always resets the row and leaves a null tag.
        if (iconKey == null || !iconKey.equals(holder.iconIv.getTag())) {
            holder.iconIv.setImageResource(R.drawable.study_series_icon);
            holder.iconIv.setTag(iconKey);
        }
        holder.descTv.setText(bean.getDescription());
        // imageCount is a String, so it is joined as text; "12" becomes "12张".
        holder.countTv.setText(bean.getImageCount() + "张");
        return convertView;
    }

    static class ViewHolder {
        ImageView iconIv;
        TextView descTv, countTv;
    }
}
