/*
 * Holds two helpers. One walks a view tree and detaches image and background drawables from each
 * view. The other shows JVM heap figures in a DispDialogActivity.
 */
package com.zenvinix.tougoku.other;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenvinix.tougoku.DispDialogActivity;

// 雑クラス
public class VariousUtility {


	// ビュー階層を再帰的にたどり、画像と背景の参照を外す
	public void unbindDrawables(View topView) {
		Log.d("unbindDrawables", "start");

		if (topView instanceof ImageButton) {
			ImageButton ib = (ImageButton) topView;
			ib.setImageDrawable(null);
			Log.d("unbindDrawables", "ImageButton");
		} else if (topView instanceof ImageView) {
			ImageView iv = (ImageView) topView;
			iv.setImageDrawable(null);
			Log.d("unbindDrawables", "ImageView");
		}
		// Clearing the callback before removing the background stops the drawable keeping a
		// reference back to this view.
		if (topView.getBackground() != null) {
			topView.getBackground().setCallback(null);
			topView.setBackgroundDrawable(null);
			Log.d("unbindDrawables", "back");
		}
		if (topView instanceof ViewGroup) {
			Log.d("unbindDrawables", "ViewGroup");
			ViewGroup aGroup = (ViewGroup) topView;
			// Recurses into every child, so passing a root view clears the whole hierarchy under
			// it.
			for (int i = 0; i < aGroup.getChildCount(); i++) {
				unbindDrawables(aGroup.getChildAt(i));
			}

		}
	}


	// メモリ情報を出力する
	public void dispMemorySize(Context actContext) {
		Runtime runtime = Runtime.getRuntime();

		Intent intent = new Intent(actContext, DispDialogActivity.class);
		intent.putExtra("MESSAGE", "メモリー情報\n"
			+ " totalMemory[KB] = " + (int)(runtime.totalMemory() / 1024) + "\n"
			+ " freeMemory[KB]  = " + (int)(runtime.freeMemory()  / 1024) + "\n"
			+ " usedMemory[KB]  = " + (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024) + "\n"
			+ " maxMemory[KB]   = " + (int)(runtime.maxMemory()   / 1024) 
		);

		// SINGLE_TOP reuses the dialog activity if it is already on top rather than stacking
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		actContext.startActivity(intent);

	}

}
