/*
 * Edits one of two profile texts, the skill or the self-introduction, chosen by whether a
 * non-empty "title" extra is present, and prefills it from the "content" SharedPreferences file.
 * Saving stores the edited text under its key and uploads both texts, together with the stored
 * user id and photo key, so the other text is read back from the same file. On a 200 response the
 * screen opens PersonalActivity and finishes; other codes go to getBackCode.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AuthBean;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 擅长与自我介绍
 * （1）进入该功能时，首先显示文本框的内容（擅长或者自我介绍中保存的内容）
 * （2）点击保存后，把文本内容保存到本地并上传，成功后返回个人中心
 */

public class GoodActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvHeader;
    private ImageView editIv;
    private TextView tvTitle;
    private EditText etContent;
    private TextView tvSave;

    private Intent intent;
    private String stSelect;
    /**
     * Holds the keys "skill" and "introduce"; conEdit collects the writes, which are committed at
     * the end of each save click.
     */
    private SharedPreferences content;
    private SharedPreferences.Editor conEdit;
    private SharedPreferences autologin;
    private SharedPreferences cardinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_good);

        // Must run before the prefill below, since it opens the content preferences.
        initView();
        intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // Any non-empty title loads "introduce", but the save handler acts only on the titles
            // "擅长" and "自我介绍".
            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
                tvHeader.setText(title);

                //读取sharepreference中保存的内容
                if (content != null) {
                    // With no saved value this yields null, which setText shows as an empty field.
                    String introduce = content.getString("introduce", null);
                    etContent.setText(introduce);
                }
            } else {
                tvTitle.setText("擅长");
                if (content != null) {
                    String skill = content.getString("skill", null);
                    etContent.setText(skill);
                }
            }
        }
    }


    private void initView() {
        View header = findViewById(R.id.good_hea);
        editIv = (ImageView) header.findViewById(R.id.imageView3);
        editIv.setVisibility(View.GONE);

        content = getSharedPreferences("content", Context.MODE_PRIVATE);
        conEdit = content.edit();

        View defule = findViewById(R.id.defule_header);
        ivBack = (ImageView) defule.findViewById(R.id.imageView7);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens PersonalActivity before finishing, the same as after a successful
                // save.
                Intent intent = new Intent(GoodActivity.this, PersonalActivity.class);
                startActivity(intent);
                finish();
            }
        });
        tvTitle = (TextView) defule.findViewById(R.id.textView11);
        tvSave = (TextView) defule.findViewById(R.id.imageView8);
        tvSave.setText("保存");

        tvHeader = (TextView) header.findViewById(R.id.person_info);

        etContent = (EditText) findViewById(R.id.et_content);
        //设置过滤，不能输入表情
        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the newly inserted source is scanned. Returning "" drops the whole
                // insertion if any character matches, so pasting text with one emoji inserts
                // nothing. Returning null keeps the input unchanged.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    ToastUtils.toastMessage(GoodActivity.this, "不支持输入表情符号");
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array, so any other filter has to be added to this
        // array.
        etContent.setFilters(new InputFilter[]{emojiFilter});

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("调用保存的接口", "onClick: ");
                stSelect = tvTitle.getText().toString().trim();
                String etCon = etContent.getText().toString().trim();
                if (!TextUtils.isEmpty(stSelect)) {
                    if (stSelect.equals("擅长")) {
                        //擅长的内容保存在skill中
                        conEdit.putString("skill", etCon);

                        // The other text is read from the stored file. The pending skill write is
                        // not visible until commit, but only "introduce" is read here, so it gets
                        // its last saved value, or "" if none.
                        String introduce = content.getString("introduce", "");
                        uploadCon(etCon, introduce);
                    } else if (stSelect.equals("自我介绍")) {
                        conEdit.putString("introduce", etCon);

                        String skill = content.getString("skill", "");

                        // Argument order is skill first, then introduce, matching uploadCon's
                        // parameters.
                        uploadCon(skill, etCon);
                    }
                }
                // Commit runs on every click, after the upload is enqueued; the upload already
                // received its values as arguments.
                conEdit.commit();
            }
        });

    }

    //上传擅长、自我介绍和头像key到服务器进行存储
    public void uploadCon(String skill, String introduce) {
        autologin = getSharedPreferences("autologin", Context.MODE_PRIVATE);
        // A missing id or photo key is sent as "".
        String id = autologin.getString("id", "");

        cardinfo = getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
        String photoKey = cardinfo.getString("photoKey", "");
        Log.e("用户的id", "uploadCon: " + id);
        Log.e("用户的头像的key", "uploadCon: " + photoKey);

        Log.e(skill, "uploadCon: " + skill);
        Log.e(introduce, "uploadCon: " + introduce);

        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.host.example/api/");
        LoginCallBack loginCallBack = retrofitUtil.create(LoginCallBack.class);

        // The texts, id, photo key, VERSION_CODE and token all go in one request; the server gets
        // both texts each time, whichever one was edited.
        Call<AuthBean> userUploadData = loginCallBack.getUserUploadData(id, skill, introduce, photoKey, Contanst.VERSION_CODE, CommonUtils.getToken());
        userUploadData.enqueue(new Callback<AuthBean>() {
            @Override
            public void onResponse(Call<AuthBean> call, Response<AuthBean> response) {

                // Only status 200 counts as success; getBackCode handles all other codes.
                if (response.code() == 200) {
                    Intent intent = new Intent(GoodActivity.this, PersonalActivity.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(GoodActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<AuthBean> call, Throwable t) {
                ToastUtils.toastMessage(GoodActivity.this, "网络异常，请检查网络");
            }
        });
    }


}
