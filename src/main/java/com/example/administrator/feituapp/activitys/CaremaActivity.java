/*
 * Shows one series of medical images page by page, fetched from a server or read back from local
 * copies, with windowing, zoom, rotation and measurement drawing on top. Opening the activity
 * fetches the series' image list, then each image is loaded by setData from extracted local files
 * or, if that fails, downloaded by prepearData, photoLoadData and downLoadReFiles as a head file
 * and a JSON file. The two files arrive as separate messages on mHander, and showPicture renders
 * only once both halves are present for the current photoIndex. Window width and level, zoom and
 * tool toggles persist as SPUtils keys shared by loading, touch and button code, and a Timer posts
 * PLAY_FRAM ticks to step through the series while playing.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.ImaBean;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.Info;
import com.example.administrator.feituapp.callback.PatSeriesCallBack;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.graffiti.DrawUtil;
import com.example.administrator.feituapp.graffiti.GraffitiListener;
import com.example.administrator.feituapp.graffiti.GraffitiView;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.BitmapUtils;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.utils.MyBitmap;
import com.example.administrator.feituapp.utils.RWutils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.PreinstallPop;
import com.example.administrator.feituapp.widget.VaryPop;
import com.hzy.lib7z.Un7Zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.feezu.liuli.timeselector.Utils.TextUtil;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles the gesture, touch, click, seek bar, radio group and graffiti-scale callbacks itself, so
 * the Activity is the single listener for every control it registers in initView.
 */
public class CaremaActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, GraffitiView.ScalListion, RadioGroup.OnCheckedChangeListener {

    /**
     * Screen size in pixels, read once in onCreate; the height sets how fast a vertical drag
     * changes the window, and the width sets the fit-to-width zoom factor.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Fed only single-finger move events from onTouch, so its onScroll callback is the path that
     * turns a one-finger drag into a window width and level change.
     */
    private GestureDetector mGestureDetector;
    private ImageView back_care;//返回
    private ImageView beginIv;//上一页
    private ImageView nextIv;//下一页
    private TextView flushIv;//重置界面
    private TextView name_camer_tv;//名字
    private TextView sex_camer_tv;//sex
    private TextView age_camer_tv;//年龄
    private TextView num_camer_tv;//影像编号
    private TextView study_came_date;//study date
    private TextView study_came_time;//study time
    private TextView Institution_name_tv;//institution name
    private TextView kvp_tv;//kvp
    private TextView ma_tv;//ma
    private TextView slice_thickness_tv;//slice_thickness_tv
    private TextView location_tv;//location_tv
    private TextView zoom_photo_tv;//zoom_photo
    private TextView detector_tilt_tv;//detectortilt
    private TextView windowcenter_tv;//windows center
    private TextView detectortilt_tv;//detectortilt
    private TextView window_width_tv;//window width
    private TextView series_numbe_tv;//series numbe
    private TextView frame_rate_tv;//frame_rate

    private ProgressBar progress_photo;//progress_photo

    private RadioButton tv_preinstall;//tv_preinstall
    private RadioButton tv_label;//tv_label
    private RadioButton tv_conver;//tv_conver
    private RadioButton tv_option;//tv_option
    private TextView tv_camea_cancel;//cancel
    private FrameLayout mFrameLayout;
    private FrameLayout graffiti_container_float;
    //各种弹框
    private PreinstallPop mPreinstallPoP;
    private VaryPop mVaryPop;
    private LinearLayout frame_rate_ll;
    private LinearLayout play_rl;
    private RadioGroup paint_rg;
    private RadioGroup bt_rg;
    private SeekBar progress_sb;
    private SeekBar frame_rate_sb;
    private RelativeLayout multiframe_play_rl;
    private ImageView multiframe_play_iv;
    /**
     * True while the series is not auto-playing; loading code re-enables the page buttons only
     * when this is true, so playback keeps them disabled.
     */
    private boolean playStopped = true;
    private RadioButton playBtn;

    /**
     * Prefix of every local cache path; set from the intent and then replaced by the first image's
     * ID once the image list arrives.
     */
    private String ossKey;
    /**
     * Index into rawKeyList of the image being shown; the handler drops any JSON or head message
     * whose arg1 differs from this value.
     */
    private int photoIndex = 0;
    /**
     * Number of images in the series; stays 0 until the list arrives, and paging clamps photoIndex
     * to 0..imageCount-1.
     */
    private int imageCount = 0;
    /**
     * Set when a second finger touches and cleared only when the last finger lifts, so window
     * dragging stays off for the rest of a pinch gesture.
     */
    boolean mIsBusy = false;
    private String hospitalId;
    private String tokenKey;
    /**
     * Fit-to-width factor (screen width over bitmap width) that turns the view's own scale into
     * the percentage on the zoom label.
     */
    private float mScaleFist = 1f;
    /**
     * Head bytes of the image being assembled; showPicture needs both this and baisJson non-null
     * and clears both once it has drawn.
     */
    private byte[] objHead;
    /**
     * JSON half of the pending pair, wrapped as a stream for the DICOM operator's init call.
     */
    private ByteArrayInputStream baisJson;
    /**
     * Pixel values returned by the operator's init; an empty or null result means the pair could
     * not be decoded.
     */
    private int[] imageByte;
    //判断CT
    private String dicomType;


    /**
     * Message kinds on mHander: JSON half ready, head half ready, and a playback tick; the first
     * two carry the image index in arg1.
     */
    private final int JSON_DATA = 1;

    private final int HEAD_DATA = 2;

    private final int PLAY_FRAM = 3;

    /**
     * Bitmap currently shown in the graffiti view; presets, drags and inversion replace it.
     */
    private Bitmap mbitmap;

    /**
     * Window level and width as last computed by a drag; ACTION_UP copies them into the WL and WW
     * keys.
     */
    private int wl;
    private int ww;
    private byte[] initImage;
    /**
     * Only the most recently enqueued download; with head and JSON both requested, this ends up
     * being the JSON one.
     */
    private Call call;
    private OkHttpClient httpClient;
    private GPUImage gpuImage;

    //原始key
    private List<ImaBean.ResultBean.ObjListBean> rawKeyList;

    //系列号
    private String seriesId;

    /**
     * Tag and text pairs of the current image's metadata, rebuilt by showdata on every load.
     */
    private List<Info> listInfo = new ArrayList<>();


    /**
     * Playback timer and its task; both are nulled by stopTimer so start can build fresh ones.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * When true, touches go straight to the graffiti view for drawing; when false they pan, zoom
     * or change the window.
     */
    private boolean drawingMode = false;

    //控制多帧播放
    private boolean playFlag = true;
    private GraffitiView mGraffitiView;

    /**
     * Reads the series, OSS key and hospital from the intent, stores the series ID under the
     * seriesId key that the list requests read back, then starts the list fetch.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carema);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        mGestureDetector = new GestureDetector(this);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            ossKey = intent.getStringExtra("ossKey");
            seriesId = intent.getStringExtra("seriesId");
            hospitalId = intent.getStringExtra("hospitalId");
            SPUtils.put("seriesId", seriesId);
            Log.e("seriesId", seriesId);
        }
        //获取token
        getImageToken();

    }

    /**
     * Clamp range for pinch zoom, applied to the view's own scale before it is multiplied by
     * mScaleFist for display.
     */
    private final float mMaxScale = 10f;
    private final float mMinScale = .25f;

    private float mScale;
    private float mOldScale;

    /**
     * Count of fingers down: 1 on ACTION_DOWN, incremented per extra pointer and decremented as
     * they lift, so 2 or more means a pinch.
     */
    private int mTouchMode;
    /**
     * Finger spacing at the moment the second pointer landed; each move compares the new spacing
     * against this fixed start value.
     */
    private float mOldDist;
    private float mNewDist;

    private int mTouchSlop;

    private float mTouchLastX;
    private float mTouchLastY;

    /**
     * Pinch midpoint in screen and in image coordinates, so zoom can keep the image point under
     * the fingers fixed.
     */
    private float mTouchCentreX;
    private float mTouchCentreY;
    private float mToucheCentreXOnGraffiti;
    private float mToucheCentreYOnGraffiti;


