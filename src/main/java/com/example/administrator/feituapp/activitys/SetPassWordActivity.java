/*
 * Lets the user type a new login password twice and submits it for a phone number that arrives as
 * a sticky EventBus PhoneBean. Intent extras choose the mode: "again" relabels the screen as a
 * reset. On submit, "isShowDialog" sends the MD5 of the password through MyFastLoginPwd; otherwise
 * "again" sends it through UserChangCallBack. Two text watchers grey out short entries and switch
 * the complete button, and one checkbox shows or masks both fields. After a success code it calls
 * login, in the first mode also stores phone and hash, then calls MyApplication's destory().
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.bean.PhoneBean;
import com.example.administrator.feituapp.bean.PwdResFbean;
import com.example.administrator.feituapp.callback.MyFastLoginPwd;
import com.example.administrator.feituapp.callback.UserChangCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 设置或重新设置登录密码的界面
 */
public class SetPassWordActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private ImageView setPassWordBackIv;
    private TextView setPassWordTv, againTv;
    private CheckBox cbSeePwd;
    private Button btnComplete;
    private EditText etSetPwd;
    private EditText etAgainSetPwd;
    /**
     * Kept after onCreate so onClick can read the "isShowDialog" and "again" extras again.
     */
    private Intent inputmess_intent;
    /**
     * Set only by the sticky PhoneBean event and stays null until one has been posted.
     */
    private String phoneNumber;
    private Boolean isSamePwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_word);
        //把Acticity添加到Application集合中
        MyApplication.getInstance().addActivity(this);
        //注册EventBus
        EventBus.getDefault().register(this);

        //隐藏掉actionBar
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar.isShowing()){
          supportActionBar.hide();
        }


        // initView runs before the extras are read so that the reset texts below overwrite its
        // default heading.
        initView();
        inputmess_intent = getIntent();
        if(inputmess_intent != null) {
            boolean againNumber = inputmess_intent.getBooleanExtra("again", false);
            if(againNumber){
                setPassWordTv.setText("重新设置登录密码");
                againTv.setText("请重新设置登录密码");
            }
        }
    }
    private void initView() {
        // The title and back icon sit in the included header layout, so they are looked up inside
        // set_message_head.
        setPassWordTv = (TextView) findViewById(R.id.set_message_head).findViewById(R.id.textView);
        setPassWordBackIv = (ImageView) findViewById(R.id.set_message_head).findViewById(R.id.back_iv);
        setPassWordBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setPassWordTv.setText("设置密码");
        againTv = (TextView) findViewById(R.id.login_pwd);



        etSetPwd = (EditText) findViewById(R.id.et_set_pwd);
        etSetPwd.addTextChangedListener(mTextWatcher);
        etSetPwd.requestFocus();
        // The view with id textView5 is the confirmation field, and its text is the one that gets
        // hashed and sent.
        etAgainSetPwd = (EditText) findViewById(R.id.textView5);
        etAgainSetPwd.addTextChangedListener(mTextWatcher1);
        cbSeePwd = (CheckBox) findViewById(R.id.cb_see_pwd);
        cbSeePwd.setOnCheckedChangeListener(this);
        btnComplete = (Button) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(this);
    }
    /**
     * Watches the first password field and gates the complete button: onTextChanged keeps the
     * current text in temp, and afterTextChanged judges it.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
             editStart = etSetPwd.getSelectionStart();
             editEnd = etSetPwd.getSelectionEnd();
            // Example: with 5 characters the text turns gray and the button is disabled; with 6 or
            // more it turns black and the button is enabled. The confirmation field's length never
            // changes the button.
            if(temp.length() < 6 && temp.length() != 20){
                //temp是输入新密码的实例
                etSetPwd.setTextColor(Color.GRAY);
                btnComplete.setEnabled(false);
            } else if(etSetPwd.length() > 0){
                etSetPwd.setTextColor(Color.BLACK);
                btnComplete.setEnabled(true);
            }
        }
    };
    /**
     * Applies the same length test to the confirmation field but only recolours its text.
     */
    TextWatcher mTextWatcher1 = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = etAgainSetPwd.getSelectionStart();
            editEnd = etAgainSetPwd.getSelectionEnd();
            if(temp.length() < 6 && temp.length() != 20){
                //temp是再次输入的新密码的实例
                etAgainSetPwd.setTextColor(Color.GRAY);
            }else {
                etAgainSetPwd.setTextColor(Color.BLACK);
            }
        }
    };


    /**
     * One checkbox drives both fields: HideReturnsTransformationMethod shows plain text and
     * PasswordTransformationMethod masks it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 设置文本为可视
                etSetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                etAgainSetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                // 设置不可视
                etSetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                etAgainSetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }

    @Override
    public void onClick(View v) {
        //点击完成按钮之后的跳转
        // 判断两个输入的密码是否一致
        if (!etSetPwd.getText().toString().trim().equals(etAgainSetPwd.getText().toString().trim())) {
            ToastUtils.toastMessage(this, "输入的密码不一致");
        } else {
            //密码符合一致性的判断
            if(inputmess_intent != null) {
                // isShowDialog is tested first, so when both extras are true only the
                // MyFastLoginPwd request goes out. When neither is true, a matching click does
                // nothing.
                boolean isShowDialog = inputmess_intent.getBooleanExtra("isShowDialog", false);
                boolean againNumber = inputmess_intent.getBooleanExtra("again", false);
               if(isShowDialog){
                   //提交新密码接口
                   //创建Retrofit
                   Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.photoservice.example/api/");
                   MyFastLoginPwd myFastLoginPwd = retrofitUtil.create(MyFastLoginPwd.class);
                   // With no phone number from the sticky event, the click ends here without a
                   // message and no request is sent.
                   if (TextUtils.isEmpty(phoneNumber)) {
                       return;
                   }
                   // Only the MD5 of the trimmed confirmation text is sent and stored. It is final
                   // so the callback can pass it to login and initInfoSp.
                   final String md5StringPwd = MD5utils.getMD5(etAgainSetPwd.getText().toString().trim());
                   final Call<PwdResFbean> getFastLoginPwdData = myFastLoginPwd.getFastLoginPwdData(phoneNumber, md5StringPwd, Contanst.VERSION_CODE, CommonUtils.getToken());
                   getFastLoginPwdData.enqueue(new retrofit2.Callback<PwdResFbean>() {
                       @Override
                       public void onResponse(Call<PwdResFbean> call, Response<PwdResFbean> response) {

                           // An HTTP 200 goes on only when the body carries
                           // Contanst.fastLoginPwdSussCode, and a 200 with any other code does
                           // nothing. Any other HTTP status goes to getBackCode.
                           if(response.code() == 200) {
                               PwdResFbean pwdResFbean = response.body();
                               if (pwdResFbean.getCode().equals(Contanst.fastLoginPwdSussCode)) {
                                   // After login is called, the phone and hash are saved to
                                   // "authoInfo" before destory() runs.
                                   login(phoneNumber, md5StringPwd, "1", SetPassWordActivity.this);
                                   initInfoSp(phoneNumber, md5StringPwd);
                                   //关闭所有的activity
                                   MyApplication.getInstance().destory();
                               }
                           }else {
                               getBackCode(response.code());
                           }
                       }

                       @Override
                       public void onFailure(Call<PwdResFbean> call, Throwable t) {
                           // Transport failures only show a toast, and the user can press complete
                           // again.
                           ToastUtils.toastMessage(SetPassWordActivity.this, "网络异常，请检查网络");
                       }
                   });
               }else if(againNumber){
                   //创建Retrofit
                   Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.photoservice.example/api/");
                   UserChangCallBack userChangCallBack = retrofitUtil.create(UserChangCallBack.class);
                   // The second argument is an empty string. The hash is computed from the
                   // confirmation field here and computed again in onResponse.
                   final Call<MessBean> userChangeData = userChangCallBack.getUserChangeData(phoneNumber, "", MD5utils.getMD5(etAgainSetPwd.getText().toString().trim()), Contanst.VERSION_CODE, CommonUtils.getToken());
                   userChangeData.enqueue(new retrofit2.Callback<MessBean>() {
                       @Override
                       public void onResponse(Call<MessBean> call, Response<MessBean> response) {

                           if(response.code() == 200){
                               MessBean body = response.body();
                               // Unlike the first branch, this one checks the body for null and
                               // does not write "authoInfo".
                               if (body != null && body.getCode().equals(Contanst.MSG_NORMAL_SUCCESS)) {
                                   login(phoneNumber, MD5utils.getMD5(etAgainSetPwd.getText().toString().trim()), "1", SetPassWordActivity.this);
                                   //关闭所有的activity
                                   MyApplication.getInstance().destory();
                               }
                           }else {
                              getBackCode(response.code());
                           }
                       }

                       @Override
                       public void onFailure(Call<MessBean> call, Throwable t) {
                           // As in the first branch, a failed call only shows the network toast.
                           ToastUtils.toastMessage(SetPassWordActivity.this, "网络异常，请检查网络");
                       }
                   });
               }
            }
        }
    }

    /**
     * commit() writes synchronously, so the values are on disk before the caller goes on to
     * destory().
     */
    private void initInfoSp(String phoneNumber, String md5StringPwd) {
        SharedPreferences testReadSp = getSharedPreferences("authoInfo", MODE_PRIVATE);
        SharedPreferences.Editor tsEdit = testReadSp.edit();
        tsEdit.putString("mobile", phoneNumber);
        tsEdit.putString("password", md5StringPwd);
        tsEdit.commit();
    }

    /**
     * 接收EventBus传来的手机号
     * @param messageEvent
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneBean messageEvent) {
        // Runs on the main thread. Because it is sticky, the last PhoneBean posted before this
        // screen opened is delivered when the activity registers.
        phoneNumber = messageEvent.getPhoneNumber();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus drops its reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes every key, back included, to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
