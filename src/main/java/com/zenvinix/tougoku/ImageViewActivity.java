/*
 * Shows one image file full screen: the IMAGE_URL extra holds a file path, decoded straight into
 * the layout's ImageView.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * 画像拡大表示画面用Activity.
 *
 * [画面仕様]<br>
 * IMAGE_URLで渡された画像ファイルを画面いっぱいに表示する<br>
 */
public class ImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);

		ImageView imageView = (ImageView) findViewById(R.id.ImageViewImage);
		// If the file can't be decoded, decodeFile returns null and the view stays empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("IMAGE_URL")));
	}
}
