/*
 * Walks the app from its launcher entry as a user would and prints what each screen shows instead
 * of asserting. run builds each activity from the intent the previous one started, waits until it
 * settles, records it with show, and acts on the screens that wait for a tap: it pages through and
 * leaves the guide, leaves the headline, and on the tab screen dismisses the notice, presses the
 * four bottom buttons and returns. start calls run twice, saving a login in between so the second
 * launch takes the later-start path. The shot counter numbers the output across both runs.
 */
package com.dralatec.itravel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatec.more.ViewFlow;
import com.dralatec.testing.RealTabs;
import com.dralatec.testing.ServerTest;
import com.dralatec.tools.FunctionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test of the suite: starts the server replacement, launches
 * StartActivity as the manifest's launcher entry and follows the screens it opens as a user goes on,
 * first as a fresh install, then as a later start with the saved login; prints each screen's visible
 * text and, where Robolectric's native graphics load (x86_64), saves its screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = { RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class,
		RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.NoSandboxActivities.class })
public class StartApp extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();
	// Kept across both runs so that screen names and screenshot files from the second run never
	// overwrite those of the first.
	private int shot;

	@Test
	public void start() throws Exception {
		System.out.println("== a fresh install");
		run();
		System.out.println("== a later start, with the login saved by the first one");
		app.getSharedPreferences("lastlogin", Context.MODE_PRIVATE).edit().putString("username", "test")
				.putString("password", FunctionSource.getMD5Code("123456")).commit();
		run();
	}

	private void run() throws Exception {
		// The loop ends when a screen starts nothing, because getNextStartedActivity then returns
		// null, or when the tab screen returns.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			Activity activity = controller.setup().get();
			// The wait ends once the screen finishes, starts another, or is one of the three
			// screens that only move on after a tap.
			waitUntil(() -> activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
					|| activity instanceof TabActivity || activity instanceof AppGuide
					|| activity instanceof HeadLineActivity);
			show(activity);
			if (activity instanceof AppGuide) {
				ViewFlow pages = find(activity.getWindow().getDecorView(), ViewFlow.class);
				// Page 0 has already been recorded by the show above, so the loop records pages 1
				// up to count - 1.
				for (int i = 1; i < pages.getAdapter().getCount(); i++) {
					pages.setSelection(i);
					show(activity);
				}
				clickText(activity.getWindow().getDecorView(), "立即体验");
			} else if (activity instanceof HeadLineActivity) {
				clickText(activity.getWindow().getDecorView(), "进入首页");
			} else if (activity instanceof TabActivity) {
				// clickText returns true only when a visible text view with that label accepted
				// the click; only then is the changed screen recorded.
				if (clickText(activity.getWindow().getDecorView(), "我知道了")) {
					show(activity);
				}
				for (int id : new int[] { R.id.btn_park, R.id.btn_my, R.id.btn_etc, R.id.btn_home }) {
					activity.findViewById(id).performClick();
					waitUntil(() -> true);
					show(activity);
				}
				return;
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private void show(Activity activity) throws Exception {
		// Twenty rounds of idling with 50 ms sleeps give about one second in which replies from
		// other threads can post their results.
		for (int i = 0; i < 20; i++) { // let images arrive
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		// For example, the third shot on the tab screen with the home tab selected is named
		// 03-HomePageActivity. A tab screen is named after its current child rather than after
		// itself.
		String name = String.format("%02d-%s", ++shot, activity instanceof TabActivity
				? ((TabActivity) activity).getCurrentActivity().getClass().getSimpleName()
				: activity.getClass().getSimpleName());
		System.out.println("-- " + name + ":" + text);
		// Screenshots are only drawn in native graphics mode; in any other mode the text printed
		// above is all that show records.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder text) {
		// A view that is not shown hides its whole subtree, so returning here skips all of its
		// children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	// Depth-first search in child order; returns the first view of the type, the root itself
	// included, or null.
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean clickText(View view, String label) {
		// contentEquals compares with the CharSequence as is, so styled text matches too. If
		// performClick returns false, the search continues with the following views.
		if (view.isShown() && view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}
}