    /**
     * Starts a network load of one image and shows the progress bar; if the image list is still
     * missing it fetches that first, otherwise it goes straight to photoLoadData. Page buttons are
     * disabled meanwhile unless playback has already disabled them.
     */
    private void prepearData(int index) {
        // A new image starts with no half pair, so a head or JSON kept for another image is not
        // shown with this one.
        objHead = null;
        baisJson = null;
        if (index == 0 && rawKeyList != null) {
            // Index 0 is loaded straight away once the image list has arrived. Otherwise the list is
            // fetched first.
            progress_photo.setVisibility(View.VISIBLE);
            //加载时禁用翻页
            if (playStopped) {
                lostFous();
            }
            progress_photo.setProgress(20);
            photoLoadData(index);
        } else {
            progress_photo.setVisibility(View.VISIBLE);
            progress_photo.setProgress(0);
            if (playStopped) {
                lostFous();
            }
            if (rawKeyList == null) {
                // Same list request as getPhotoList, but it keeps ossKey and only loads the
                // asked-for index instead of showing image 0.
                Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/");
                PatSeriesCallBack patSeriesCallBack = retrofitUtil.create(PatSeriesCallBack.class);
                retrofit2.Call<ImaBean> imageInfoData = patSeriesCallBack.getImageInfoData((String) SPUtils.get("seriesId", ""), hospitalId, Contanst.VERSION_CODE, CommonUtils.getToken());
                imageInfoData.enqueue(new retrofit2.Callback<ImaBean>() {
                    @Override
                    public void onResponse(retrofit2.Call<ImaBean> call, Response<ImaBean> response) {
                        if (response.code() == 200) {
                            progress_photo.setProgress(20);
                            //原始的key值
                            rawKeyList = response.body().getResult().getObjList();
                            //设置滑动条Max
                            imageCount = response.body().getResult().getObjList().size();
                            // index is the captured method argument, so the image requested before
                            // the list arrived is the one loaded.
                            photoLoadData(index);
                        } else {
                            getBackCode(response.code());
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ImaBean> call, Throwable t) {
                        Log.e("Throwable", "" + t.toString());
                        getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
                    }
                });
            } else {
                photoLoadData(index);
            }
        }
    }

    /**
     * Looks up every view and wires all listeners to this Activity; must run before any load,
     * since the load callbacks write to these views.
     */
    private void initView() {
        //网络数据
        httpClient = new OkHttpClient();
        gpuImage = new GPUImage(this);
        //图像处理
        ImageView view = (ImageView) findViewById(R.id.imageView);
        playBtn = (RadioButton) findViewById(R.id.pay_rb);
        back_care = (ImageView) findViewById(R.id.imageView14);
        flushIv = (TextView) findViewById(R.id.imageView15);
        beginIv = (ImageView) findViewById(R.id.caema_cotroler).findViewById(R.id.previous_iv);
        nextIv = (ImageView) findViewById(R.id.caema_cotroler).findViewById(R.id.nextpage_iv);
        //病人信息
        name_camer_tv = (TextView) findViewById(R.id.name_camer_tv);
        sex_camer_tv = (TextView) findViewById(R.id.sex_camer_tv);
        age_camer_tv = (TextView) findViewById(R.id.age_camer_tv);
        num_camer_tv = (TextView) findViewById(R.id.num_camer_tv);
        study_came_date = (TextView) findViewById(R.id.study_came_date);
        study_came_time = (TextView) findViewById(R.id.study_came_time);
        Institution_name_tv = (TextView) findViewById(R.id.institution_name_tv);
        kvp_tv = (TextView) findViewById(R.id.kvp_tv);
        ma_tv = (TextView) findViewById(R.id.ma_tv);
        slice_thickness_tv = (TextView) findViewById(R.id.slice_thickness_tv);
        location_tv = (TextView) findViewById(R.id.location_tv);
        zoom_photo_tv = (TextView) findViewById(R.id.zoom_photo_tv);
        detector_tilt_tv = (TextView) findViewById(R.id.detector_tilt_tv);
        windowcenter_tv = (TextView) findViewById(R.id.windowcenter_tv);
        detectortilt_tv = (TextView) findViewById(R.id.detectortilt_tv);
        window_width_tv = (TextView) findViewById(R.id.window_width_tv);
        series_numbe_tv = (TextView) findViewById(R.id.series_numbe_tv);
        frame_rate_tv = (TextView) findViewById(R.id.frame_rate_tv);

        progress_photo = (ProgressBar) findViewById(R.id.progress_photo);
        //各种功能
        tv_preinstall = (RadioButton) findViewById(R.id.tv_preinstall);
        tv_label = (RadioButton) findViewById(R.id.tv_label);
        tv_conver = (RadioButton) findViewById(R.id.tv_conver);
        tv_option = (RadioButton) findViewById(R.id.tv_option);

        mFrameLayout = (FrameLayout) findViewById(R.id.graffiti_container);
        graffiti_container_float = (FrameLayout) findViewById(R.id.graffiti_container_float);
        tv_camea_cancel = (TextView) findViewById(R.id.tv_camea_cancel);
        play_rl = (LinearLayout) findViewById(R.id.play_rl);
        frame_rate_ll = (LinearLayout) findViewById(R.id.frame_rate_ll);


        paint_rg = (RadioGroup) findViewById(R.id.paint_rg);
        bt_rg = (RadioGroup) findViewById(R.id.bt_rg);
        progress_sb = (SeekBar) findViewById(R.id.progress_bar);
        frame_rate_sb = (SeekBar) findViewById(R.id.frame_rate_bar);


        multiframe_play_rl = (RelativeLayout) findViewById(R.id.multiframe_play_rl);

        multiframe_play_iv = (ImageView) findViewById(R.id.multiframe_play_iv);

        // Touches are taken from the floating container above the image rather than from the
        // graffiti view, and onTouch decides whether to pass them on.
        graffiti_container_float.setOnTouchListener(this);
        beginIv.setOnClickListener(this);
        nextIv.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        back_care.setOnClickListener(this);
        flushIv.setOnClickListener(this);
        progress_sb.setOnSeekBarChangeListener(this);
        frame_rate_sb.setOnSeekBarChangeListener(this);

        tv_preinstall.setOnClickListener(this);
        tv_label.setOnClickListener(this);
        tv_conver.setOnClickListener(this);
        tv_option.setOnClickListener(this);
        tv_camea_cancel.setOnClickListener(this);
        paint_rg.setOnCheckedChangeListener(this);
        bt_rg.setOnCheckedChangeListener(this);
        multiframe_play_iv.setOnClickListener(this);

    }

    /**
     * Runs on the download callback thread: extracts the 7z archive into a directory named from
     * ossKey and the index, reads the first file inside, and posts its bytes as JSON_DATA tagged
     * with the index. A failed extraction posts nothing, so the image waits for a JSON that never
     * comes.
     */
    public void jsonDcomPre(String jsonDcom, int index) {
        Log.e(" jsonDcomPre", "压缩json");
        // This directory is the same path setData later probes, which is what lets a revisited
        // image load without a download.
        boolean b = Un7Zip.extract7z(jsonDcom, Constants.SDJSon + ossKey + "json" + index);
        if (b) {
            String absolutePath = Constants.SDJSon + ossKey + "json" + index;
            File file = new File(absolutePath);

            // Only the first entry in the directory is read, so each archive is expected to hold a
            // single file.
            byte[] jsonBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            Message message = mHander.obtainMessage();
            message.what = JSON_DATA;
            message.arg1 = index;

            message.obj = jsonBytes;
            mHander.sendMessage(message);
        }
    }

    /**
     * Same flow as jsonDcomPre for the head archive, posting HEAD_DATA instead; the head directory
     * is also the one setData reads first.
     */
    private void headDcomp(String headDcom, int index) {
        boolean ishead = Un7Zip.extract7z(headDcom, Constants.SDJSon + ossKey + "head" + index);
        if (ishead) {
            String headPath = Constants.SDJSon + ossKey + "head" + index;
            File file = new File(headPath);
            byte[] headBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());
            Message message = mHander.obtainMessage();
            message.what = HEAD_DATA;
            message.arg1 = index;
            message.obj = headBytes;
            mHander.sendMessage(message);
        }
    }

