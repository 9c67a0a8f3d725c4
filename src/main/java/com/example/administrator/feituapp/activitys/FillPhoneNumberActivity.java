/*
 * Collects a phone number for one of three flows (quick registration, password recovery or
 * SMS-code login), chosen from the intent extras and kept as the header title text, which every
 * later step reads back as its mode flag. A TextWatcher enables the next button once the field
 * holds 11 characters that JuDgeNumberUtils.isPhone accepts, and records that number in
 * number_send. Pressing next runs a server check whose result code decides, per mode, whether to
 * stop with a toast or show a confirm dialog. Confirming enqueues that mode's SMS request, whose
 * result is posted over EventBus, and at once opens InPutMessCodeActivity with the mode and number
 * as extras.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.bean.PhoneBean;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.MyFastLoginCallBack;
import com.example.administrator.feituapp.callback.SmsCodeLoginCallBack;
import com.example.administrator.feituapp.callback.SmsLoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.JuDgeNumberUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.CenterDialog;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 填写手机号界面
 * 从快速登录界面跳转过来的需要判断是快速登录界面,还是找回密码的界面
 * 在这里面添加EventBus进行传递数据 MessBean 进行传递
 */
public class FillPhoneNumberActivity extends BaseActivity implements View.OnClickListener, CenterDialog.OnCenterItemClickListener, MyCenterDialog.OnCenterItemClickListener {
    private TextView contect_tv;
    private EditText fillNumber;
    private Button nextBtn;
    private TextView contactCustomer;
    private CenterDialog centerDialog;
    private RelativeLayout fillNumberLayout;
    private View tankuangLayout;
    private MyCenterDialog myCenterDialog;
    private TextView fillTvNumber;
    private Intent intent;
    //业务需求:在此界面填写手机号。分为三种情况:快速注册,短信验证码登陆,找回密码
    private String number_send;
    private String trim;
    private ImageView backIv;
    private boolean isNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_phone_number);
        MyApplication.getInstance().addActivity(this);
        initActionBar();
        initView();
        intent = getIntent();
        if (intent != null) {

            // The first extra whose value ends with its expected label wins; if none match, the
            // title keeps whatever the layout set, and the mode branches in cheCheckNumber and
            // OnCenterItemClick compare against that text.
            if (intent.getStringExtra("fill") != null && intent.getStringExtra("fill").endsWith("填写手机号")) {
                fillTvNumber.setText("填写手机号");
            } else if (intent.getStringExtra("find") != null && intent.getStringExtra("find").endsWith("找回密码")) {
                fillTvNumber.setText("找回密码");
            } else if (intent.getStringExtra("message") != null && intent.getStringExtra("message").endsWith("短信验证码登陆")) {
                fillTvNumber.setText("短信验证码登陆");
            }
        }
    }

    private void initActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        // The screen shows its own back button and title from the included fill_include header, so
        // the bar is hidden.
        if (supportActionBar.isShowing()) {
            supportActionBar.hide();
        }
    }

    private void initView() {
        View fillInclude = findViewById(R.id.fill_include);
        backIv = (ImageView) fillInclude.findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);
        fillTvNumber = (TextView) fillInclude.findViewById(R.id.textView);
        fillNumber = (EditText) findViewById(R.id.fill_number);
        nextBtn = (Button) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(this);
        contactCustomer = (TextView) findViewById(R.id.contact_customer);
        contect_tv = (TextView) findViewById(R.id.contect_tv);
        contect_tv.setOnClickListener(this);
        contactCustomer.setOnClickListener(this);
        trim = fillNumber.getText().toString().trim();
        // Attached only after nextBtn and fillNumber are bound, because both watcher callbacks
        // touch them.
        fillNumber.addTextChangedListener(mTextWatcher);

    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
            if (temp.length() == 11) {
                nextBtn.setBackgroundResource(R.drawable.btn_corner);
            } else {
                nextBtn.setBackgroundResource(R.drawable.unbtn_corner);
            }
        }


        @Override
        public void afterTextChanged(Editable s) {
            editStart = fillNumber.getSelectionStart();
            editEnd = fillNumber.getSelectionEnd();
            // temp was set by onTextChanged for this same edit, which runs before
            // afterTextChanged, so it holds the current text.
            if (temp.length() == 11 && JuDgeNumberUtils.isPhone(s.toString())) {
                nextBtn.setEnabled(true);
                // When the text turns invalid, number_send keeps its old value, but the button is
                // disabled, so that value cannot be sent from this screen.
                number_send = s.toString();

            } else {
                nextBtn.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                cheCheckNumber(fillNumber.getText().toString().trim());
                break;
            case R.id.contect_tv:
                // The dialog is built once and reused; its text and listener are applied again on
                // each click, after show().
                if (myCenterDialog == null) {
                    myCenterDialog = new MyCenterDialog(FillPhoneNumberActivity.this, "联系客服", "取消", "确定");
                }
                myCenterDialog.show();
                myCenterDialog.setTextContent("400-0000000");
                myCenterDialog.setOnCenterItemClickListener(this);

                break;
            case R.id.back_iv:
                finish();
                break;
            case R.id.contact_customer:

                break;
        }

    }

    private void cheCheckNumber(String number) {
        LogeUtils.e("检测的手机号" + number);
        // The mode is captured into a final local so the async callback can compare against it.
        final String trimFlag = fillTvNumber.getText().toString().trim();

        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.host.example/api/");
        SmsLoginCallBack smsLoginCallBack = retrofitUtil.create(SmsLoginCallBack.class);

        Call<TokenBean> seSmsData = smsLoginCallBack.getSeSmsData(number, Contanst.VERSION_CODE, CommonUtils.getToken());
        seSmsData.enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                if (response.code() == 200) {
                    String result = response.body().getCode();
                    LogeUtils.e("检测手机号获取的验证码" + result);
                    LogeUtils.e("注册更改密码:" + trimFlag);


                    // Registration continues only when the code equals MSG_NORMAL_SUCCESS.
                    // Password recovery and SMS login do the opposite and stop with a toast on
                    // that code. Each mode therefore accepts exactly the codes the others reject.
                    if (trimFlag.equals("填写手机号")) {
                        if (!result.equals(Contanst.MSG_NORMAL_SUCCESS)) {
                            LogeUtils.e("手机快速注册的手机号被注册");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "该手机号已经被注册");
                            return;
                        }
                    } else if (trimFlag.equals("找回密码")) {

                        if (result.equals(Contanst.MSG_NORMAL_SUCCESS)) {
                            LogeUtils.e("找回密码的手机号被注册");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "该手机号尚未被注册");
                            return;
                        }
                    } else if (trimFlag.equals("短信验证码登陆")) {
                        if (result.equals(Contanst.MSG_NORMAL_SUCCESS)) {
                            LogeUtils.e("短信验证登陆的手机号被注册");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "该手机号未被注册");
                            return;
                        }
                    }
                    // A title outside the three labels passes no check and still reaches the
                    // dialog.
                    showDialog(fillNumber.getText().toString().trim());
                } else {
                    // Any status other than 200, including other 2xx codes, is handed to
                    // getBackCode.
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                ToastUtils.toastMessage(FillPhoneNumberActivity.this, "网络异常，请检查网络");
            }
        });
    }

    private void showDialog(String number) {

        // A new dialog is built for each confirmation, and the number is passed in as its last
        // argument for display.
        centerDialog = new CenterDialog(this, R.layout.tankuang_layout, new int[]{R.id.textdz, R.id.dialog_cancel, R.id.dialog_sure}, "", number);
        centerDialog.setOnCenterItemClickListener(this);
        centerDialog.show();
    }


    @Override
    public void OnCenterItemClick(CenterDialog dialog, View view) {
        // Cancel takes no action here. Sure sends the SMS request for the current mode and opens
        // the code-entry screen.
        switch (view.getId()) {
            case R.id.dialog_cancel:
                break;
            case R.id.dialog_sure:
                Intent intentFill = new Intent(this, InPutMessCodeActivity.class);
                String trim = fillTvNumber.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    // The "code" extra carries the mode label, not a verification code.
                    intentFill.putExtra("code", trim);
                }
                intentFill.putExtra("countTime", true);
                //来自快速注册
                if (trim.endsWith("填写手机号")) {
                    Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.host.example/api/");
                    MyFastLoginCallBack myFastLoginCallBack = retrofitUtil.create(MyFastLoginCallBack.class);
                    Call<MessBean> fastLoginData = myFastLoginCallBack.getFastLoginData(number_send, 1 + "", Contanst.VERSION_CODE, CommonUtils.getToken());
                    fastLoginData.enqueue(new Callback<MessBean>() {
                        @Override
                        public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                            if (response.code() == 200) {
                                MessBean body = response.body();
                                // The body goes to current subscribers. PhoneBean is posted
                                // sticky, so EventBus keeps it cached and a subscriber that
                                // registers later, such as the screen started below, still
                                // receives it.
                                EventBus.getDefault().post(body);
                                EventBus.getDefault().postSticky(new PhoneBean(fillNumber.getText().toString().trim()));
                            } else {
                                getBackCode(response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<MessBean> call, Throwable t) {
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "网络异常，请检查网络");
                        }
                    });
                } else if (trim.endsWith("找回密码")) {
                    Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.host.example/api/");
                    MyFastLoginCallBack myFastLoginCallBack = retrofitUtil.create(MyFastLoginCallBack.class);
                    Call<MessBean> fastLoginData = myFastLoginCallBack.getFastLoginData(number_send, 2 + "", Contanst.VERSION_CODE, CommonUtils.getToken());

                    fastLoginData.enqueue(new Callback<MessBean>() {
                        @Override
                        public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                            if (response.code() == 200) {
                                MessBean body = response.body();

                                LogeUtils.e("找回密码手机号" + number_send + "response.body();" + response.body().getResult());
                                EventBus.getDefault().post(body);
                                // Same pair of posts as the registration branch: the body, then
                                // the number as a sticky PhoneBean.
                                EventBus.getDefault().postSticky(new PhoneBean(fillNumber.getText().toString().trim()));
                            } else {
                                getBackCode(response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<MessBean> call, Throwable t) {
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "网络异常，请检查网络");
                        }
                    });
                } else if (trim.endsWith("短信验证码登陆")) {
                    Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.host.example/api/");
                    SmsCodeLoginCallBack smsCodeLoginCallBack = retrofitUtil.create(SmsCodeLoginCallBack.class);
                    Call<MessBean> smsLoginCallData = smsCodeLoginCallBack.getSmsLoginCallData(number_send, 3 + "", Contanst.VERSION_CODE, CommonUtils.getToken());

                    smsLoginCallData.enqueue(new Callback<MessBean>() {
                        @Override
                        public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                            if (response.code() == 200) {
                                MessBean body = response.body();
                                Log.e("短信验证码", "response t");
                                // In this branch only the MessBean is posted, with no PhoneBean.
                                EventBus.getDefault().post(body);


                            } else {
                                getBackCode(response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<MessBean> call, Throwable t) {
                            Log.e("短信验证码", "Throwable t");
                            ToastUtils.toastMessage(FillPhoneNumberActivity.this, "网络异常，请检查网络");
                        }
                    });
                }
                // Reached right after enqueuing, without waiting for the response. The next screen
                // learns the request's result only through the EventBus posts above, and it gets
                // no post at all on failure.
                intentFill.putExtra("number", fillNumber.getText().toString().trim());

                startActivity(intentFill);
                break;
            default:
                break;
        }

    }

    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View view) {
        // No view id is handled, so every click falls through to default with no action here.
        switch (view.getId()) {
            default:
                break;
        }

    }


}
