package com.solnofen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnofen.R;
import com.solnofen.WelcomeActivity;
import com.solnofen.backend.Backend;
import com.solnofen.login.StartActivity;
import com.solnofen.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (README "Start"), not a test of the suite: `mvn -q test -Dtest=AppStart`.
 * Starts the backend replacement, then the app as Android does, from the manifest's launcher
 * activity, under Robolectric. It follows the start: the splash, on a first start the guide
 * pages (it pages through them and taps the last one), the main screen, and the intro screen
 * MainActivity opens for a user who is not logged in ("随便看看" closes it). Each screen shown
 * is printed with its visible texts and saved as a PNG in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
	private int screens;
	private Activity mainScreen;
	private String lastToast;
	private final List<Dialog> dialogsShown = new ArrayList<Dialog>();

	@Test
	public void start() throws Exception {
		if (!Backend.start().serving()) {
			throw new IllegalStateException("port 80 is in use: the start needs it free for the backend replacement");
		}
		dir.mkdirs();
		for (File old : dir.listFiles()) {
			if (old.getName().endsWith(".png")) old.delete();
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(launch);
		while (activity != null) {
			activity = follow(activity);
		}
		System.out.println("start: " + screens + " screens saved in " + dir.getAbsolutePath());
	}

	/** Starts the activity an intent names, as Android does. */
	private Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(300);
		return activity;
	}

	/** Shows the screen and goes on from it: returns the next screen, or null at the end of the start. */
	private Activity follow(Activity activity) throws Exception {
		if (activity instanceof WelcomeActivity) {
			show(activity, "splash");
			final ViewPager pager = (ViewPager) activity.findViewById(R.id.wel_view_pager);
			// the splash stays at least 1800 ms; then the guide (first start) or the main screen
			waitFor(() -> pager.getVisibility() == View.VISIBLE || started() != null);
			if (pager.getVisibility() == View.VISIBLE) {
				View last = null;
				for (int i = 0; i < pager.getAdapter().getCount(); i++) {
					pager.setCurrentItem(i, false);
					idle(100);
					show(activity, "guide page " + (i + 1));
				}
				for (int i = 0; i < pager.getChildCount(); i++) {
					if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
				}
				System.out.println("start: tapping the last guide page");
				last.performClick();
			}
			waitFor(() -> started() != null);
			return start(next());
		}
		if (activity instanceof StartActivity) {
			show(activity, "");
			System.out.println("start: tapping " + ((TextView) activity.findViewById(R.id.login_suibian)).getText());
			activity.findViewById(R.id.login_suibian).performClick();
			idle(300);
			if (!activity.isFinishing()) throw new IllegalStateException("the intro screen did not close");
			show(mainScreen, "the intro closed");
			return null;
		}
		// the main screen: wait for the version check and the reference data, then for what it opens
		final Application app = activity.getApplication();
		waitFor(() -> !"".equals(app.getSharedPreferences(Util.PreferencesName.publicData.name(), Context.MODE_PRIVATE)
				.getString(Util.PreferencesConstant.data_title.getKey(), "")));
		idle(300);
		show(activity, "");
		mainScreen = activity;
		return started() == null ? null : start(next());
	}

	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Prints the screen's visible texts (and its dialog's, toast's) and saves it as a PNG. */
	private void show(Activity activity, String note) throws Exception {
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName())
				+ (note.isEmpty() ? "" : "-" + note.replace(' ', '-'));
		System.out.println();
		System.out.println("== screen " + name);
		save(activity.getWindow().getDecorView(), name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && !dialogsShown.contains(dialog)) {
			dialogsShown.add(dialog);
			System.out.println("== dialog on " + name);
			save(dialog.getWindow().getDecorView(), name + "-dialog");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("   toast: " + toast);
			lastToast = toast;
		}
	}

	private void save(View root, String name) throws Exception {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		List<String> texts = new ArrayList<String>();
		texts(root, texts);
		for (String text : texts) {
			System.out.println("   " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	/** The texts on screen: shown text views (an empty field shows its hint in brackets) */
	private static void texts(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String s = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "[" + text.getHint() + "]" : "";
			if (!s.isEmpty()) texts.add(s.replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new IllegalStateException("the start got stuck");
			idle(10);
		}
	}
}