    /**
     * Downloads one file of an image and routes it: a plain JSON body is saved and posted
     * directly, while compressed JSON or head bodies are saved to the cache and handed to the
     * extract methods. Both head and JSON calls land in the same handler, so their order of
     * arrival does not matter.
     */
    private void downLoadReFiles(String url, String nameP, int index) {
        // The server puts this marker in place of a URL when the token has expired; the activity
        // then closes instead of requesting it.
        if ("token Expires!".equals(url)) {
            progress_photo.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Token已失效请重新进入", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Request request = new Request.Builder().url(url).build();
            // Kept in a field so a seek bar release can cancel it before loading another index.
            call = httpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A download cancelled by the seek bar is no failure.
                    if (!call.isCanceled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    // Runs on the OkHttp worker thread; everything below writes files or posts
                    // messages, and UI work is left to the handler.
                    byte[] bytes = response.body().bytes();
                    String header = response.header("Content-Type");
                    Log.e("type", "onResponse: " + header);
                    // A Content-Type containing NONE marks an uncompressed body; only the JSON
                    // half is handled in that case, written straight to the path setData reads as
                    // a plain file.
                    if (header.contains("NONE")) {
                        if (nameP.contains("json")) {
                            // Written as a file, not a directory, at this path; setData checks
                            // isDirectory to tell this case from an extracted archive.
                            String fileMyJsonPath = Constants.SDJSon + ossKey + "json" + index;
                            FileOutputStream fileOutputStream = new FileOutputStream(fileMyJsonPath);
                            fileOutputStream.write(bytes, 0, bytes.length);
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            RWutils.loadFileFromSDCard(fileMyJsonPath);
                            Message message = mHander.obtainMessage();
                            message.what = JSON_DATA;
                            message.arg1 = index;
                            message.obj = bytes;
                            mHander.sendMessage(message);
                        }
                    } else {
                        //压缩文件
                        if (nameP.contains("json")) {
                            // The clock value only names the temporary archive file; the extracted
                            // result goes under the ossKey and index path.
                            int i = (int) System.currentTimeMillis();
                            String fileMyJsonPath = getCacheDir().getAbsolutePath() + "json" + i + ".json";
                            FileOutputStream fileOutputStream = new FileOutputStream(fileMyJsonPath);
                            fileOutputStream.write(bytes, 0, bytes.length);
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            //解压
                            jsonDcomPre(fileMyJsonPath, index);
                        } else if (nameP.contains("head")) {
                            int i = (int) System.currentTimeMillis();
                            String fileMyHeadPath = getCacheDir().getAbsolutePath() + "json" + i + ".head";
                            FileOutputStream fileOutputStream = new FileOutputStream(fileMyHeadPath);
                            fileOutputStream.write(bytes, 0, bytes.length);
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            //解压
                            progress_photo.setProgress(60);
                            headDcomp(fileMyHeadPath, index);
                        }
                    }
                }
            });
        }
    }


    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    /**
     * Turns a one-finger drag into new window width (horizontal) and level (vertical), measured
     * from the ACTION_DOWN point rather than the previous event. The change is added to the saved
     * WW/WL if one is set, otherwise to the image's own default window, and the image is redrawn
     * at once.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
        if (mIsBusy) {
            return true;
        }
        // Pixel-value range per screen pixel of height. Example: values 0..4096 on a
        // 2048-pixel-tall screen give step 2; a range smaller than the height divides to 0 and is
        // raised to 1.
        int step = (CommonUtils.getDicomOperator().getLargestImgPixValue() - CommonUtils.getDicomOperator().getSmallestImgPixValue()) / screenHeight;
        if (step <= 0) {
            step = 1;
        }
        // Halved offset from the down point. Example: a 100-pixel drag to the right gives tempX
        // 50, and with step 2 the width grows by 100.
        float tempX = (e2.getX() - (float)SPUtils.get("downX", 0.0f))*0.5f;
        float tempY = (e2.getY() - (float)SPUtils.get("downY", 0.0f))*0.5f;
        // A saved width of 0 means no window has been chosen, so the base falls back to the
        // operator's default window and level.
        if ((int)SPUtils.get("WW",0) != 0) {
            ww = (int) ((int)SPUtils.get("WW",0) + step * tempX);
            wl = (int) ((int)SPUtils.get("WL",0) + step * tempY);
        } else {
            ww = (int) (CommonUtils.getDicomOperator().getWindow() + step * tempX);
            wl = (int) (CommonUtils.getDicomOperator().getLevel() + step * tempY);
        }
        // rescale takes level first and width second, the same order used by every preset below.
        int[] rescale = CommonUtils.getDicomOperator().rescale(wl, ww);
        mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
        reDraw();
        mGraffitiView.setImage(mbitmap);
        windowcenter_tv.setText("WL: " + wl);
        window_width_tv.setText("WW: " + ww);
        Log.e("调节窗口窗位", "onScroll:ww " + ww);
        Log.e("调节窗口窗位", "onScroll:wl " + wl);
        Log.e("调节窗口窗位", "onScroll:step " + step + " large" + CommonUtils.getDicomOperator().getLargestImgPixValue());
        // ww and wl are only held in fields here; ACTION_UP is what writes them to WW and WL.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    private MotionEvent mLastOnDownEvent = null;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = true;
        //移动和涂鸦切换
        if (drawingMode) {
            // In drawing mode, panning, zooming and windowing are all skipped; the graffiti view's
            // own result is returned.
            result = mGraffitiView.onTouchEvent(motionEvent);
        } else if (mGraffitiView == null) {
            // No image view exists until the first image loads, so the event is swallowed.
            return result;
        } else {
            //放大缩小操作
            mScale = mGraffitiView.getScale();
            // Masking the action lets ACTION_POINTER_DOWN and ACTION_POINTER_UP match for any
            // pointer index.
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mTouchMode = 1;
                    mTouchLastX = motionEvent.getX();
                    mTouchLastY = motionEvent.getY();

                    // Saved for onScroll, which measures each drag from this point.
                    SPUtils.put("downX", mTouchLastX);
                    SPUtils.put("downY", mTouchLastY);
                    // Until a drag changes them, lifting the finger saves the window in force
                    // (a preset's, or 0 after reset).
                    ww = (int) SPUtils.get("WW", 0);
                    wl = (int) SPUtils.get("WL", 0);


                    break;

                case MotionEvent.ACTION_MOVE:
                    // With one finger, the event goes only to the gesture detector; returning here
                    // skips the pinch code that reads a second pointer.
                    if (mTouchMode < 2) {//是否为双指操作
                        if (!mIsBusy) {//调窗调位控制
                            result = mGestureDetector.onTouchEvent(motionEvent);
                        }
                        return result;
                    }

                    // Two-finger path: pan by how far the first pointer moved since the last
                    // event, then zoom if the spacing changed enough.
                    mNewDist = spacing(motionEvent);

                    // getX without an index is pointer 0, so panning follows the first finger
                    // only.
                    float draggedX = motionEvent.getX() - mTouchLastX;
                    float draggedY = motionEvent.getY() - mTouchLastY;

                    mGraffitiView.setTrans(mGraffitiView.getTransX() + draggedX, mGraffitiView.getTransY() + draggedY);

                    mTouchLastX = motionEvent.getX();
                    mTouchLastY = motionEvent.getY();

                    // The midpoint and its image position are taken after the pan, so the zoom
                    // below keeps that image point under the fingers.
                    mTouchCentreX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
                    mTouchCentreY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
                    mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
                    mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);

                    //两指距离变化不小于60时才缩放
                    if (Math.abs(mNewDist - mOldDist) >= 60) {
                        // Ratio against the spacing at pinch start. Example: 200 at start and 300
                        // now gives 1.5, so mScale becomes mOldScale times 1.5.
                        float scale = mNewDist / mOldDist;
                        mScale = mOldScale * scale;
                        SPUtils.put("ZoomScal", mScale);
                        //放大倍数
                        try {
                            zoom_photo_tv.setText("Zoom " + (int) (mScale * mScaleFist * 100) + " %");
                        } catch (Exception e) {

                        }


                        if (mScale > mMaxScale)
                            mScale = mMaxScale;
                        if (mScale < mMinScale)
                            mScale = mMinScale;

                        // After scaling, the translation is recomputed so the image point under
                        // the pinch midpoint stays under it.
                        mGraffitiView.setScale(mScale);
                        float transX = mGraffitiView.toTransX(mTouchCentreX, mToucheCentreXOnGraffiti);
                        float transY = mGraffitiView.toTransY(mTouchCentreY, mToucheCentreYOnGraffiti);
                        mGraffitiView.setTrans(transX, transY);

                    }
                    break;
                // A second finger starts a pinch: it blocks windowing until release and records
                // the scale, spacing and midpoint that later moves compare against.
                case MotionEvent.ACTION_POINTER_DOWN:
                    mIsBusy = true;
                    mTouchMode++;
                    mOldScale = mGraffitiView.getScale();
                    mOldDist = spacing(motionEvent);
                    mTouchCentreX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
                    mTouchCentreY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
                    mToucheCentreXOnGraffiti = mGraffitiView.toX(mTouchCentreX);
                    mToucheCentreYOnGraffiti = mGraffitiView.toY(mTouchCentreY);
                    break;

                // Lifting one of several fingers drops the count, but mIsBusy stays set until the
                // last finger is up.
                case MotionEvent.ACTION_POINTER_UP:
                    mTouchMode--;
                    break;

                case MotionEvent.ACTION_UP:
                    //抬起时保存窗宽窗位，再复位触摸模式
                    mIsBusy = false;
                    // Saves the drag result so later images and later drags start from this
                    // window. No break follows, so the case falls into ACTION_CANCEL and also
                    // resets mTouchMode.
                    SPUtils.put("WW", ww);
                    SPUtils.put("WL", wl);

                // A cancelled gesture resets the finger count without saving ww and wl.
                case MotionEvent.ACTION_CANCEL:
                    mTouchMode = 0;
                    break;
            }
        }
        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaving clears the saved window and zoom keys, so the next opening of this screen
            // starts from the image defaults.
            case R.id.imageView14:
                stopTimer();
                SPUtils.put("WW", 0);
                SPUtils.put("WL", 0);
                SPUtils.put("ZoomScal", 0.0f);
                SPUtils.put("zoomfirst", 0);
                finish();
                break;
            // Reset: clears the saved window, returns to image 0 (from local files if possible),
            // stops playback, restores the page controls, and recentres and clears the drawing.
            case R.id.imageView15:
                stopTimer();
                //还原窗口窗位
                progress_sb.setEnabled(true);
                //初始化滑动条
                SPUtils.put("WW", 0);
                SPUtils.put("WL", 0);
                photoIndex = 0;
                if (setData(0)) {
                    detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                } else {
                    prepearData(0);
                }
                progress_sb.setProgress(0);
                playBtn.setChecked(false);
                stopTimer();
                playStopped = true;
                bt_rg.setVisibility(View.VISIBLE);
                frame_rate_ll.setVisibility(View.GONE);
                //初始化涂鸦
                if (mGraffitiView != null) {
                    //居中
                    mGraffitiView.centrePic();
                    mGraffitiView.clear();
                }
                // zoomfirst is the fit-to-width percentage that showPicture or setData stored for
                // image 0.
                zoom_photo_tv.setText("Zoom " + (int) (SPUtils.get("zoomfirst", 0)) + "%");
                break;
            // Leaves drawing mode and closes every toolbar toggle through clearAll; the play
            // controls come back only when the series has more than one image.
            case R.id.tv_camea_cancel:
                //标志移动
                drawingMode = false;
                clearAll();
                flushIv.setVisibility(View.VISIBLE);
                tv_camea_cancel.setVisibility(View.GONE);
                if (imageCount == 1) {
                    play_rl.setVisibility(View.GONE);
                } else {
                    play_rl.setVisibility(View.VISIBLE);
                }
                paint_rg.setVisibility(View.GONE);
                // When the angle tool was in use and angleFlage reads false, the last stroke is
                // undone after reDraw.
                if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE) {
                    if (!((Boolean) SPUtils.get("angleFlage", true))) {
                        reDraw();
                        mGraffitiView.undo();
                    }
                }

                break;
            // Opens the multi-frame player for the current image with its raw key, image ID,
            // hospital and frame count; the button is only visible when showPhoto found more than
            // one frame.
            case R.id.multiframe_play_iv:
                //跳入多帧播放
                Intent intent = new Intent(this, MultiFramePlayActivity.class);
                intent.putExtra("MultiRawKey", rawKeyList.get(photoIndex).getRawKey());
                intent.putExtra("imageId", rawKeyList.get(photoIndex).getImageId());
                intent.putExtra("hospitalId", hospitalId);
                intent.putExtra("frame", rawKeyList.get(photoIndex).getFrame());
                startActivity(intent);
                break;
            // Toggles playback: starting shows the frame-rate bar at 1 FPS, locks paging and the
            // progress bar, and hides the tool row; stopping undoes each of those.
            case R.id.pay_rb:
                //多帧播放按钮
                playBtn.setChecked(playStopped);
                // playStopped is read before it is flipped, so true here means playback is about
                // to start.
                if (playStopped) {
                    //开始播放多帧图片
                    //播放时只能控制帧率
                    frame_rate_ll.setVisibility(View.VISIBLE);
                    lostFous();
                    start(1000);
                    progress_sb.setEnabled(false);
                    frame_rate_sb.setProgress(0);
                    frame_rate_tv.setText("1 FPS");
                    bt_rg.setVisibility(View.GONE);
                    playStopped = false;
                } else {
                    playStopped = true;
                    getFous();
                    stopTimer();
                    progress_sb.setEnabled(true);
                    bt_rg.setVisibility(View.VISIBLE);
                    frame_rate_ll.setVisibility(View.GONE);
                }
                break;
            // Previous page: clears drawings and any running playback, steps back one image (or
            // stays at 0), moves the progress bar to match, and loads locally or from the network.
            case R.id.previous_iv:
                //上一页点击事件
                //对于涂鸦的不同处理方式
                mGraffitiView.clear();
                mGraffitiView.showFlage = false;
                stopTimer();
                if (photoIndex >= 1) {
                    photoIndex = photoIndex - 1;
                    // Maps the index onto 0..100. Example: index 3 of 7 images gives 3/6*100 = 50;
                    // this branch needs photoIndex at least 1, so imageCount is at least 2 and the
                    // divisor is never 0.
                    int progress = (int) ((float) photoIndex / (float) (imageCount - 1) * 100);
                    progress_sb.setProgress(progress);
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(photoIndex);
                    }
                    showPhoto(photoIndex);
                } else {
                    photoIndex = 0;
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(0);
                    }
                    showPhoto(0);
                    progress_sb.setProgress(0);

                }
                break;
            // Next page, the mirror of previous: steps forward one image or stays on the last one,
            // with the same local-then-network load.
            case R.id.nextpage_iv:
                //下一页点击事件
                //对于涂鸦的不同处理方式
                mGraffitiView.showFlage = false;
                mGraffitiView.clear();
                stopTimer();
                if (photoIndex < imageCount - 1) {
                    photoIndex = photoIndex + 1;
                    int progress = (int) ((float) photoIndex / (float) (imageCount - 1) * 100);
                    progress_sb.setProgress(progress);
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(photoIndex);
                    }
                    showPhoto(photoIndex);
                } else {
                    // At the last image the index is pinned to imageCount-1 and the bar to 100
                    // instead of wrapping.
                    photoIndex = imageCount - 1;
                    if (setData(photoIndex)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        prepearData(imageCount - 1);
                    }
                    showPhoto(photoIndex);
                    progress_sb.setProgress(100);
                }
                break;
            // Toggles the drawing tools: opening shows the shape group in orange hand-writing mode
            // and disables the preset button; closing restores the normal controls. drawingMode
            // itself is only set once a shape is picked in onCheckedChanged.
            case R.id.tv_label:
                //标窗
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("label", true)) {
                        paint_rg.clearCheck();
                        paint_rg.setVisibility(View.VISIBLE);
                        tv_preinstall.setClickable(false);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        flushIv.setVisibility(View.GONE);
                        play_rl.setVisibility(View.GONE);
                        mFrameLayout.setVisibility(View.VISIBLE);
                        //显示涂鸦
                        mGraffitiView.setIsDrawableOutside(false);
                        SPUtils.put("label", false);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        mGraffitiView.setColor(Color.parseColor("#FF9F00"));
                        if (mPreinstallPoP != null) {
                            mPreinstallPoP.dismiss();
                        }
                    } else {
                        //取消涂鸦
                        bt_rg.clearCheck();
                        SPUtils.put("label", true);
                        //恢复预置界面功能
                        tv_preinstall.setClickable(true);
                        drawingMode = false;
                        if (imageCount > 1) {
                            play_rl.setVisibility(View.VISIBLE);
                        }
                        flushIv.setVisibility(View.VISIBLE);
                        tv_camea_cancel.setVisibility(View.GONE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        paint_rg.setVisibility(View.GONE);
                    }
                }
                break;
            // Toggles the window preset popup, whose labels depend on dicomType: named windows for
            // CT, numeric level/width pairs otherwise. The popup is created once and reused.
            case R.id.tv_preinstall:
                //预置
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("preinstall", true)) {
                        paint_rg.setVisibility(View.GONE);
                        //使能移动
                        play_rl.setVisibility(View.VISIBLE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        if (mVaryPop != null) {
                            mVaryPop.dismiss();
                        }
                        if (mPreinstallPoP == null) {
                            mPreinstallPoP = new PreinstallPop(this, this);
                        }
                        mPreinstallPoP.showPopupWindow();
                        // dicomType is set by showdata from the loaded metadata, so the labels
                        // follow the last image parsed.
                        if ("CT".equals(dicomType)) {
                            mPreinstallPoP.setTextContext("腹窗", "血管窗", "骨窗", "脑窗", "纵膈窗", "肺窗", "", "");
                        } else {
                            mPreinstallPoP.setTextContext("20/40", "40/80", "80/160", "160/320", "320/640", "640/1280", "1280/2560", "2560/5120");
                        }
                        SPUtils.put("preinstall", false);
                    } else {
                        //恢复涂鸦界面
                        bt_rg.clearCheck();
                        SPUtils.put("preinstall", true);
                        if (mPreinstallPoP != null) {
                            mPreinstallPoP.dismiss();
                        }
                    }
                }
                break;
            // Toggles the rotation popup; it is created once and reused, and closing the toggle
            // only resets the flag and checks.
            case R.id.tv_conver:
                //转换
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("conver", true)) {
                        paint_rg.setVisibility(View.GONE);
                        SPUtils.put("conver", false);
                        flushIv.setVisibility(View.GONE);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        if (mPreinstallPoP != null) {
                            mPreinstallPoP.dismiss();
                        }
                        if (mVaryPop == null) {
                            mVaryPop = new VaryPop(this, this);
                        }
                        mVaryPop.showPopupWindow();

                    } else {
                        //恢复涂鸦界面
                        bt_rg.clearCheck();
                        SPUtils.put("conver", true);
                    }
                }
                break;
            // Toggles the more-options state; it only changes flags and visibility here.
            case R.id.tv_option:
                //更多
                if (mGraffitiView != null) {
                    if ((boolean) SPUtils.get("option", true)) {
                        paint_rg.setVisibility(View.GONE);
                        SPUtils.put("option", false);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        tv_camea_cancel.setVisibility(View.VISIBLE);
                        if (mPreinstallPoP != null) {
                            mPreinstallPoP.dismiss();
                        }
                        flushIv.setVisibility(View.GONE);
                    } else {
                        bt_rg.clearCheck();
                        SPUtils.put("option", true);
                    }
                }
                break;
            // Each preset below applies a fixed level and width, stores them in WL and WW so later
            // images and drags use them, updates the labels, redraws and closes the popup. CT
            // images get the named-window values, other images the numeric pair shown on the
            // label.
            case R.id.tv_20:
                bt_rg.clearCheck();
                SPUtils.put("preinstall", true);
                //20，CT时为腹窗
                reDraw();
                if ("CT".equals(dicomType)) {
                    // Example: for CT this button applies level 60, width 400; for other images it
                    // applies level 20, width 40.
                    int[] rescale = CommonUtils.getDicomOperator().rescale(60, 400);
                    SPUtils.put("WL", 60);
                    SPUtils.put("WW", 400);
                    windowcenter_tv.setText("WL: 60");
                    window_width_tv.setText("WW: 400");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(20, 40);
                    SPUtils.put("WL", 20);
                    SPUtils.put("WW", 40);
                    windowcenter_tv.setText("WL: 20");
                    window_width_tv.setText("WW: 40");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_40:
                //40
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    //血管窗
                    int[] rescale = CommonUtils.getDicomOperator().rescale(300, 600);
                    SPUtils.put("WL", 300);
                    SPUtils.put("WW", 600);
                    windowcenter_tv.setText("WL: 300");
                    window_width_tv.setText("WW: 600");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(40, 80);
                    SPUtils.put("WL", 40);
                    SPUtils.put("WW", 80);
                    windowcenter_tv.setText("WL: 40");
                    window_width_tv.setText("WW: 80");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_80:
                //80
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    //骨窗
                    int[] rescale = CommonUtils.getDicomOperator().rescale(300, 1500);
                    SPUtils.put("WL", 300);
                    SPUtils.put("WW", 1500);
                    windowcenter_tv.setText("WL: 300");
                    window_width_tv.setText("WW: 1500");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(80, 160);
                    SPUtils.put("WL", 80);
                    SPUtils.put("WW", 160);
                    windowcenter_tv.setText("WL: 80");
                    window_width_tv.setText("WW: 160");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_160:
                //160
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    //脑窗
                    int[] rescale = CommonUtils.getDicomOperator().rescale(40, 80);
                    SPUtils.put("WL", 40);
                    SPUtils.put("WW", 80);
                    windowcenter_tv.setText("WL: 40");
                    window_width_tv.setText("WW: 80");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(160, 320);
                    SPUtils.put("WL", 160);
                    SPUtils.put("WW", 320);
                    windowcenter_tv.setText("WL: 160");
                    window_width_tv.setText("WW: 320");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_320:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    //纵膈窗
                    int[] rescale = CommonUtils.getDicomOperator().rescale(40, 400);
                    SPUtils.put("WL", 40);
                    SPUtils.put("WW", 400);
                    windowcenter_tv.setText("WL: 40");
                    window_width_tv.setText("WW: 400");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(320, 640);
                    SPUtils.put("WL", 320);
                    SPUtils.put("WW", 640);
                    windowcenter_tv.setText("WL: 320");
                    window_width_tv.setText("WW: 640");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_640:

                //640
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                if ("CT".equals(dicomType)) {
                    //肺窗
                    int[] rescale = CommonUtils.getDicomOperator().rescale(-400, 1500);
                    SPUtils.put("WL", -400);
                    SPUtils.put("WW", 1500);
                    windowcenter_tv.setText("WL: -400");
                    window_width_tv.setText("WW: 1500");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                } else {
                    int[] rescale = CommonUtils.getDicomOperator().rescale(640, 1280);
                    SPUtils.put("WL", 640);
                    SPUtils.put("WW", 1280);
                    windowcenter_tv.setText("WL: 640");
                    window_width_tv.setText("WW: 1280");
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    mGraffitiView.setImage(mbitmap);
                }
                mPreinstallPoP.dismiss();
                break;
            // These two slots have no CT branch: the same values apply for any type, and for CT
            // the popup gives them empty labels.
            case R.id.tv_1280:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                int[] rescale = CommonUtils.getDicomOperator().rescale(1280, 2560);
                SPUtils.put("WL", 1280);
                SPUtils.put("WW", 2560);
                windowcenter_tv.setText("WL: 1280");
                window_width_tv.setText("WW: 2560");
                mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                mGraffitiView.setImage(mbitmap);

                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_2560:
                bt_rg.clearCheck();
                reDraw();
                SPUtils.put("preinstall", true);
                int[] rescale1 = CommonUtils.getDicomOperator().rescale(2560, 5120);
                SPUtils.put("WL", 2560);
                SPUtils.put("WW", 5120);
                windowcenter_tv.setText("WL: 2560");
                window_width_tv.setText("WW: 5120");
                mbitmap = MyBitmap.createMyBitmap(rescale1, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                mGraffitiView.setImage(mbitmap);
                mPreinstallPoP.dismiss();
                break;
            // Passes the current bitmap through BitmapUtils.replaceBitmapColor with the shared
            // GPUImage and shows the result; WW and WL are left unchanged, so the next reload or
            // drag starts again from the stored window.
            case R.id.tv_inverse:
                if (gpuImage == null) {
                    gpuImage = new GPUImage(this);
                }
                SPUtils.put("preinstall", true);
                mPreinstallPoP.dismiss();
                mbitmap = BitmapUtils.replaceBitmapColor(mbitmap, 0, 0, gpuImage);

                mGraffitiView.setImage(mbitmap);
                mPreinstallPoP.dismiss();
                break;
            case R.id.tv_cancel:
                bt_rg.clearCheck();
                SPUtils.put("preinstall", true);
                mPreinstallPoP.dismiss();
                break;

            // Rotation steps of 90 degrees from the view's current angle; only the
            // counter-clockwise button also closes the popup.
            case R.id.clockwise_ll:
                mGraffitiView.rotate(mGraffitiView.getRotateDegree() + 90);
                break;
            case R.id.unclockwise_ll:
                mGraffitiView.rotate(mGraffitiView.getRotateDegree() - 90);
                mVaryPop.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Only logs; loading waits for onStopTrackingTouch so dragging the bar does not start a
     * download per step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        //拖动时不加载数据
        switch (seekBar.getId()) {
            case R.id.progress_bar:
                Log.e("progress_bar", "" + progress);
                break;
            case R.id.frame_rate_bar:
                Log.e("frame_rate_bar", "" + progress);
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.progress_bar:
                // Cancels the last download in flight and drops queued JSON/HEAD results. A late
                // result for an image that is no longer selected is dropped by the handler.
                if (call != null) {
                    call.cancel();
                }
                mHander.removeMessages(JSON_DATA);
                mHander.removeMessages(HEAD_DATA);
                // Maps 0..100 to an index. Example: 50 images at progress 50 gives (int)(0.5*50)-1
                // = 24; progress 0 gives -1, clamped to 0.
                int progress = (int) ((float) (imageCount / 100.0) * seekBar.getProgress()) - 1;
                if (progress < 0) {
                    photoIndex = 0;
                } else if (progress <= imageCount - 1 && progress >= 0) {
                    photoIndex = progress;
                } else {
                    photoIndex = imageCount - 1;
                }
                if (setData(photoIndex)) {
                    detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                } else {
                    prepearData(photoIndex);
                }
                break;
            case R.id.frame_rate_bar:
                mHander.removeMessages(JSON_DATA);
                mHander.removeMessages(HEAD_DATA);
                // The dropped frame will not show, so the next tick may step on.
                playFlag = true;
                //控制时间
                int frame = seekBar.getProgress();
                // The old timer is stopped first because start would otherwise schedule onto a
                // timer that is already running.
                stopTimer();
                // Frames per second to period in milliseconds. Example: 4 gives 1000/4 = 250; 0 is
                // treated as 1 (1000 ms) and anything from 10 up is capped at 100 ms.
                if (frame == 0) {
                    frame = 1;
                    start(1000);
                } else if (frame >= 10) {
                    start(100);
                } else {
                    start(1000 / frame);
                }
                frame_rate_tv.setText(frame + " FPS");
                break;
        }
    }


    /**
     * Back key clears the same saved window and zoom keys as the back button before closing; other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean isConsum = true;
        if ((i == KeyEvent.KEYCODE_BACK) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            stopTimer();
            SPUtils.put("ZoomScal", 0.0f);
            SPUtils.put("zoomfirst", 0);
            SPUtils.put("WW", 0);
            SPUtils.put("WL", 0);
            finish();
        } else {
            isConsum = super.onKeyDown(i, keyEvent);
        }
        return isConsum;
    }

    /**
     * Created on the main thread, so download threads and the timer thread post here and all view
     * updates run on the UI thread. JSON and head halves are stored separately and showPicture
     * draws once both are in.
     */
    private Handler mHander = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A file of an image the user has since left is not paired with the one now wanted.
            if (msg.what != PLAY_FRAM && msg.arg1 != photoIndex) {
                return;
            }
            // PLAY_FRAM messages carry no index, which is why the check above exempts them.
            switch (msg.what) {
                case JSON_DATA:
                    byte[] jsonBytes = (byte[]) msg.obj;
                    // Stored before showPicture so the pair check there sees it; if the head is
                    // still missing, showPicture returns and the later HEAD_DATA completes the
                    // pair.
                    baisJson = new ByteArrayInputStream(jsonBytes);
                    progress_photo.setProgress(40);
                    // The metadata labels are filled from the JSON even when the image itself
                    // still waits for its head.
                    showPicture(msg.arg1);
                    try {
                        String json = new String(jsonBytes, "UTF-8");
                        showdata(json);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    }
                    break;
                case HEAD_DATA:
                    objHead = (byte[]) msg.obj;
                    progress_photo.setProgress(80);
                    showPicture(msg.arg1);
                    break;
                // One playback step: advance to the next image, or wrap to image 0 after the last,
                // loading locally or from the network.
                case PLAY_FRAM:
                    if (mGraffitiView != null) {
                        mGraffitiView.showFlage = false;
                        mGraffitiView.clear();
                        if (photoIndex < imageCount - 1) {
                            photoIndex = photoIndex + 1;
                            // Example: index 4 of 9 images puts the bar at 4/8*100 = 50.
                            int progress = (int) ((float) photoIndex / (float) (imageCount - 1) * 100);
                            if (setData(photoIndex)) {
                                progress_photo.setVisibility(View.GONE);
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                                progress_sb.setProgress(progress);
                            } else {
                                progress_sb.setProgress(progress);
                                prepearData(photoIndex);
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                            }
                            showPhoto(photoIndex);
                        } else {
                            // Wrapping resets the bar to 0 so playback loops through the series.
                            photoIndex = 0;
                            progress_sb.setProgress(0);
                            if (setData(photoIndex)) {
                                detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                            } else {
                                prepearData(photoIndex);
                            }
                            showPhoto(photoIndex);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * @Desc 禁用重置和翻页按钮
     */

    private void lostFous() {
        // Disabled look and click state for reset and both page buttons while a load or playback
        // runs.
        flushIv.setClickable(false);
        beginIv.setClickable(false);
        beginIv.setImageResource(R.mipmap.unprevious_page_icon);
        nextIv.setClickable(false);
        nextIv.setImageResource(R.mipmap.unnextpage_icon);
    }

    /**
     * @Desc 启用重置和翻页按钮
     */

    private void getFous() {
        flushIv.setClickable(true);
        beginIv.setClickable(true);
        beginIv.setImageResource(R.mipmap.previous_page_icon);
        nextIv.setClickable(true);
        nextIv.setImageResource(R.mipmap.nextpage_icon);
    }


    /**
     * Cancels and nulls both timer and task; safe to call when nothing is running, which is why
     * every paging and exit path calls it first.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Schedules the tick task at a fixed period starting now. The task posts a PLAY_FRAM only
     * while playFlag is true and clears it, so at most one step is pending until an image is shown
     * and sets it back to true.
     */
    public void start(int period) {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; skipping ticks while a load is pending keeps slow
                    // downloads from queuing several steps.
                    if (playFlag) {
                        playFlag = false;
                        Message message = mHander.obtainMessage();
                        message.what = PLAY_FRAM;
                        mHander.sendMessage(message);
                    }
                }
            };
        }
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, period);
        }
    }

    /**
     * @Desc 头文件与json都到达后显示图片
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showPicture(int position) {
        // Renders once both halves for one image are in; until then it returns and waits for the
        // other message.
        if (objHead == null || baisJson == null) {
            return;
        }
        progress_photo.setProgress(100);

        // The head bytes go to the shared DICOM operator before init parses the JSON; setData
        // follows the same order.
        CommonUtils.getDicomOperator().setRawIn(objHead);
        Log.e("defaultDicomOperator", "" + objHead.length);
        imageByte = CommonUtils.getDicomOperator().init(baisJson);
        Log.e("json", "" + baisJson.available());
        // An undecodable pair is dropped entirely, so both halves would have to arrive again for
        // this image.
        if (imageByte == null || imageByte.length <= 0) {
            objHead = null;
            baisJson = null;
            return;
        }

        // A saved non-zero width means a preset or drag chose a window, so it is reapplied to the
        // new image; otherwise the operator's own pixels and default window are shown.
        if ((int)SPUtils.get("WW",0) != 0) {
            int[] rescale = CommonUtils.getDicomOperator().rescale((int)SPUtils.get("WL",0), (int)SPUtils.get("WW",0));
            mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
            window_width_tv.setText("WW: " + (int)SPUtils.get("WW",0));
            windowcenter_tv.setText("WL: " + (int)SPUtils.get("WL",0));
        } else {
            mbitmap = MyBitmap.createMyBitmap(imageByte, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
            window_width_tv.setText("WW: " + (int) CommonUtils.getDicomOperator().getWindow());
            windowcenter_tv.setText("WL: " + (int) CommonUtils.getDicomOperator().getLevel());
        }

        photoIndex = position;
        // ZoomScal is 0 until the user zooms, so the label shows the fit-to-width percentage.
        // Example: a 512-pixel-wide image on a 1080-pixel screen gives 1080/512 ≈ 2.11 and "Zoom
        // 210 %".
        if ((float) SPUtils.get("ZoomScal", 0.0f) == 0.0f) {
            mScaleFist = (float) screenWidth / mbitmap.getWidth();
            if (position == 0) {
                SPUtils.put("zoomfirst", (int) ((float) screenWidth / mbitmap.getWidth() * 100));
            }
            zoom_photo_tv.setText("Zoom " + (int) ((float) screenWidth / mbitmap.getWidth() * 100) + " %");
        } else {

            zoom_photo_tv.setText("Zoom " + (int) ((float) SPUtils.get("ZoomScal", 0.0f) * mScaleFist * 100) + " %");
        }
        //显示多帧界面配置
        detectortilt_tv.setText("Im:" + (position + 1) + "/" + imageCount);
        // Image 0 also resets the progress bar, which covers the first load after opening and the
        // reset button.
        if (position == 0) {
            progress_sb.setProgress(0);
        }
        progress_photo.setVisibility(View.GONE);
        if (playStopped) {
            getFous();
        }

        // The graffiti view is created with the first image and reused afterwards, so drawings and
        // transforms live in one view.
        if (mGraffitiView == null) {
            mGraffitiView = new GraffitiView(this, mbitmap, 1.0f, new GraffitiListener() {
                @Override
                public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {

                }

                @Override
                public void onError(int i, String msg) {

                }

                @Override
                public void onReady() {

                }

                @Override
                public void onSelectedText(boolean isSelected) {

                }

                @Override
                public void onEditText(boolean showDialog, String text) {

                }
            });
            mGraffitiView.setScalListion(this);
            mFrameLayout.addView(mGraffitiView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            mGraffitiView.setImage(mbitmap);
        }
        // Lets the playback timer post the next step now that this image is on screen.
        playFlag = true;

        // Clearing the pair means the next image must get both of its own halves before it
        // renders.
        objHead = null;
        baisJson = null;
    }

    @Override
    protected void onDestroy() {
        // Clears the zoom keys and stops playback; the saved window is cleared by the back paths
        // instead.
        super.onDestroy();
        SPUtils.put("ZoomScal", 0.0f);
        SPUtils.put("zoomfirst", 0);
        stopTimer();
    }

    /**
     * @Desc 从本地缓存加载第index张图片，加载成功返回true
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean setData(int index) {
        // Tries to show image index from files kept by earlier downloads and returns true only
        // when the JSON was read. Any exception, such as a missing head directory making listFiles
        // null, is caught and reported as false, so callers fall back to prepearData.
        boolean loaded = false;
        try {
            String headPath = Constants.SDJSon + ossKey + "head" + index;
            Log.e("headPath", headPath);
            File file = new File(headPath);
            // The head is always read as the single file inside its extracted directory.
            byte[] headBytes = RWutils.loadFileFromSDCard(file.listFiles()[0].getAbsolutePath());

            if (headBytes != null) {
                CommonUtils.getDicomOperator().setRawIn(headBytes);
            }
            String fileMyJsonPath = Constants.SDJSon + ossKey + "json" + index;
            File json = new File(fileMyJsonPath);
            byte[] jsonBytes;
            // The JSON path may be an extracted directory or a plain file written for an
            // uncompressed download; both forms are accepted.
            if (json.isDirectory()) {
                jsonBytes = RWutils.loadFileFromSDCard(json.listFiles()[0].getAbsolutePath());
            } else {
                jsonBytes = RWutils.loadFileFromSDCard(fileMyJsonPath);
            }
            if (jsonBytes != null) {
                String jsonData = new String(jsonBytes, "UTF-8");
                showdata(jsonData);
                // Unlike showPicture, an empty result is not checked here; a failure surfaces as
                // an exception in the bitmap step and ends as false.
                imageByte = CommonUtils.getDicomOperator().init(new ByteArrayInputStream(jsonBytes));

                if ((int)SPUtils.get("WW",0) == 0) {

                    mbitmap = MyBitmap.createMyBitmap(imageByte, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                    window_width_tv.setText("WW: " + (int) CommonUtils.getDicomOperator().getWindow());
                    windowcenter_tv.setText("WL: " + (int) CommonUtils.getDicomOperator().getLevel());
                }else{
                    int[] rescale = CommonUtils.getDicomOperator().rescale((int)SPUtils.get("WL",0),(int)SPUtils.get("WW",0));
                    window_width_tv.setText("WW: " + (int)SPUtils.get("WW",0));
                    windowcenter_tv.setText("WL: " + (int)SPUtils.get("WL",0));
                    mbitmap = MyBitmap.createMyBitmap(rescale, CommonUtils.getDicomOperator().getWidth(), CommonUtils.getDicomOperator().getHeight());
                }
                if (mGraffitiView == null) {
                    mGraffitiView = new GraffitiView(this, mbitmap, 1.0f, new GraffitiListener() {
                        @Override
                        public void onSaved(Bitmap bitmap, Bitmap bitmapEraser) {

                        }

                        @Override
                        public void onError(int i, String msg) {

                        }

                        @Override
                        public void onReady() {

                        }

                        @Override
                        public void onSelectedText(boolean isSelected) {

                        }

                        @Override
                        public void onEditText(boolean showDialog, String text) {

                        }
                    });
                    mGraffitiView.setScalListion(this);
                    mFrameLayout.addView(mGraffitiView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    // Zoom label logic matches showPicture, but it runs only when the view is
                    // first created here.
                    if ((float) SPUtils.get("ZoomScal", 0.0f) == 0.0f) {
                        mScaleFist = (float) screenWidth / mbitmap.getWidth();
                        if (index == 0) {
                            SPUtils.put("zoomfirst", (int) ((float) screenWidth / mbitmap.getWidth() * 100));

                        }
                        zoom_photo_tv.setText("Zoom " + (int) ((float) screenWidth / mbitmap.getWidth() * 100) + " %");
                    } else {

                        zoom_photo_tv.setText("Zoom " + (int) ((float) SPUtils.get("ZoomScal", 0.0f) * mScaleFist * 100) + " %");
                    }
                } else {
                    mGraffitiView.setImage(mbitmap);
                }
                playFlag = true;
                loaded = true;
            } else {
                loaded = false;
            }
        } catch (Exception e) {

        }

        return loaded;
    }

    /**
     * 计算两指之间的距离
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; callers reach it only when two pointers are
        // down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * @Desc 加载数据后显示数据
     */
    private void showdata(String jsonData) {
        // Parses the JSON at list[0]."data-set".element into tag/text pairs and copies recognised
        // tags into the overlay labels, the Pixel key and dicomType. Pixel is reset first so a
        // value from an earlier image does not carry over.
        SPUtils.put("Pixel", "");
        // Expects that exact nesting; a missing level throws, which setData catches and the
        // handler path does not.
        JSONObject object = JSONObject.parseObject(jsonData);
        JSONArray list = object.getJSONArray("list");
        JSONObject data = list.getJSONObject(0);
        JSONObject set = data.getJSONObject("data-set");
        JSONArray elment = set.getJSONArray("element");
        // Rebuilt per call, so only the current image's tags remain.
        listInfo.clear();
        for (int i = 0; i < elment.size(); i++) {
            Info info = new Info();
            JSONObject infoObject = elment.getJSONObject(i);
            Log.e("infoObject", infoObject.toJSONString());
            String context = infoObject.getString("#text");
            String tag = infoObject.getString("@tag");
            info.setTag(tag);
            info.setInfo(context);
            listInfo.add(info);
        }
        // No elements leaves the previous labels and dicomType in place.
        if (listInfo.size() == 0) {
            return;
        }
        // Labels are only ever made visible, never hidden, so a tag missing from a later image
        // leaves the earlier text showing.
        for (int i = 0; i < listInfo.size(); i++) {
            if ("00100010".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                name_camer_tv.setVisibility(View.VISIBLE);
                name_camer_tv.setText(listInfo.get(i).getInfo() + "");

            }
            if ("00100040".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                sex_camer_tv.setVisibility(View.VISIBLE);
                sex_camer_tv.setText(listInfo.get(i).getInfo() + "");
            }
            if ("00080050".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                num_camer_tv.setVisibility(View.VISIBLE);
                num_camer_tv.setText(listInfo.get(i).getInfo() + "");
            }
            if ("00101010".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                age_camer_tv.setVisibility(View.VISIBLE);
                age_camer_tv.setText(" / " + listInfo.get(i).getInfo() + "");
            }
            if ("00080020".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                study_came_date.setVisibility(View.VISIBLE);
                // Values without a dash are split as four, two and two characters and joined with
                // dashes; a value shorter than eight characters throws here.
                if ((listInfo.get(i).getInfo().contains("-"))) {
                    study_came_date.setText(listInfo.get(i).getInfo() + "");
                } else {
                    String year = listInfo.get(i).getInfo().substring(0, 4);
                    String mouth = listInfo.get(i).getInfo().substring(4, 6);
                    String date = listInfo.get(i).getInfo().substring(6, 8);
                    study_came_date.setText(year + "-" + mouth + "-" + date);
                }

            }
            if ("00080030".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                study_came_time.setVisibility(View.VISIBLE);

                // Values without a colon are split into three two-character parts. Example: 142530
                // becomes 14:25:30.
                if ((listInfo.get(i).getInfo().contains(":"))) {
                    study_came_time.setText(listInfo.get(i).getInfo() + "");
                } else {
                    String hous = listInfo.get(i).getInfo().substring(0, 2);
                    String mint = listInfo.get(i).getInfo().substring(2, 4);
                    String scan = listInfo.get(i).getInfo().substring(4, 6);
                    study_came_time.setText(hous + ":" + mint + ":" + scan);
                }
            }
            if ("00080080".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                Institution_name_tv.setVisibility(View.VISIBLE);
                Institution_name_tv.setText(listInfo.get(i).getInfo() + "");
            }
            // kvp_tv shows either a KV value or a TE value depending on which tag is present; if
            // both are, the later element in the list wins. ma_tv below works the same way with mA
            // and TR.
            if ("00180060".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                kvp_tv.setVisibility(View.VISIBLE);
                kvp_tv.setText(listInfo.get(i).getInfo() + "KV");
            }
            if ("00180081".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                kvp_tv.setVisibility(View.VISIBLE);
                kvp_tv.setText("TE:" + listInfo.get(i).getInfo());
            }
            if ("00181151".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                ma_tv.setVisibility(View.VISIBLE);
                ma_tv.setText(listInfo.get(i).getInfo() + "mA");
            }
            if ("00180080".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                ma_tv.setVisibility(View.VISIBLE);
                ma_tv.setText("TR:" + listInfo.get(i).getInfo());
            }
            if ("00180050".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                slice_thickness_tv.setVisibility(View.VISIBLE);
                slice_thickness_tv.setText("T:" + listInfo.get(i).getInfo() + "mm");
            }
            if ("00201041".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                location_tv.setVisibility(View.VISIBLE);
                location_tv.setText("L:" + listInfo.get(i).getInfo() + "mm");
            }
            if ("00181120".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                detector_tilt_tv.setVisibility(View.VISIBLE);
                detector_tilt_tv.setText("Tilt " + listInfo.get(i).getInfo() + "°");
            }
            //窗中心值
            if ("00281050".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {

                windowcenter_tv.setVisibility(View.VISIBLE);
                if (listInfo.get(i).getInfo().contains("\\")) {
                    listInfo.get(i).getInfo().split("\\\\");
                }
            }
            //窗宽值
            if ("00281051".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {

                window_width_tv.setVisibility(View.VISIBLE);
                if (listInfo.get(i).getInfo().contains("\\")) {
                    listInfo.get(i).getInfo().split("\\\\");
                }
            }
            if ("00200011".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {
                series_numbe_tv.setVisibility(View.VISIBLE);
                series_numbe_tv.setText("Se:" + listInfo.get(i).getInfo());
            }
            // Both this tag and the next write the Pixel key, so the later one in the list wins.
            if ("00181164".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {

                SPUtils.put("Pixel", listInfo.get(i).getInfo() + "");
            }
            if ("00280030".equals(listInfo.get(i).getTag()) && !TextUtils.isEmpty(listInfo.get(i).getInfo())) {

                SPUtils.put("Pixel", listInfo.get(i).getInfo() + "");
            }
            // Any value other than CT, including an empty one, marks the image as non-CT, which
            // switches the preset labels and values.
            if ("00080060".equals(listInfo.get(i).getTag())) {
                if ("CT".equals(listInfo.get(i).getInfo())) {
                    dicomType = "CT";
                } else {
                    dicomType = "非CT";
                }
            }
        }
    }


    /**
     * @Desc 重新划线
     */

    private void reDraw() {
        // Resets static drawing state in DrawUtil and the view's show flag before the image is
        // replaced.
        mGraffitiView.showFlage = true;
        DrawUtil.showAngle = true;
        DrawUtil.NUMBERLINE = 0;
    }

    /**
     * Closes every toolbar toggle so each tool's next tap opens it.
     */
    private void clearAll() {
        bt_rg.clearCheck();
        SPUtils.put("label", true);
        SPUtils.put("preinstall", true);
        SPUtils.put("option", true);
        SPUtils.put("conver", true);
    }

    /**
     * Fetches the series' image list, sets ossKey to the first image's ID for cache paths, hides
     * the play controls for a single image, and shows image 0 from local files or by download.
     */
    private void getPhotoList() {
        Retrofit retrofitUtil = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/");
        PatSeriesCallBack patSeriesCallBack = retrofitUtil.create(PatSeriesCallBack.class);
        retrofit2.Call<ImaBean> imageInfoData = patSeriesCallBack.getImageInfoData((String) SPUtils.get("seriesId", ""), hospitalId, Contanst.VERSION_CODE, CommonUtils.getToken());
        imageInfoData.enqueue(new retrofit2.Callback<ImaBean>() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onResponse(retrofit2.Call<ImaBean> call, Response<ImaBean> response) {
                if (response.code() == 200) {
                    progress_photo.setProgress(20);
                    //原始的key值
                    rawKeyList = response.body().getResult().getObjList();
                    //第一个元素的Oss块
                    ossKey = rawKeyList.get(0).getImageId();
                    //设置滑动条Max
                    imageCount = response.body().getResult().getObjList().size();
                    // With one image there is nothing to step through, so the play row is hidden.
                    if (imageCount == 1) {
                        play_rl.setVisibility(View.GONE);
                    }
                    if (setData(0)) {
                        detectortilt_tv.setText("Im:" + (photoIndex + 1) + "/" + imageCount);
                    } else {
                        Log.e("date", "else");
                        prepearData(0);
                    }
                    showPhoto(0);
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ImaBean> call, Throwable t) {
                getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
            }
        });
    }

    /**
     * @Desc 获取图片列表
     */

    private void getImageToken() {
        // Only starts the list fetch; token handling itself sits in the base class hooks.
        getPhotoList();

    }

    /**
     * A list already in hand means only the current image needs reloading.
     */
    @Override
    public void getTokenSuccess() {
        // The image list may not have arrived yet (e.g. it was refused with an expired token).
        if (rawKeyList == null) {
            getPhotoList();
        } else {
            prepearData(photoIndex);
        }
    }

    /**
     * Called by the graffiti view when its scale changes; the label multiplies that scale by the
     * fit factor. Example: scale 1.5 with mScaleFist 2.11 shows 316 %.
     */
    @Override
    public void scalData(float scal) {
        SPUtils.put("ZoomScal", scal);
        zoom_photo_tv.setText("Zoom " + (int) (mScaleFist * scal * 100) + " %");
    }

    /**
     * Picking a shape enables drawing mode so onTouch forwards touches to the graffiti view; bt_rg
     * changes fall through with no action.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        switch (radioGroup.getId()) {
            case R.id.paint_rg:
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.paint_length:
                        // Leaving an unfinished angle (angleFlage false) undoes its last stroke
                        // before the new shape is set; the ellipse and text cases do the same.
                        drawingMode = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE) {
                            boolean angleFlage = (boolean) SPUtils.get("angleFlage", true);
                            if (!angleFlage) {
                                reDraw();
                                mGraffitiView.undo();
                            }
                        }
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.LINE);
                        break;
                    case R.id.paint_angle:
                        drawingMode = true;
                        // Starting the angle tool marks angleFlage true and hides angle display
                        // until reDraw turns it back on.
                        SPUtils.put("angleFlage", true);
                        DrawUtil.showAngle = false;
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.ANGLE);
                        break;
                    case R.id.paint_ellipse:
                        drawingMode = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE) {
                            boolean angleFlage = (boolean) SPUtils.get("angleFlage", true);
                            if (!angleFlage) {
                                reDraw();
                                mGraffitiView.undo();
                            }
                        }
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setShape(GraffitiView.Shape.OVAL);
                        break;
                    case R.id.paint_text:
                        drawingMode = true;
                        if (mGraffitiView.getShape() == GraffitiView.Shape.ANGLE) {
                            boolean angleFlage = (boolean) SPUtils.get("angleFlage", true);
                            if (!angleFlage) {
                                reDraw();
                                mGraffitiView.undo();
                            }
                        }
                        // Text size scales with the drawing pixel unit, so 20 units look the same
                        // across image sizes.
                        mGraffitiView.setTextSize(DrawUtil.getGraffitiPixelUnit() * 20);
                        mGraffitiView.setPen(GraffitiView.Pen.TEXT);
                        break;
                }
                break;
        }
    }

    /**
     * Asks the server for image num's file URLs and starts both downloads; they run in parallel
     * and meet again in the handler. An empty URL skips that half, leaving the image waiting.
     */
    private void photoLoadData(final int num) {
        final ImaBean.ResultBean.ObjListBean imgListBean = rawKeyList.get(num);
        String rawKey = imgListBean.getImageId();
        Log.e("rawKey", rawKey);
        Retrofit retrofitUtiHeadD = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/");
        ReportCallBacK reportCallHead = retrofitUtiHeadD.create(ReportCallBacK.class);
        final retrofit2.Call<ImageUrl> headBeantData = reportCallHead.getImageUrl(rawKey, hospitalId, Contanst.VERSION_CODE, CommonUtils.getToken());
        headBeantData.enqueue(new retrofit2.Callback<ImageUrl>() {
            @Override
            public void onResponse(retrofit2.Call<ImageUrl> call, Response<ImageUrl> response) {
                if (response.code() == 200) {
                    // Only the first entry of the URL list is used for the image.
                    ImageUrl.ResultBean.ObjListBean objListBean = response.body().getResult().getObjList().get(0);
                    if (!TextUtil.isEmpty(objListBean.getRaw())) {
                        downLoadReFiles(objListBean.getRaw(), "head", num);
                    }
                    if (!TextUtil.isEmpty(objListBean.getJson())) {
                        downLoadReFiles(objListBean.getJson(), "json", num);
                    }
                } else {
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ImageUrl> call, Throwable t) {
                getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
            }
        });
    }

    /**
     * Shows the multi-frame button only when the image's frame count is above 1; a missing or
     * non-numeric count throws, is caught, and leaves the button as it was.
     */
    private void showPhoto(int num) {
        try {
            String frame = rawKeyList.get(num).getFrame();
            if (Integer.valueOf(frame) > 1) {
                multiframe_play_rl.setVisibility(View.VISIBLE);
            } else {
                multiframe_play_rl.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

    }

}
