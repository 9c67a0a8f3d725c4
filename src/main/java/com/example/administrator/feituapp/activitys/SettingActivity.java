/*
 * Settings screen: clicks on six text entries open other activities, show a toast, or show a
 * MyCenterDialog for cache cleanup or the service phone number. OnCenterItemClick tells the two
 * dialogs apart by their text content. Logging out sends a token release request, resets
 * "isRember", clears several preference files, calls destory() and opens MainActivity.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.MainActivity;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.TokenCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CleanMessageUtil;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 设置界面，点击返回图标回到ShowActivity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener ,MyCenterDialog.OnCenterItemClickListener{

    private TextView clean_button;
    private RelativeLayout rl_progress;
    /**
     * A single field serves both dialogs. Either dialog button sets it to null so the next click
     * builds a new one.
     */
    private MyCenterDialog myCenterDialog;
    private TextView update_pasaword_tv;
    private TextView about_us_tv;
    private TextView services_tv;
    private TextView help_tv;
    private TextView statement_tv;
    private ImageView setIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // The back icon starts ShowActivity explicitly and then finishes, rather than only
        // finishing.
        setIv = (ImageView) findViewById(R.id.iv_back_set);
        setIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ShowActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initView() {
        clean_button = (TextView) findViewById(R.id.clean_tv);
        update_pasaword_tv = (TextView) findViewById(R.id.update_pasaword_tv);
        about_us_tv = (TextView) findViewById(R.id.about_us_tv);
        services_tv = (TextView) findViewById(R.id.services_tv);
        help_tv = (TextView) findViewById(R.id.help_tv);
        statement_tv = (TextView) findViewById(R.id.statement_tv);
        clean_button.setOnClickListener(this);
        update_pasaword_tv.setOnClickListener(this);
        about_us_tv.setOnClickListener(this);
        services_tv.setOnClickListener(this);
        help_tv.setOnClickListener(this);
        statement_tv.setOnClickListener(this);
    }

    //退出当前登录
    public void exitLoginClick(View view) {

        //注消Token
        releaseToken();
        // The release request has already been queued, so the values below are cleared without
        // waiting for its reply.
        SPUtils.put("isRember",false);
        //跳转到首页前，关闭掉其他界面
        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
        // destory() runs before the preferences are cleared and before MainActivity is started.
        MyApplication.getInstance().destory();
        //点击退出按钮后，清空已登录的sp里面的数据
        clearSp();
        startActivity(intent);
        finish();
    }

    //注消Token
    private void releaseToken() {
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.photoservice.example/api/");
        TokenCallBack tokenCallBack = retrofitUtil.create(TokenCallBack.class);
        // The id is read from SPUtils while the call is built, before clearSp runs, so the request
        // carries it. Both callbacks are empty, so the result never affects the logout.
        final Call<TokenBean> tokenData = tokenCallBack.releaseToken((String) SPUtils.get("id", ""), Contanst.VERSION_CODE);
        tokenData.enqueue(new retrofit2.Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {

            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {

            }
        });
    }

    //退出登录时，清空已储存的sp
    private void clearSp() {
        // Of "image", only "uploadFilename" is removed. "assList", "idinfo", "select", "box",
        // "content" and "cardinfo" are emptied completely.
        SharedPreferences image = getSharedPreferences("image", MODE_PRIVATE);
        SharedPreferences assList = getSharedPreferences("assList", MODE_PRIVATE);
        SharedPreferences idinfo = getSharedPreferences("idinfo", MODE_PRIVATE);
        if(assList != null){
            assList.edit().clear().commit();
        }
        if(idinfo != null){
            idinfo.edit().clear().commit();
        }
        if(image != null){
            SharedPreferences.Editor edit = image.edit();
            edit.remove("uploadFilename");
            edit.commit();
        }



        //清空选择项选中状态保存的sp
        SharedPreferences select = getSharedPreferences("select", MODE_PRIVATE);
        SharedPreferences.Editor edit = select.edit();
        edit.clear();
        edit.commit();
        SharedPreferences box = getSharedPreferences("box", MODE_PRIVATE);
        SharedPreferences.Editor editBox = box.edit();
        editBox.clear();
        editBox.commit();
        SharedPreferences content = getSharedPreferences("content", MODE_PRIVATE);
        SharedPreferences.Editor editContent = content.edit();
        editContent.clear();
        editContent.commit();
        SharedPreferences cardinfo = getSharedPreferences("cardinfo", MODE_PRIVATE);
        SharedPreferences.Editor editCardinfo = cardinfo.edit();
        editCardinfo.clear();
        editCardinfo.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clean_tv:
                // A dialog closed by back or outside touch is not reused: its title may be the other one.
                if(myCenterDialog == null || !myCenterDialog.isShowing()){
                    myCenterDialog = new MyCenterDialog(SettingActivity.this, "清除缓存", "取消", "确定");
                }
                // The dialog is shown before its text is set. If reading the cache size throws,
                // the trace is printed and the dialog stays without a size.
                myCenterDialog.show();
                    try {
                        myCenterDialog.setTextContent(CleanMessageUtil.getTotalCacheSize(getApplication()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                myCenterDialog.setOnCenterItemClickListener(this);
                break;
            case R.id.update_pasaword_tv:
                Intent passWord = new Intent(SettingActivity.this,UpdatePassWordActivity.class);
                startActivity(passWord);
                break;
            case R.id.about_us_tv:
                Intent aboutUS = new Intent(SettingActivity.this,AboutUSActivity.class);
                startActivity(aboutUS);
                break;
            case R.id.services_tv:
                if(myCenterDialog == null || !myCenterDialog.isShowing()){
                    myCenterDialog = new MyCenterDialog(SettingActivity.this, "联系客服", "取消", "确定");
                }
                myCenterDialog.show();
                // OnCenterItemClick later compares the dialog's content with this exact text to
                // choose between calling and cleaning.
                myCenterDialog.setTextContent("400-1234567");
                myCenterDialog.setOnCenterItemClickListener(this);
                break;
            case R.id.help_tv:
                // The help and statement entries only show this toast.
                ToastUtils.toastMessage(this, "此功能暂未开通");
                break;
            case R.id.statement_tv:
                ToastUtils.toastMessage(this, "此功能暂未开通");
                break;
        }
    }
    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.dialog_cancel:
                // Cancel only drops the reference, so the next click creates a new dialog.
                myCenterDialog = null;
                break;
            case R.id.dialog_sure:
                // Example: the service dialog holds "400-1234567", so sure fires ACTION_CALL with
                // tel:4001234567, which places the call directly. Any other text, such as a cache
                // size, falls to the cleanup branch.
                if("400-1234567".equals(myCenterDialog.getTextContent())){
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
                    //启动
                    startActivity(phoneIntent);
                }else {
                    //点击确定清理缓存
                    CleanMessageUtil.clearAllCache(getApplication());
                    //清除webView的缓存
                    CleanMessageUtil.deleteDir1("");
                    ToastUtils.toastMessage(this, "清除成功");
                }
                // Reset after both the call and the cleanup, so neither dialog instance is reused.
                myCenterDialog = null;
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes all keys to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
