/*
 * Screen showing the app version, with a back icon that closes it.
 */
package com.example.administrator.feituapp.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.urls.Contanst;

/**
 * 关于我们:应用名称与版本号
 */
public class AboutUSActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView versionTv = (TextView) findViewById(R.id.about_version_tv);
        // VERSION_CODE is the same value the other screens send with their server requests, so the
        // label matches what the server receives.
        versionTv.setText("版本号：" + Contanst.VERSION_CODE);
        findViewById(R.id.about_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
