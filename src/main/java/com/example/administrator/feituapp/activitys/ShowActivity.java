/*
 * Shows the signed-in user's two lists, their checks and the checks they follow, and opens the
 * detail screen for a tapped entry. onCreate builds both ListViews with HosPitalAdapter over the
 * two list fields, then initData fetches the check list and, only after a 200 reply, chains
 * initFavData for the followed list. Both replies go through setList, which refills the shared
 * list in place and notifies its adapter. A TestBean posted on EventBus, or the base-class
 * getTokenSuccess hook, reruns the whole chain.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.HosPitalAdapter;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.callback.HosPitalListCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页:我的检查列表与我的关注列表,点击条目进入检查详情
 */
public class ShowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Backing list for the check ListView; hosAdapter holds this same reference, so it must be
     * refilled in place by setList and never reassigned.
     */
    private List<HosPitalList.ResultBean.ObjListBean> hosList = new ArrayList<>();
    /**
     * Backing list for the followed ListView, shared by reference with favAdapter in the same way
     * as hosList.
     */
    private List<HosPitalList.ResultBean.ObjListBean> favList = new ArrayList<>();
    private HosPitalAdapter hosAdapter;
    private HosPitalAdapter favAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);
        MyApplication.getInstance().addActivity(this);
        // Registration comes before the first load so a TestBean posted during loading still
        // triggers onEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // initView must run before initData, because the network callbacks call setList with
        // hosAdapter and favAdapter, which are only created there.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.show_person_tv).setOnClickListener(this);
        findViewById(R.id.show_setting_tv).setOnClickListener(this);

        ListView hosLv = (ListView) findViewById(R.id.show_lv);
        hosAdapter = new HosPitalAdapter(hosList, this);
        hosLv.setAdapter(hosAdapter);
        // The empty view is shown whenever hosList has no items, including after setList clears it
        // because the reply had no objList.
        hosLv.setEmptyView(findViewById(R.id.show_empty_tv));
        hosLv.setOnItemClickListener(this);

        ListView favLv = (ListView) findViewById(R.id.show_fav_lv);
        favAdapter = new HosPitalAdapter(favList, this);
        favLv.setAdapter(favAdapter);
        favLv.setEmptyView(findViewById(R.id.show_fav_empty_tv));
        favLv.setOnItemClickListener(this);
    }

    //加载我的检查,成功后再加载我的关注(token过期或网络异常只处理一次)
    private void initData() {
        // The same Retrofit proxy is passed on to initFavData, so both requests use one base URL.
        final HosPitalListCallBack callBack = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(HosPitalListCallBack.class);
        callBack.getHosSelectData(getQueryMap(), CommonUtils.getToken()).enqueue(new Callback<HosPitalList>() {
            @Override
            public void onResponse(Call<HosPitalList> call, Response<HosPitalList> response) {
                // Only HTTP 200 fills the list; any other code goes to the base-class getBackCode
                // and the followed list is not requested.
                if (response.code() == 200) {
                    setList(hosList, hosAdapter, response.body());
                    // The followed list is loaded only after the check list succeeds, so if the
                    // first call fails, favList keeps whatever it held before.
                    initFavData(callBack);
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<HosPitalList> call, Throwable t) {
                getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
            }
        });
    }

    //关注列表返回原始数据,解析成与检查列表相同的条目
    private void initFavData(HosPitalListCallBack callBack) {
        // This endpoint is read as a raw ResponseBody rather than a HosPitalList, so the JSON is
        // parsed by hand below.
        callBack.getHosPitalListData(getQueryMap(), CommonUtils.getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // The body text is parsed with Gson into HosPitalList, so followed entries
                        // go through the same setList path as checks; an IOException while reading
                        // the body shows the same network dialog as onFailure.
                        setList(favList, favAdapter, new Gson().fromJson(response.body().string(), HosPitalList.class));
                    } catch (IOException e) {
                        getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
            }
        });
    }

    /**
     * Builds a new map on every call, so the two requests never share a mutable map; it asks for
     * start "0" and size "100" for the stored user id.
     */
    private HashMap<String, String> getQueryMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", (String) SPUtils.get("id", ""));
        map.put("start", "0");
        map.put("size", "100");
        map.put("version", Contanst.VERSION_CODE);
        return map;
    }

    /**
     * Clears first, then adds only when body, Result and objList are all non-null, so a partial or
     * empty reply leaves an empty list; notifyDataSetChanged runs in every case so the ListView
     * and its empty view update.
     */
    private void setList(List<HosPitalList.ResultBean.ObjListBean> list, HosPitalAdapter adapter, HosPitalList body) {
        list.clear();
        if (body != null && body.getResult() != null && body.getResult().getObjList() != null) {
            list.addAll(body.getResult().getObjList());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the adapter's getItem, so one handler serves both lists,
        // which both use HosPitalAdapter over the same item type.
        HosPitalList.ResultBean.ObjListBean patient = (HosPitalList.ResultBean.ObjListBean) parent.getItemAtPosition(position);
        Intent intent = new Intent(this, CheckInfoActivity.class);
        // Passing the whole entry as an extra works because ObjListBean implements Serializable.
        intent.putExtra("patient", patient);
        intent.putExtra("fouce", patient.getFouce());
        // True only for taps in the followed list, so the detail screen can tell which list the
        // entry came from.
        intent.putExtra("fav", parent.getId() == R.id.show_fav_lv);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_person_tv:
                startActivity(new Intent(this, PersonalActivity.class));
                break;
            case R.id.show_setting_tv:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    //检查详情页返回、添加关注、取消关注后刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TestBean testBean) {
        // Every TestBean reloads both lists, whatever its name holds; ThreadMode.MAIN makes this
        // run on the UI thread, where the adapters are notified.
        initData();
    }

    @Override
    public void getTokenSuccess() {
        // Reruns the full load chain when the base class reports a new token, so both lists are
        // fetched again with CommonUtils.getToken().
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, EventBus would keep a reference to the destroyed activity and
        // keep delivering TestBean events to it.
        EventBus.getDefault().unregister(this);
    }
}
