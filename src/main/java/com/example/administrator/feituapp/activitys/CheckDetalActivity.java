/*
 * Report screen. The patient fields come straight from the launching intent, while the series
 * report is fetched from the server into five text views. A 401 goes through getBackCode. Both a
 * refreshed token and the network dialog's sure button call getTokenSuccess, which repeats the
 * fetch.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.SeriesBean;
import com.example.administrator.feituapp.callback.ReportCallBacK;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 报告详情:病人号、性别、年龄和一个序列的报告(标题、检查所见、诊断结论、报告医生、报告时间)
 */
public class CheckDetalActivity extends BaseActivity {

    private TextView titleTv;
    private TextView findingsTv;
    private TextView conclusionTv;
    private TextView doctorTv;
    private TextView timeTv;
    private String seriesId;
    private String hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detal);
        View head = findViewById(R.id.check_detal_head);
        ((TextView) head.findViewById(R.id.check_title_tv)).setText("报告详情");
        ImageView backIv = (ImageView) head.findViewById(R.id.check_back_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.detal_title_tv);
        findingsTv = (TextView) findViewById(R.id.detal_findings_tv);
        conclusionTv = (TextView) findViewById(R.id.detal_conclusion_tv);
        doctorTv = (TextView) findViewById(R.id.detal_doctor_tv);
        timeTv = (TextView) findViewById(R.id.detal_time_tv);

        // The launcher supplies patientNo, gender, age, seriesId and hospitalId as string extras.
        // A missing text extra shows as empty.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.detal_patient_no_tv)).setText(intent.getStringExtra("patientNo"));
        ((TextView) findViewById(R.id.detal_gender_tv)).setText(intent.getStringExtra("gender"));
        ((TextView) findViewById(R.id.detal_age_tv)).setText(intent.getStringExtra("age"));
        seriesId = intent.getStringExtra("seriesId");
        hospitalId = intent.getStringExtra("hospitalId");
        initReport();
    }

    //获取序列的报告
    private void initReport() {
        // The series id is part of the base URL, so this Retrofit instance is built for each
        // request instead of from basMsesUrl.
        Retrofit retrofit = RetrofitUtils.getRetrofitUtil("https://app.medview.example/api/series/" + seriesId + "/");
        ReportCallBacK reportCallBacK = retrofit.create(ReportCallBacK.class);
        // hospitalId, the app version and the current token are passed to the report call.
        Call<SeriesBean> data = reportCallBacK.getSerisBeantData(hospitalId, Contanst.VERSION_CODE, CommonUtils.getToken());
        data.enqueue(new Callback<SeriesBean>() {
            @Override
            public void onResponse(Call<SeriesBean> call, Response<SeriesBean> response) {
                if (response.code() == 200) {
                    // The body is read only on a 200. A null result leaves the views showing
                    // whatever they already held.
                    SeriesBean.ResultBean result = response.body().getResult();
                    if (result != null) {
                        titleTv.setText(result.getTitle());
                        findingsTv.setText(result.getFindings());
                        conclusionTv.setText(result.getConclusion());
                        doctorTv.setText(result.getDoctor());
                        timeTv.setText(result.getTime());
                    }
                } else {
                    // A 401 here triggers a token refresh that ends in getTokenSuccess; any other
                    // status shows a toast.
                    getBackCode(response.code());
                }
            }

            @Override
            public void onFailure(Call<SeriesBean> call, Throwable t) {
                // Tapping sure reloads through getTokenSuccess without refreshing the token.
                getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
            }
        });
    }

    /**
     * BaseActivity calls this after a token refresh or a network retry, and it re-runs the same
     * report request.
     */
    @Override
    public void getTokenSuccess() {
        initReport();
    }
}
