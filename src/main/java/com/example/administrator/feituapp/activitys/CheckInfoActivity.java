/*
 * Shows one examination's details for the patient object passed in the intent and loads everything
 * else about that study from the server. onCreate fills the header, builds a QR code and share
 * action from the study and hospital ids, then calls initFavor and three asynchronous loaders:
 * reports, smart films and image series. Each series icon takes three steps: a request for a
 * download link, an OkHttp download, and, for archived content, a 7z extraction on a worker
 * thread. The finished image reaches the main-thread handler, which finds the ImageView tagged
 * with the icon key. The favorite checkbox sends add or cancel requests and posts a TestBean
 * through EventBus, and leaving the screen posts one too unless it was opened from favorites. The
 * patient field, the isFirst flag and pdfList are shared across these callbacks.
 */
package com.example.administrator.feituapp.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.adapter.ReportListAdapter;
import com.example.administrator.feituapp.adapter.SeriesAdapter;
import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.ResportBodyBean;
import com.example.administrator.feituapp.bean.SeriesRePortBean;
import com.example.administrator.feituapp.bean.SmartfilmBean;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.FavoriteCallBack;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CleanMessageUtil;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.LogeUtils;
import com.example.administrator.feituapp.utils.RWutils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.MyCenterDialog;
import com.example.administrator.feituapp.wxapi.SharePopwin;
import com.example.administrator.feituapp.wxapi.WechatShareUtils;
import com.google.zxing.WriterException;
import com.hzy.lib7z.Un7Zip;

import io.github.xudaojie.qrcodelib.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Also acts as the favorite checkbox's change listener and as the click listener of the
 * low-storage dialog shown from the series list.
 */
