/*
 * Shows one image, named by the imageUrl extra, stretched over a fullscreen window; Glide loads it
 * with full disk caching and shows the app icon until it arrives.
 */
package com.app.gotv.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.app.gotv.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageFullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_full_screen);
        ImageView imageView = findViewById(R.id.image_dialog);
        String imageUrl = getIntent().getStringExtra("imageUrl");
        Glide.with(ImageFullScreenActivity.this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.appicon).into(imageView);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Filling both dimensions with FIT_XY and no bounds adjustment stretches the image to the
        // screen, ignoring its aspect ratio.
        imageView.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
        imageView.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
