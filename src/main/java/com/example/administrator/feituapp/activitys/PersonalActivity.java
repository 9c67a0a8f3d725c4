/*
 * Profile screen. Skill and self-introduction come from the content preferences written at login
 * and are reread on each resume; the avatar comes from photoKey in cardinfo. Tapping the avatar
 * opens an image picker, and the chosen image becomes a file path handed to UpImageUtils. When
 * photoKey changes in cardinfo, the listener redraws the avatar and sends the new key, together
 * with the current skill and introduction, to the profile update call.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AuthBean;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.SetImagUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.utils.UpImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 个人中心:头像(点击选择图片并上传)、擅长、自我介绍
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Request code that onActivityResult matches.
     */
    private static final int PICK_IMAGE = 1;
    private ImageView iconIv;
    private TextView skillTv;
    private TextView introduceTv;
    private SharedPreferences content;
    private SharedPreferences cardinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        MyApplication.getInstance().addActivity(this);
        findViewById(R.id.personal_back_iv).setOnClickListener(this);
        findViewById(R.id.personal_skill_ll).setOnClickListener(this);
        findViewById(R.id.personal_introduce_ll).setOnClickListener(this);
        iconIv = (ImageView) findViewById(R.id.personal_icon_iv);
        iconIv.setOnClickListener(this);
        skillTv = (TextView) findViewById(R.id.personal_skill_tv);
        introduceTv = (TextView) findViewById(R.id.personal_introduce_tv);

        // BaseActivity.login fills both files.
        content = getSharedPreferences("content", MODE_PRIVATE);
        cardinfo = getSharedPreferences("cardinfo", MODE_PRIVATE);
        //头像上传成功后UpImageUtils保存新的photoKey,监听它来显示新头像
        cardinfo.registerOnSharedPreferenceChangeListener(this);
        showIcon();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are reread on every resume, so text changed elsewhere shows without reopening;
        // missing keys show as empty.
        skillTv.setText(content.getString("skill", ""));
        introduceTv.setText(content.getString("introduce", ""));
    }

    private void showIcon() {
        String photoKey = cardinfo.getString("photoKey", null);
        // A missing or empty key leaves the current image as it is.
        if (!TextUtils.isEmpty(photoKey)) {
            SetImagUtils.setIcon(iconIv, photoKey, this, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_back_iv:
                finish();
                break;
            case R.id.personal_icon_iv:
                // Any image type the picker offers is accepted; the result comes back to
                // onActivityResult under PICK_IMAGE.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            //GoodActivity保存或返回时重新打开个人中心
            case R.id.personal_skill_ll:
                // The skill case sends no title extra; only the introduction case sets one.
                startActivity(new Intent(this, GoodActivity.class));
                finish();
                break;
            case R.id.personal_introduce_ll:
                Intent introduce = new Intent(this, GoodActivity.class);
                introduce.putExtra("title", "自我介绍");
                startActivity(introduce);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and empty results are ignored.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getImagePath(data.getData());
            if (path != null) {
                // The upload uses the user id saved at login and the file's own name, e.g.
                // avatar.jpg for a copied content image.
                UpImageUtils.uploadFile(path, (String) SPUtils.get("id", ""), new File(path).getName(), this, 0);
            }
        }
    }

    //选择结果转成文件路径:file直接取路径,content复制到缓存文件
    private String getImagePath(Uri uri) {
        // A file URI already is a path and is used as is.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme is copied into one fixed cache file, so each pick overwrites the
        // previous copy.
        File file = new File(getCacheDir(), "avatar.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // The copy runs in 8 KB chunks until read returns -1. Both streams close when the
            // block exits, whether it succeeds or fails.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException e) {
            // A read or write failure shows a toast and returns null, so onActivityResult uploads
            // nothing.
            ToastUtils.toastMessage(this, "图片读取失败");
            return null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in cardinfo are ignored.
        if ("photoKey".equals(key)) {
            showIcon();
            // The profile call also carries skill and introduction, so their saved values are
            // resent unchanged alongside the new key.
            uploadPhotoKey(sharedPreferences.getString("photoKey", ""));
        }
    }

    //把新头像的key随擅长、自我介绍一起保存到用户信息
    private void uploadPhotoKey(String photoKey) {
        LoginCallBack loginCallBack = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(LoginCallBack.class);
        Call<AuthBean> call = loginCallBack.getUserUploadData((String) SPUtils.get("id", ""), content.getString("skill", ""),
                content.getString("introduce", ""), photoKey, Contanst.VERSION_CODE, CommonUtils.getToken());
        call.enqueue(new Callback<AuthBean>() {
            @Override
            public void onResponse(Call<AuthBean> call, Response<AuthBean> response) {
                if (response.code() == 200) {
                    ToastUtils.toastMessage(PersonalActivity.this, "头像上传成功");
                } else {
                    // A 401 refreshes the token, but this class does not override getTokenSuccess,
                    // so the empty base hook reloads nothing.
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<AuthBean> call, Throwable t) {
                ToastUtils.toastMessage(PersonalActivity.this, "图片上传失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so photoKey writes after the screen is
        // destroyed no longer reach it.
        cardinfo.unregisterOnSharedPreferenceChangeListener(this);
    }
}
