package com.solnofen.found;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import android.content.Intent;
import com.solnofen.R;
import com.solnofen.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("/tmp/found-" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
	}
	@Test
	public void shots() throws Exception {
		TestSupport.backend();
		HospitalActivity a = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		HospitalTest.until(() -> HospitalTest.names(a).size() == 15);
		shot(a, "list");
		TestSupport.click(a, R.id.hos_text_category);
		HospitalTest.until(() -> true);
		shot(a, "filter");
		HospitalDetailActivity d = Robolectric.buildActivity(HospitalDetailActivity.class, new Intent().putExtra("id", 1)).setup().get();
		HospitalTest.until(() -> HospitalTest.text(d, R.id.hospital_detail_text).length() > 5);
		TestSupport.click(d, R.id.hospital_detail_radio1);
		HospitalTest.until(() -> HospitalTest.text(d, R.id.hospital_detail_evaluate_zhpf_level).endsWith("分"));
		shot(d, "detail");
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", 1)).setup().get();
		HospitalTest.until(() -> true);
		shot(c, "comment");
		HospitalPhotoActivity p = Robolectric.buildActivity(HospitalPhotoActivity.class, new Intent().putExtra("id", 1)).setup().get();
		HospitalTest.until(() -> ((android.widget.GridView) p.findViewById(R.id.hos_photo_pahotos)).getCount() == 3);
		Thread.sleep(1500); HospitalTest.until(() -> true);
		shot(p, "photo");
	}
}
