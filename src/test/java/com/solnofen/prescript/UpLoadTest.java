/*
 * Tests for submitting a folk prescription with a photo. `fill` types the four text fields and
 * always presses `title_write`, so each call is one submit attempt whose outcome is read from the
 * latest toast or from `isFinishing`. The photo test logs in, picks a source checkbox, goes
 * through the picture dialog to a camera intent and hands back a bitmap before submitting. The
 * validation test submits again and again, filling one more field each time.
 */
package com.solnofen.prescript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.solnofen.R;
import com.solnofen.TestSupport;

/** Uploading a folk prescription with a picture (902, the Qiniu upload, 1201). */
@RunWith(RobolectricTestRunner.class)
public class UpLoadTest {

	@Before
	public void setUp() {
		TestSupport.backend();
		// Cleared before each test so `getTextOfLatestToast` can only return a toast shown by this
		// test.
		ShadowToast.reset();
	}

	static void fill(Activity a, String indication, String content, String instruction, String effect) {
		TestSupport.type(a, R.id.indication, indication);
		TestSupport.type(a, R.id.content, content);
		TestSupport.type(a, R.id.instruction, instruction);
		TestSupport.type(a, R.id.effect, effect);
		TestSupport.click(a, R.id.title_write);
	}

	@Test
	public void prescriptionWithPhotoIsUploadedAndSubmitted() {
		TestSupport.login();
		UpLoadActivity a = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
		TestSupport.click(a, R.id.check_jiachuan);
		assertTrue(a.findViewById(R.id.check_jiachuan).isSelected());
		// Selecting `check_jiachuan` leaves `check_zhongyi` unselected; the two are asserted to be
		// exclusive.
		assertFalse(a.findViewById(R.id.check_zhongyi).isSelected());

		TestSupport.click(a, R.id.picture_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_take).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A RESULT_OK with a bitmap under "data" is how an `ACTION_IMAGE_CAPTURE` result carries
		// its thumbnail when no output location is given; the 8×8 bitmap then shows up as one
		// child in `picture_group`.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.picture_group)).getChildCount());

		// a blank result the server refuses; sent again, the photo is uploaded again
		fill(a, "胃寒", "生姜红糖水", "煮水温服", "  ");
		TestSupport.waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		fill(a, "胃寒", "生姜红糖水", "煮水温服", "三天见效");
		// The submit counts as accepted once the activity is finishing; the thank-you toast is
		// checked after that.
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("感谢您提交的方子，请耐心等待审核", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitNamesTheFirstEmptyField() {
		UpLoadActivity a = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
		String[] toasts = { "请填写方子主治", "请填写方子内容", "请填写方子用法", "请填写方子使用结果" };
		String[] fields = { "", "", "", "" };
		// Pass i submits with fields 0 to i−1 filled and expects the prompt for field i. Pass 0
		// sends all four empty and gets "请填写方子主治"; pass 3 has only `effect` empty and gets
		// "请填写方子使用结果".
		for (int i = 0; i < 4; i++) {
			fill(a, fields[0], fields[1], fields[2], fields[3]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			fields[i] = "有";
		}
		// Every submit in the loop stopped at a missing field, so the screen never finishes; the
		// final all-filled state is never submitted.
		assertFalse(a.isFinishing());
	}
}
