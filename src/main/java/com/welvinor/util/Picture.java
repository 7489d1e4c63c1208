/*
 * Captures the activity's window into a PNG in the shared Pictures folder and asks the media
 * scanner to index it.
 */
package com.welvinor.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Picture {
	/**
	 * Saves a picture of the activity's window to Pictures. May be called from any thread: the
	 * window is drawn on the UI thread.
	 */
	public static void saveCurrentImage(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.getWindow().getDecorView();
				// The bitmap takes the decor view's current size, so the window must already be
				// laid out.
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				dir.mkdirs();
				// The millisecond clock names each file, so saves at different moments don't
				// overwrite each other.
				File file = new File(dir, "sgame_" + System.currentTimeMillis() + ".png");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Returning here skips the scan broadcast, so a failed write is not announced.
					return;
				}
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			}
		});
	}
}
