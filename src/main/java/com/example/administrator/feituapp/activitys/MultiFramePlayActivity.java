/*
 * Plays a multi-frame image. loadData first fetches the header JSON URL and then the URL of one
 * blob holding every frame; downLoadFile downloads each and unpacks 7z archives when needed. Both
 * results arrive on OkHttp threads and are handed to the main thread, where startPlay waits until
 * jsonBytes and rawBytes are both set. Frames are cut from rawBytes in equal slices and decoded
 * one at a time; playTask loops through them until the checkbox pauses it. A token refresh or
 * network retry clears both arrays and loads again.
 */
package com.example.administrator.feituapp.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MyBitmap;
import com.example.administrator.feituapp.utils.RWutils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.hzy.lib7z.Un7Zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import cn.quaderex.libdop.DicomOperator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 多帧图像播放:下载图像的json头信息与全部帧的像素数据,逐帧解码后循环播放
 */
public class MultiFramePlayActivity extends BaseActivity implements View.OnClickListener {

    //播放间隔(毫秒)
    private static final int PLAY_PERIOD = 200;

    private ImageView frameIv;
    private TextView frameTv;
    private CheckBox playCb;
    private ProgressBar progressBar;

    private String rawKey;
    private String imageId;
    private String hospitalId;
    /**
     * This is at least 1, so the modulo in playTask and the division in showFrame never see zero.
     */
    private int frameCount;
    private byte[] jsonBytes;
    private byte[] rawBytes;
    private int frameIndex;

    /**
     * A dedicated client lets onDestroy cancel all of this screen's downloads at once.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * The handler is created during activity construction on the main thread, so posted runnables
     * run there too.
     */
    private Handler handler = new Handler();

    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            //播完最后一帧回到第一帧
            showFrame((frameIndex + 1) % frameCount);
            // The task reposts itself; only removeCallbacks in onClick or onDestroy stops the
            // loop.
            handler.postDelayed(this, PLAY_PERIOD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_frame_play);
        frameIv = (ImageView) findViewById(R.id.multi_frame_iv);
        frameTv = (TextView) findViewById(R.id.multi_frame_tv);
        playCb = (CheckBox) findViewById(R.id.multi_play_cb);
        progressBar = (ProgressBar) findViewById(R.id.multi_progress);
        findViewById(R.id.multi_back_iv).setOnClickListener(this);
        playCb.setOnClickListener(this);

