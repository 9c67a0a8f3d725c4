package com.example.administrator.feituapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.activitys.MultiFramePlayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerShotTmpTest extends ServerTestBase {
    static void shot(View v, String path) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void shots() throws Exception {
        loginAs(MOBILE, PASSWORD);
        for (String[] s : new String[][]{{"1011", "10001201"}, {"1031", "10002307"}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaremaActivity.class);
            intent.putExtra("seriesId", s[0]); intent.putExtra("hospitalId", s[1]); intent.putExtra("ossKey", "icon" + s[0]);
            CaremaActivity viewer = start(CaremaActivity.class, intent);
            FrameLayout c = (FrameLayout) viewer.findViewById(R.id.graffiti_container);
            waitFor(() -> c.getChildCount() > 0 && c.getChildAt(0).getWidth() > 0);
            shot(viewer.getWindow().getDecorView(), "/tmp/viewer_" + s[0] + ".png");
            if (s[0].equals("1031")) {
                viewer.findViewById(R.id.multiframe_play_iv).performClick();
                MultiFramePlayActivity p = start(MultiFramePlayActivity.class, shadowOf(viewer).getNextStartedActivity());
                waitFor(() -> "1/6".equals(((TextView) p.findViewById(R.id.multi_frame_tv)).getText().toString()));
                shot(p.getWindow().getDecorView(), "/tmp/viewer_multi.png");
            } else {
                viewer.findViewById(R.id.pay_rb).performClick();
                waitFor(() -> true);
                shot(viewer.getWindow().getDecorView(), "/tmp/viewer_play.png");
                viewer.findViewById(R.id.pay_rb).performClick();
            }
        }
    }
}
