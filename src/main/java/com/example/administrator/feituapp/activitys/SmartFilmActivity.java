/*
 * Lists the PDF addresses passed in the "pdfUrl" string-list extra as numbered rows and opens a
 * tapped one in whatever PDF viewer the phone has. Row labels are built from the list's indexes,
 * so row position N maps directly to pdfList.get(N). A missing extra gives an empty list, and a
 * missing PDF app gives a toast instead of a crash.
 */
package com.example.administrator.feituapp.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能胶片列表:每个PDF地址一行,点击交给手机的PDF阅读器打开
 */
public class SmartFilmActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_film);
        View head = findViewById(R.id.smart_film_head);
        ((TextView) head.findViewById(R.id.check_title_tv)).setText("智能胶片");
        head.findViewById(R.id.check_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Declared final so the click listener can read it; the label list below is built from its
        // size, which keeps row positions aligned with these URLs.
        final ArrayList<String> pdfList = getIntent().getStringArrayListExtra("pdfUrl");
        List<String> names = new ArrayList<>();
        if (pdfList != null) {
            for (int i = 0; i < pdfList.size(); i++) {
                // Labels are numbered from 1 for display, so the row at position 0 reads "智能胶片 1"
                // and opens pdfList.get(0).
                names.add("智能胶片 " + (i + 1));
            }
        }
        ListView listView = (ListView) findViewById(R.id.smart_film_lv);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_smart_film, R.id.smart_film_item_tv, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the URL as the data and forces the "application/pdf" type, so only apps
                // that declare they handle PDFs are offered.
                intent.setDataAndType(Uri.parse(pdfList.get(position)), "application/pdf");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.toastMessage(SmartFilmActivity.this, "没有可以打开PDF的应用");
                }
            }
        });
    }
}