        rawKey = getIntent().getStringExtra("MultiRawKey");
        imageId = getIntent().getStringExtra("imageId");
        hospitalId = getIntent().getStringExtra("hospitalId");
        try {
            // A missing or non-numeric extra throws NumberFormatException and falls back to 1. "0"
            // or a negative count is raised to 1.
            frameCount = Math.max(1, Integer.parseInt(getIntent().getStringExtra("frame")));
        } catch (NumberFormatException e) {
            frameCount = 1;
        }
        loadData();
    }

    /**
     * 先取json地址并下载,再取全部帧像素数据的地址并下载
     */
    private void loadData() {
        // The spinner stays visible until startPlay has both downloads.
        progressBar.setVisibility(View.VISIBLE);
        final ReportCallBacK reportCallBacK = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(ReportCallBacK.class);
        reportCallBacK.getImageUrl(imageId, hospitalId, Contanst.VERSION_CODE, CommonUtils.getToken()).enqueue(new Callback<ImageUrl>() {
            @Override
            public void onResponse(Call<ImageUrl> call, Response<ImageUrl> response) {
                if (response.code() != 200) {
                    getBackCode(response.code());
                    return;
                }
                // Only the first object's JSON URL is used. downLoadFile returns once the download
                // is queued, so the raw request starts while the JSON may still be downloading.
                if (downLoadFile(response.body().getResult().getObjList().get(0).getJson(), true)) {
                    reportCallBacK.getMultRawData(rawKey, rawKey, hospitalId, Contanst.VERSION_CODE, CommonUtils.getToken()).enqueue(new Callback<TokenBean>() {
                        @Override
                        public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                            if (response.code() == 200) {
                                // The result here is the download URL, or the token-expired text
                                // that downLoadFile handles.
                                downLoadFile(response.body().getResult(), false);
                            } else {
                                getBackCode(response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<TokenBean> call, Throwable t) {
                            getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ImageUrl> call, Throwable t) {
                getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
            }
        });
    }

    /**
     * 下载文件(Content-Type含NONE为未压缩,否则为7z压缩包),token失效时关闭界面并返回false
     */
    private boolean downLoadFile(String url, final boolean isJson) {
        // This exact text in place of a URL closes the screen instead of downloading.
        if ("token Expires!".equals(url)) {
            Toast.makeText(getApplicationContext(), "Token已失效请重新进入", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                showNetWorkDialog();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // The body is read before the status check. A failed status discards it and shows
                // the network dialog.
                byte[] bytes = response.body().bytes();
                String type = response.header("Content-Type", "");
                if (!response.isSuccessful()) {
                    bytes = null;
                } else if (!type.contains("NONE")) {
                    //压缩文件:写入缓存后解压,读取解压出的文件
                    String name = (isJson ? "multijson" : "multiraw") + System.currentTimeMillis();
                    File archive = new File(getCacheDir(), name + ".7z");
                    try (FileOutputStream fileOutputStream = new FileOutputStream(archive)) {
                        fileOutputStream.write(bytes);
                    }
                    File folder = new File(getCacheDir(), name);
                    boolean extracted = Un7Zip.extract7z(archive.getAbsolutePath(), folder.getAbsolutePath());
                    // The archive is deleted whether or not extraction worked.
                    archive.delete();
                    File[] files = folder.listFiles();
                    // The first listed file is taken as the payload. A failed extraction or an
                    // empty folder gives null, which shows the network dialog.
                    bytes = extracted && files != null && files.length > 0 ? RWutils.loadFileFromSDCard(files[0].getAbsolutePath()) : null;
                }
                if (bytes == null) {
                    showNetWorkDialog();
                    return;
                }
                final byte[] data = bytes;
                // The fields are set on the main thread, the same thread where startPlay and
                // showFrame read them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isJson) {
                            jsonBytes = data;
                        } else {
                            rawBytes = data;
                        }
                        // This is called after each download. The first to land returns early, and
                        // the second starts playback.
                        startPlay();
                    }
                });
            }
        });
        return true;
    }

    private void showNetWorkDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped if the screen is already closing, e.g. after the
                // token-expired branch.
                if (!isFinishing()) {
                    getNetWorkDialog(null, "连接服务器超时，请重新加载", "取消", "确定");
                }
            }
        });
    }

    /**
     * json与像素数据都到达后显示第一帧并开始播放
     */
    private void startPlay() {
        if (jsonBytes == null || rawBytes == null || isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // A decode failure leaves the play checkbox untouched and no loop running.
        if (!showFrame(0)) {
            Toast.makeText(getApplicationContext(), "图像解析失败", Toast.LENGTH_SHORT).show();
            return;
        }
        playCb.setEnabled(true);
        playCb.setChecked(true);
        // The first tick comes 200 ms later and moves from frame 0 to frame 1.
        handler.postDelayed(playTask, PLAY_PERIOD);
    }

    /**
     * 解码第index帧:像素数据中 [index·帧长, (index+1)·帧长) 的字节
     */
    private boolean showFrame(int index) {
        // Integer division gives equal slices and drops any remainder. For example, 10 bytes over
        // 3 frames gives 3-byte frames [0,3), [3,6) and [6,9), leaving byte 9 unused.
        int frameSize = rawBytes.length / frameCount;
        // The decoder comes from CommonUtils and is initialised again with the whole header JSON
        // for every frame.
        DicomOperator dicomOperator = CommonUtils.getDicomOperator();
        dicomOperator.setRawIn(Arrays.copyOfRange(rawBytes, index * frameSize, (index + 1) * frameSize));
        int[] pixels = dicomOperator.init(new ByteArrayInputStream(jsonBytes));
        if (pixels == null || pixels.length == 0) {
            return false;
        }
        frameIv.setImageBitmap(MyBitmap.createMyBitmap(pixels, dicomOperator.getWidth(), dicomOperator.getHeight()));
        frameIndex = index;
        frameTv.setText((index + 1) + "/" + frameCount);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multi_back_iv:
                finish();
                break;
            case R.id.multi_play_cb:
                //选中播放,取消暂停
                handler.removeCallbacks(playTask);
                if (playCb.isChecked()) {
                    handler.postDelayed(playTask, PLAY_PERIOD);
                }
                break;
        }
    }

    @Override
    public void getTokenSuccess() {
        // Clearing both makes startPlay wait for a fresh pair.
        jsonBytes = null;
        rawBytes = null;
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This stops playTask and any posted delivery before the views go away.
        handler.removeCallbacksAndMessages(null);
        // Stops downloads still in flight.
        httpClient.dispatcher().cancelAll();
        //共用的解码器还原为第一帧,返回看图界面后调窗仍作用于它显示的图像
        if (jsonBytes != null && rawBytes != null) {
            // Both arrays must be present because showFrame reads them.
            showFrame(0);
        }
    }
}
