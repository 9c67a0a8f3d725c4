/*
 * Renders the login screen with the stub server from the base class already running, then dumps
 * the screen both as an image and as text. The single test method builds the activity through
 * setup(), so its decor view is laid out before the bitmap is sized from it. print then walks that
 * view tree depth first.
 */
package com.example.administrator.feituapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * Not a test: the README's start command. Starts the stub server and the launcher activity in
 * Robolectric, saves a screenshot of the login screen to target/login.png and prints its texts.
 */
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + System.getProperty("feitu.server") + "  account " + MOBILE + " / " + PASSWORD);
        // setup() takes the activity to resumed and visible, which gives the decor view the width
        // and height the bitmap is sized from; a zero size would make createBitmap throw.
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/login.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails, and the assert turns that into a test
            // failure instead of a bad file.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Returning before the recursion drops a non-visible view together with its whole subtree,
        // so an INVISIBLE or GONE group hides all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses; a null hint prints as "(null)"
            // through string concatenation.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