public class CheckInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, MyCenterDialog.OnCenterItemClickListener {
    private ImageView backIv;
    private TextView patientName;
    private TextView personInfoTv;
    private TextView sex_age_tv;
    private TextView cityHospitalTv;
    private TextView checTypeInfo;
    private TextView checkPatientInfo;
    private TextView checkInfoTv;
    private TextView checkTV;
    private CheckBox shareIv;
    private TextView fav_text_tv;
    private TextView checkTimeTv;
    private ImageView secondIv;
    private LinearLayout shareBtn;
    /**
     * QR bitmap shown in secondIv; it is built only when the header is filled from the patient
     * object.
     */
    private Bitmap mBitmapQrcode;
    private TextView reportNumber;
    private ListView checkReportLv;
    private TextView couNumTv;
    private TextView infoTvSet;
    private ListView screenLv;
    private String jsonPath;
    private SeriesAdapter adapter;
    /**
     * The patient taken from the intent; every loader, the favorite requests and the share link
     * read their ids from it, so it must be set before initFavor and the loaders run.
     */
    private HosPitalList.ResultBean.ObjListBean patient;
    /**
     * Follow state from the intent: 0 starts the checkbox unchecked, 1 checked, and the default -1
     * leaves it as the layout has it.
     */
    private int fouce;
    /**
     * True when opened from the favorites list; this picks patId over id for the series request,
     * and it makes back navigation finish without posting an event.
     */
    private boolean isFav;
    /**
     * Stays true until initFavor has set the checkbox once, so that setting it programmatically
     * does not send an add-favorite request.
     */
    private boolean isFirst = true;
    /**
     * One event object reused for every EventBus post; its name tells subscribers what happened
     * ("返回", "添加关注" or "取消关注").
     */
    private TestBean testBean;
    private SharePopwin sharePopwin;
    /**
     * Created on each share-button click with the study link; the itemclick handlers call it, so
     * they rely on that click having happened first.
     */
    private WechatShareUtils mwechatShareUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info);
        // Cache directory path; the icon download code uses getCacheDir() directly rather than
        // this value.
        jsonPath = getCacheDir().getPath();
        //初始化控件
        initView();
        //获取传递过来的对象
        Intent intent = getIntent();
        if (intent != null) {
            // When this extra is non-empty the header views are left unfilled, but the loaders
            // below still read patient.
            String check = intent.getStringExtra("check");
            // -1 when the extra is absent, which makes initFavor leave the checkbox alone.
            fouce = intent.getIntExtra("fouce", -1);
            isFav = intent.getBooleanExtra("fav", false);
            isSelect = intent.getBooleanExtra("isSelect",false);
            LogeUtils.e("检查详情页面isSelect"+isSelect);
            LogeUtils.e("拿到是否关注的数据fouce"+fouce);
            // Every loader below reads patient. The header is filled only when the "check" extra
            // is empty.
            patient = (HosPitalList.ResultBean.ObjListBean) intent.getSerializableExtra("patient");
            if (TextUtils.isEmpty(check)) {
                patientName.setText(patient.getName());
                String gender = patient.getGender();
                String age = patient.getAge();

                // Both present gives "gender / age". If only one is present, that one is shown. If
                // both are empty, the view keeps its layout text.
                if ((!TextUtils.isEmpty(gender)) && (!TextUtils.isEmpty(age))) {
                    sex_age_tv.setText(gender + " / " + age);
                } else {
                    if (!TextUtils.isEmpty(gender)) {
                        sex_age_tv.setText(gender);//性别
                    }
                    if (!TextUtils.isEmpty(age)) {
                        sex_age_tv.setText(age);//年龄
                    }
                }
                cityHospitalTv.setText(patient.getHospitalName());
                checTypeInfo.setText(patient.getType());
                checkPatientInfo.setText(patient.getPatientNo());
                checkInfoTv.setText(patient.getCheckNo());
                checkTimeTv.setText(patient.getChkTime());
                Log.e("病人的ID", patient.getId());
                //根据检查时间生成二维码
                try {
                    // For a check time in the form "yyyy-MM-dd hh:mm:ss", the part before the
                    // space is split on "-", so date[0] is the year and date[1] the month, and the
                    // key ends with "@yyyyMM".
                    String[] date = patient.getChkTime().split(" ")[0].split("-");
                    // The QR payload is the study link keyed by hstduyId, hospitalId and
                    // year-month, all joined by "@"; the side is 60dp converted to pixels for this
                    // screen.
                    mBitmapQrcode = EncodingHandler.createQRCode("http://app.medview.example/QR/index.html?key=" + patient.getHstduyId() + "@" + patient.getHospitalId() + "@" + date[0] + date[1], CommonUtils.dip2px(this, 60));
                    secondIv.setImageBitmap(mBitmapQrcode);
                    //设置分享
                    final Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_photo);
                    shareBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new popup on every click; its buttons go to itemclick, and the
                            // share utility it uses is built on the next lines with the same link
                            // as the QR code.
                            sharePopwin = new SharePopwin(CheckInfoActivity.this,itemclick);
                            sharePopwin.showPopupWindow();
                            //初始化分享内容
                            mwechatShareUtils = new WechatShareUtils(CheckInfoActivity.this, "http://app.medview.example/QR/index.html?key=" + patient.getHstduyId() + "@" + patient.getHospitalId() + "@" + date[0] + date[1],
                                    patient.getName() + " – [智能胶片]", "这是我的影像检查结果和诊断报告，请点击查看", shareBitmap);
                        }
                    });
                } catch (WriterException e) {
                    // A failed encode skips the rest of the try block, so neither the QR image nor
                    // the share-button listener is set.
                    e.printStackTrace();
                }

            }
        }
        // initFavor runs synchronously. The three loaders only enqueue requests, so their
        // callbacks can arrive in any order and each updates its own section.
        initFavor();
        //初始化检查报告信息
        initHeaReporList();
        //智能胶片
        InitSmartfilm();
        //初始化影像信息
        initImagInfoList();

    }

    /**
     * Read from the intent and only logged in this class.
     */
    private boolean isSelect;

    @Override
    protected void onStart() {
        super.onStart();
        isClick = true;
    }

    /**
     * Applies the follow state only once per activity: 0 unchecks and 1 checks the box, with a
     * matching label, and any other value changes nothing. getTokenSuccess calls this again, and
     * by then isFirst is false, so a later call never resets what the user chose.
     */
    private void initFavor() {
        if (isFirst) {
            if (fouce == 0) {//没关注
                LogeUtils.e("拿到的fouce的数据" + fouce);
                LogeUtils.e("是否是第一次" + isFirst);

                // Unchecking here fires onCheckedChanged only if the box was checked, and that
                // path calls cancllFavorite with no isFirst check.
                shareIv.setChecked(false);
                fav_text_tv.setText("未关注");
            } else if (fouce == 1) {//关注
                shareIv.setChecked(true);
                fav_text_tv.setText("已关注");
            }
            // Cleared only after the box is set, so the setChecked(true) above reaches
            // onCheckedChanged while isFirst is still true and sends no add request.
            isFirst = false;
        }
    }


    /**
     * Loads the study's image series, starts an icon download for each one, fills the series list
     * and shows the series and image totals.
     */
    private void initImagInfoList() {
        String Id;
        // Favorite entries carry the study id in patId and others carry it in id, and it becomes
        // part of the base URL path.
        if (isFav) {
            Id = patient.getPatId();
        } else {
            Id = patient.getId();
        }
        //初始化影像信息
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/studies/" + Id + "/");
        ReportCallBacK reportCallBacK = retrofitUtil.create(ReportCallBacK.class);
        Call<SeriesRePortBean> serResPitalListData = reportCallBacK.getSerResPitalListData(patient.getHospitalId(), Contanst.VERSION_CODE, CommonUtils.getToken());
        serResPitalListData.enqueue(new Callback<SeriesRePortBean>() {
            @Override
            public void onResponse(Call<SeriesRePortBean> call, Response<SeriesRePortBean> response) {
                // Any non-200 code goes to getBackCode in the base activity, and the list stays
                // empty.
                if (response.code()==200){
                SeriesRePortBean body = response.body();
                SeriesRePortBean.ResultBean result = body.getResult();
                final List<SeriesRePortBean.ResultBean.ObjListBean> imgListAll = result.getObjList();
                    if (imgListAll!=null) {
                        // One link request per series, each keyed by that series' icon key; the
                        // reply's result string is the download link handed to downLoadReFiles.
                        for (int i = 0; i < imgListAll.size(); i++) {
                            Retrofit retrofitUtilImage = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/");
                            PatSeriesCallBack patSeriesCallBackImage = retrofitUtilImage.create(PatSeriesCallBack.class);
                            // A final local, so each callback carries its own series and the
                            // decoded icon can be routed back by that series' icon key.
                            final SeriesRePortBean.ResultBean.ObjListBean imgListBean = imgListAll.get(i);
                            Call<TokenBean> imageUrlData = patSeriesCallBackImage.getImageIconUrlData(imgListAll.get(i).getIconKey(), patient.getHospitalId(), Contanst.VERSION_CODE, CommonUtils.getToken());
                            imageUrlData.enqueue(new Callback<TokenBean>() {
                                @Override
                                public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                                    if (response.code() == 200) {
                                        TokenBean body1 = response.body();
                                        String result1 = body1.getResult();
                                        downLoadReFiles(result1, imgListBean);
                                    } else {
                                        // A non-200 code for one icon goes to getBackCode; the
                                        // other series' requests carry on.
                                        getBackCode(response.code());
                                    }
                                }

                                @Override
                                public void onFailure(Call<TokenBean> call, Throwable t) {
                                    getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
                                }
                            });
                        }
                        // The adapter is set right after the link requests are enqueued. The
                        // downloaded icons come back later through the handler, which looks up
                        // list views by icon-key tag.
                        adapter = new SeriesAdapter(imgListAll, CheckInfoActivity.this, patient);
                        screenLv.setAdapter(adapter);
                        screenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // With 300 or less available (shown to the user in MB), a tap
                                // opens the storage dialog instead of the series viewer.
                                if (CleanMessageUtil.getAvailableSize() <= 300) {
                                    try {
                                        // Any cache size other than "0K" can be cleared in the
                                        // app, so the positive button offers that; otherwise it
                                        // sends the user to the system storage settings.
                                        if (!"0K".equals(CleanMessageUtil.getTotalCacheSize(getApplication()))) {
                                            // The dialog is created once and reused, so its
                                            // positive title is set on every showing;
                                            // OnCenterItemClick reads that title to pick the
                                            // action.
                                            if (myCenterDialog == null) {
                                                myCenterDialog = new MyCenterDialog(CheckInfoActivity.this, "手机存储空间不足", "取消", "清除缓存");
                                            }
                                            myCenterDialog.show();
                                            myCenterDialog.setTextContent(CleanMessageUtil.getAvailableSize() + "MB");
                                            myCenterDialog.setPosTitle("清除缓存");
                                        } else {
                                            if (myCenterDialog == null) {
                                                myCenterDialog = new MyCenterDialog(CheckInfoActivity.this, "手机存储空间不足", "取消", "去设置清除");
                                            }
                                            myCenterDialog.show();
                                            myCenterDialog.setTextContent(CleanMessageUtil.getAvailableSize() + "MB");
                                            myCenterDialog.setPosTitle("去设置清除");
                                        }
                                        myCenterDialog.setOnCenterItemClickListener(CheckInfoActivity.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    // Opens the series viewer with the tapped series id, the
                                    // hospital and the series' icon key.
                                    Intent intent = new Intent(CheckInfoActivity.this, CaremaActivity.class);
                                    intent.putExtra("seriesId", imgListAll.get(position).getSeriesId());
                                    intent.putExtra("hospitalId", patient.getHospitalId());
                                    intent.putExtra("ossKey", imgListAll.get(position).getIconKey());
                                    startActivity(intent);
                                }
                            }
                        });
                        int count = imgListAll.size();
                        int imageCount = 0;
                        int size = imgListAll.size();
                        // Adds up each series' imageCount string. For example, two series with
                        // "12" and "30" give "2 序列 共 42张".
                        for (int i = 0; i < size; i++) {
                            SeriesRePortBean.ResultBean.ObjListBean objListBean = imgListAll.get(i);
                            String countNmberName = objListBean.getImageCount();
                            Integer intImage = Integer.valueOf(countNmberName);
                            imageCount += intImage;
                        }
                        couNumTv.setText(count + " " + "序列" + " " + "共" + " " + imageCount + "张");
                    }
                }else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<SeriesRePortBean> call, Throwable t) {
                // A network failure shows zero series and zero images.
                couNumTv.setText("0 序列 共 0张");
            }
        });
    }


    /**
     * Loads the study's report list. It shows the count and, when there is at least one report, a
     * list whose rows open the report detail screen.
     */
    private void initHeaReporList() {
        //初始化检查报告头部
        Retrofit r = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/studies/" + patient.getStudyId() + "/");
        ReportCallBacK reportCallBacK = r.create(ReportCallBacK.class);
        LogeUtils.e("initHeaReporList" + patient.getStudyId());
        Call<ResportBodyBean> data = reportCallBacK.getHosPitalListData(patient.getHospitalId(), Contanst.VERSION_CODE, CommonUtils.getToken());
        data.enqueue(new Callback<ResportBodyBean>() {
            @Override
            public void onResponse(Call<ResportBodyBean> call, Response<ResportBodyBean> response) {
                if (response.code() == 200) {
                    ResportBodyBean body = response.body();
                    ResportBodyBean.ResultBean result = body.getResult();
                    // The list size decides both the header count and whether the list and its
                    // click handler are set up.
                    int size = result.getObjList().size();
                    if (size > 0) {
                        reportNumber.setText(size + " " + "份报告");
                        final List<ResportBodyBean.ResultBean.ObjListBean> rptList = result.getObjList();
                        checkReportLv.setAdapter(new ReportListAdapter(rptList, CheckInfoActivity.this));
                        checkReportLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The detail screen gets the tapped report's seriesId along with
                                // the patient's hospital, patient number, gender and age.
                                Intent intent = new Intent(CheckInfoActivity.this, CheckDetalActivity.class);
                                String seriesId = rptList.get(position).getSeriesId();
                                intent.putExtra("seriesId", seriesId);
                                intent.putExtra("hospitalId", patient.getHospitalId());
                                intent.putExtra("patientNo", patient.getPatientNo());
                                intent.putExtra("gender", patient.getGender());
                                intent.putExtra("age", patient.getAge());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // A reply with no reports, like a failure below, shows "0 份报告".
                        reportNumber.setText("0 " + "份报告");
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResportBodyBean> call, Throwable t) {
                reportNumber.setText("0 " + "份报告");
            }
        });
    }

    /**
     * Shared low-storage dialog; it is created on the first storage warning and reused for later
     * ones.
     */
    private MyCenterDialog myCenterDialog;

    /**
     * 控件初始化
     */
    private void initView() {
        // The lookup goes through the include's root because ids such as textView7 and person_info
        // occur in more than one included header, and a scoped lookup picks the right one.
        backIv = (ImageView) findViewById(R.id.head_check_info).findViewById(R.id.check_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From favorites this just finishes. Otherwise it first posts a "返回" event so
                // subscribers on the previous screen can react.
                if (isFav) {
                    finish();
                } else {
                    if (testBean == null) {
                        testBean = new TestBean();
                    }
                    testBean.setName("返回");
                    EventBus.getDefault().post(testBean);
                    finish();
                }
            }
        });

        patientName = (TextView) findViewById(R.id.name_chech_tv);
        personInfoTv = (TextView) findViewById(R.id.person_info);
        sex_age_tv = (TextView) findViewById(R.id.sex_age_tv);
        cityHospitalTv = (TextView) findViewById(R.id.city_hospital);
        checTypeInfo = (TextView) findViewById(R.id.check_type_infotv);
        checkPatientInfo = (TextView) findViewById(R.id.check_patient_infotv);
        checkInfoTv = (TextView) findViewById(R.id.check_infocon_tv);
        checkTV = (TextView) findViewById(R.id.textView18);

        shareIv = (CheckBox) findViewById(R.id.share_iv);
        fav_text_tv = (TextView) findViewById(R.id.fav_text_tv);
        checkTimeTv = (TextView) findViewById(R.id.check_content_timetv);

        secondIv = (ImageView) findViewById(R.id.seond_iv);
        shareBtn = (LinearLayout) findViewById(R.id.share_bt);

        reportNumber = (TextView) findViewById(R.id.check_report_header).findViewById(R.id.textView7);
        checkReportLv = (ListView) findViewById(R.id.check_report_lv);

        // The same textView7 id as reportNumber, but inside the image-section header, where it
        // shows the series and image totals.
        couNumTv = (TextView) findViewById(R.id.info_came_head).findViewById(R.id.textView7);
        infoTvSet = (TextView) findViewById(R.id.info_came_head).findViewById(R.id.person_info);
        // The image-section header reuses the person_info label layout and retitles it.
        infoTvSet.setText("影像");
        smart_film_tv = (TextView) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_tv);
        smart_num_tv = (TextView) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_num_tv);
        smart_film_rl = (RelativeLayout) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_film_rl_1);
        smart_film_num_tv = (TextView) findViewById(R.id.check_jiao_hea).findViewById(R.id.smart_film_num_tv);
        smart_film_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看拼接胶片
                if (pdfList != null && pdfList.size()>0) {
                    Intent intent = new Intent(CheckInfoActivity.this, SmartFilmActivity.class);
                    // pdfList is only ever assigned a new ArrayList, so this cast holds.
                    intent.putStringArrayListExtra("pdfUrl", (ArrayList<String>) pdfList);
                    startActivity(intent);
                }
            }
        });
        screenLv = (ListView) findViewById(R.id.screen_lv);


        setViewClick();

    }

    private void setViewClick() {
        // Favorite changes are handled in onCheckedChanged, which starts the add or cancel
        // request.
        shareIv.setOnCheckedChangeListener(this);
    }

    private boolean isClick = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled (repeat count 0). From favorites it finishes and
        // consumes the key. Otherwise it posts the "返回" event and lets the default handling close
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //监听到点了返回键
            if (isFav) {
               finish();
                return true;
            }
            //发布事件
            if (testBean == null) {
                testBean = new TestBean();
            }
            testBean.setName("返回");
            EventBus.getDefault().post(testBean);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Downloads one series icon from the link the server returned, unless the server sent its
     * token-expiry text in place of a link. Raw images go straight to the handler, and anything
     * else is written to the cache and extracted.
     */
    private void downLoadReFiles(String uri, final SeriesRePortBean.ResultBean.ObjListBean imgListBean) {

        if (!"token Expires!".equals(uri)) {
            // The OkHttp callback runs on a background thread, so results reach the views only
            // through handler messages.
            OkHttpClient httpClient = new OkHttpClient();
            Request builder = new Request.Builder().url(uri).build();
            okhttp3.Call call = httpClient.newCall(builder);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {

                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    ResponseBody body = response.body();
                    // The whole body is read into memory; it is either the image itself or a
                    // compressed archive.
                    byte[] bytes = body.bytes();

                    String type = response.header("Content-Type");
                    Log.e("type", "onResponse: " + type);
                    // The Content-Type header chooses the path: "NONE" means uncompressed image
                    // bytes, and any other value means a 7z archive.
                    if (type.contains("NONE")) {//说明没压缩
                        // what = 1 marks raw image bytes, and the icon key in the bundle tells the
                        // handler which list view to update.
                        Message message = new Message();
                        message.obj = bytes;
                        Bundle bundle = new Bundle();
                        bundle.putString("icon", imgListBean.getIconKey());
                        message.setData(bundle);
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {//说明压缩了

                        //写入缓存文件后进行解压
                        Log.e("进行解压", "onResponse: " + bytes.length);
                        // A new file of its own in the cache dir for each icon, since replies
                        // come on parallel threads.
                        String fileMyJsonPath = File.createTempFile("icon", ".icon", getCacheDir()).getAbsolutePath();
                        // The archive is written in full and the stream closed in the finally
                        // block before extraction reads it.
                        FileOutputStream fileOutputStream = new FileOutputStream(fileMyJsonPath);
                        try {
                            fileOutputStream.write(bytes, 0, bytes.length);
                            fileOutputStream.flush();
                        } finally {
                            fileOutputStream.close();
                        }
                        // Extraction runs on its own thread so this network thread is released.
                        IconDcomp(fileMyJsonPath, imgListBean);
                    }
                }
            });
        }
    }

    /**
     * Extracts one downloaded archive on a new thread into a folder named after the archive path
     * plus a timestamp. It then reads the first extracted file and posts those bytes with what = 2
     * and the icon key.
     */
    private void IconDcomp(final String IconDcom, final SeriesRePortBean.ResultBean.ObjListBean imgListBean) {
        //图标的解压
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The millisecond clock, cast to int, makes a folder-name suffix so that
                // extractions do not write into the same folder as the archive.
                int flagTime = (int) System.currentTimeMillis();
                //将缓存文件夹下的图片或者解压包放到解压包里
                boolean ishead = Un7Zip.extract7z(IconDcom, IconDcom + flagTime);
                if (ishead) {
                    String headPath = IconDcom + flagTime;
                    File file = new File(headPath);
                    // Only the first entry of the extracted folder is used as the icon.
                    String absolutePath = file.listFiles()[0].getAbsolutePath();
                    byte[] bytes2 = RWutils.loadFileFromSDCard(absolutePath);
                    Message message = new Message();
                    message.what = 2;
                    message.obj = bytes2;
                    Bundle bundle = new Bundle();
                    bundle.putString("icon", imgListBean.getIconKey());
                    message.setData(bundle);
                    handler.sendMessage(message);
                } else {

                    // On a failed extraction nothing is posted, and that series keeps its default
                    // icon.
                    Log.e("head解压失败", "解压失败");
                }

            }
        }.start();
    }

    /**
     * Created on the main thread during construction, so handleMessage runs on the main looper and
     * may touch views. Both message kinds decode the bytes and set them on the list view tagged
     * with the icon key.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    byte[] obj = (byte[]) msg.obj;
                    Bundle data1 = msg.getData();
                    if (data1 != null) {
                        try {
                            String icon = (String) data1.get("icon");
                            ImageView viewWithTag = (ImageView) screenLv.findViewWithTag(icon);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(obj, 0, obj.length);
                            // If no view has that tag or the bytes do not decode, the exception is
                            // swallowed and the icon is skipped.
                            viewWithTag.setImageBitmap(bitmap);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 2:
                    try {
                        byte[] obj1 = (byte[]) msg.obj;
                        Bundle data = msg.getData();
                        if (data != null) {
                            String icon = (String) data.get("icon");
                            ImageView viewWithTag = (ImageView) screenLv.findViewWithTag(icon);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(obj1, 0, obj1.length);
                            viewWithTag.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Checking adds a favorite only after initFavor has run (isFirst false), while unchecking
     * always cancels. The label is updated inside each request method before the call is sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            if (!isFirst) {
                //添加关注的操作
                addFavorite();
            }
            LogeUtils.e("点击了选中按钮");


        } else {
            LogeUtils.e("点击了取消按钮");
            cancllFavorite();
        }

    }

    private void cancllFavorite() {

        fav_text_tv.setText("未关注");

        Retrofit addRetrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/");
        FavoriteCallBack favoriteCallBack = addRetrofitUtil.create(FavoriteCallBack.class);
        // The user id saved in SPUtils is sent as creator, updater and user; when none is saved,
        // the placeholder text is sent in its place.
        String addId = (String) SPUtils.get("id", "没有拿到取消关注的id");
        LogeUtils.e("添加关注的Id" + addId);
        HashMap<String, String> addFavData = new HashMap<>();
        addFavData.put("createBy", addId);
        addFavData.put("updateBy", addId);
        addFavData.put("userId", addId);
        addFavData.put("version", Contanst.VERSION_CODE);
        addFavData.put("connectType", Contanst.CONNECT_TYPE);
        addFavData.put("studyId", patient.getStudyId());
        // Only the user, the version, the connect type and the study id identify the favorite to
        // remove.
        Call<TokenBean> addFavorData = favoriteCallBack.getcanFavorData(addFavData, CommonUtils.getToken());
        addFavorData.enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                // On 200 a "取消关注" event tells subscribers that the favorite was removed; the label
                // was already changed before the request.
                if (response.code() == 200) {
                    //发布事件
                    if (testBean == null) {
                        testBean = new TestBean();
                    }
                    testBean.setName("取消关注");
                    EventBus.getDefault().post(testBean);
                } else {
                    getBackCode(response.code());
                }


            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
            }
        });
    }

    /**
     * Sends the full patient record together with the user id, so the server can store it as a
     * favorite; on 200 it posts "添加关注".
     */
    private void addFavorite() {
        Retrofit addRetrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/");
        FavoriteCallBack favoriteCallBack = addRetrofitUtil.create(FavoriteCallBack.class);
        fav_text_tv.setText("已关注");
        String addId = (String) SPUtils.get("id", "没有拿到添加关注的id");
        LogeUtils.e("添加关注的Id" + addId);
        HashMap<String, String> addFavData = new HashMap<>();
        addFavData.put("createBy", addId);
        addFavData.put("updateBy", addId);
        addFavData.put("patId", patient.getId());
        // The later put of the same key replaces this value, so the constant CONNECT_TYPE is what
        // gets sent.
        addFavData.put("connectType", patient.getConnectType());
        addFavData.put("hospitalId", patient.getHospitalId());
        addFavData.put("hospitalName", patient.getHospitalName());
        addFavData.put("name", patient.getName());
        addFavData.put("gender", patient.getGender());  //性别
        addFavData.put("age", patient.getAge());   //年龄
        addFavData.put("checkNo", patient.getCheckNo());  //检查号
        addFavData.put("patientNo", patient.getPatientNo());
        addFavData.put("patSource", patient.getPatSource());
        addFavData.put("type", patient.getType());
        addFavData.put("chkTime", patient.getChkTime());
        // Numeric patient fields are sent as strings through concatenation with "".
        addFavData.put("fouce", patient.getFouce() + "");
        addFavData.put("start", patient.getStart() + "");
        addFavData.put("size", patient.getSize() + "");
        addFavData.put("version", Contanst.VERSION_CODE);
        addFavData.put("userId", addId);
        addFavData.put("connectType", Contanst.CONNECT_TYPE);
        String studyId = patient.getStudyId();
        // A missing study id is only logged, and the request is still sent with a null value.
        if (studyId == null) {
            LogeUtils.e("studyId为空");
        }
        addFavData.put("studyId", patient.getStudyId());
        LogeUtils.e("studyid" + patient.getStudyId());
        Call<TokenBean> addFavorData = favoriteCallBack.getAddFavorData(addFavData, CommonUtils.getToken());
        addFavorData.enqueue(new Callback<TokenBean>() {
            @Override
            public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                if (response.code() == 200) {
                    //发布事件
                    if (testBean == null) {
                        testBean = new TestBean();
                    }
                    testBean.setName("添加关注");
                    EventBus.getDefault().post(testBean);
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<TokenBean> call, Throwable t) {
                getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
            }
        });


    }

    /**
     * Only the dialog's confirm button is handled. The positive title set when the dialog was
     * shown decides between clearing the app cache and opening the system storage settings.
     */
    @Override
    public void OnCenterItemClick(MyCenterDialog dialog, View v) {
        switch (v.getId()) {
            case R.id.dialog_sure:
                if ("清除缓存".equals(myCenterDialog.getPosTitle())) {
                    CleanMessageUtil.clearAllCache(getApplication());
                    CleanMessageUtil.deleteDir1("");
                } else {
                    Intent intent = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
                    startActivity(intent);
                }
                break;
        }
    }

    private TextView smart_film_tv;
    private RelativeLayout smart_film_rl;
    private TextView smart_num_tv;
    private TextView smart_film_num_tv;
    /**
     * Smart-film PDF links gathered by InitSmartfilm; the smart-film row's click handler passes
     * them to SmartFilmActivity.
     */
    private List<String>pdfList;
    private String pdfUrl;
    /**
     * Loads the study's smart films. When there are any, it shows the count and requests each
     * film's PDF link, collecting the links in pdfList.
     */
    private void InitSmartfilm() {
        Retrofit r = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/studies/"+ patient.getStudyId() +"/");
        ReportCallBacK reportCallBacK = r.create(ReportCallBacK.class);
        Call<SmartfilmBean> smartfilm = reportCallBacK.getSmartfimList(patient.getHospitalId(),Contanst.VERSION_CODE,CommonUtils.getToken());
        smartfilm.enqueue(new Callback<SmartfilmBean>() {
            @Override
            public void onResponse(Call<SmartfilmBean> call, Response<SmartfilmBean> response) {

                if (response.code()==200){
                    List<SmartfilmBean.ResultBean.ObjListBean> list = response.body().Result.objList;
                    // An empty list hides the smart-film row; a non-empty one shows it with the
                    // count in both labels.
                    if (list.size()>0){
                        smart_film_rl.setVisibility(View.VISIBLE);
                        smart_film_num_tv.setText(list.size()+" 份智能胶片");
                        smart_num_tv.setText(list.size() + " 份智能胶片");
                        // A new list on every successful load. The links are appended in reply
                        // order, which may not match the film order.
                        pdfList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            Retrofit retrofitUtiHeadD = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/");
                            ReportCallBacK reportCallHead = retrofitUtiHeadD.create(ReportCallBacK.class);
                            // One request per film, keyed by the film's image id.
                            Call<ImageUrl> headBeantData = reportCallHead.getImageUrl(list.get(i).getImageId(),patient.getHospitalId(),Contanst.VERSION_CODE,CommonUtils.getToken());
                            headBeantData.enqueue(new Callback<ImageUrl>() {
                                @Override
                                public void onResponse(Call<ImageUrl> call, Response<ImageUrl> response) {
                                   if (response.code()==200){
                                       // The link is added only when the reply holds at least one
                                       // entry and its cloudReport text is non-empty.
                                       if (!response.body().getResult().getObjList().isEmpty() && !TextUtils.isEmpty(response.body().getResult().getObjList().get(0).getCloudReport())){
                                           pdfList.add(response.body().getResult().getObjList().get(0).getCloudReport());
                                       }

                                   }
                                }

                                @Override
                                public void onFailure(Call<ImageUrl> call, Throwable t) {

                                }
                            });
                        }
                    }else {
                        smart_num_tv.setText("0 份智能胶片");
                        smart_film_rl.setVisibility(View.GONE);
                    }
                }else {
                    getBackCode(response.code());
                }


            }

            @Override
            public void onFailure(Call<SmartfilmBean> call, Throwable t) {
                // A network failure is shown as zero films with the row hidden.
                smart_num_tv.setText("0 份智能胶片");
                smart_film_rl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reruns the same setup as onCreate. initFavor does nothing after its first run, and the three
     * loaders re-request and rebuild their sections.
     */
    @Override
    public void getTokenSuccess() {
        initFavor();
        //初始化检查报告信息
        initHeaReporList();
        //智能胶片
        InitSmartfilm();
        //初始化影像信息
        initImagInfoList();
    }

    /**
     * Handles the share popup's buttons. Each share option calls the WechatShareUtils built on the
     * last share-button click, then dismisses the popup and clears the field so the next click
     * builds a new one.
     */
    private View.OnClickListener itemclick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                //分享到朋友圈
                case R.id.text_share_to_pengyouquan:
                    mwechatShareUtils.wechatShareToPengYouQuan();
                    if(null!=sharePopwin){
                        sharePopwin.dismiss();
                        sharePopwin =null;
                    }
                    break;
                //转发给我的微信
                case R.id.text_share_to_wechatfriend:
                    mwechatShareUtils.wchatShareToFriends();
                    if(null!=sharePopwin){
                        sharePopwin.dismiss();
                        sharePopwin =null;
                    }
                    break;
                //复制链接
                case R.id.text_copy_the_link:
                    // Copies the share link through the share utility.
                    mwechatShareUtils.copy();
                    if(null!=sharePopwin){
                        sharePopwin.dismiss();
                        sharePopwin =null;
                    }
                    break;
                //取消
                case R.id.text_share_cancle:
                    // Cancel only closes the popup.
                    if(null!=sharePopwin){
                        sharePopwin.dismiss();
                        sharePopwin =null;
                    }
                    break;
                default:
                    break;

            }

        }
    };
}
