/*
 * Robolectric test that walks the app's start-up chain. It resolves the launcher activity, then
 * repeatedly builds the activity named by the intent the previous one started, until that activity
 * is MainActivity. On the welcome screen, it first jumps the ViewPager to its last page and clicks
 * that page's button. At the end it prints every visible non-empty text and renders the decor view
 * into a PNG file.
 */
package com.pribeto.ProApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app the way the launcher does, follows it screen by
 * screen to the main screen (tapping through the guide pages on the first start), prints what it
 * passed through and the texts on the screen, and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@After
	public void settle() throws Exception {
		TestSupport.settle();
	}

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0);
		// resolveActivity only identifies the launcher entry. Setting the explicit class name lets
		// launch() load that class by reflection.
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = launch(launcher);
		// Only MainActivity ends the loop. A screen that never starts another activity makes
		// waitFor fail with its timeout instead.
		while (!(activity instanceof com.pribeto.ProApp.main.MainActivity)) {
			final Activity current = activity;
			ViewPager pager = (ViewPager) current.findViewById(R.id.welcomePageViewPaper);
			if (pager != null) {
				// Jumps straight to the last guide page, then waits for its button view to exist
				// before clicking it.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				TestSupport.waitFor(() -> current.findViewById(R.id.jumpIntoAboutUs) != null);
				current.findViewById(R.id.jumpIntoAboutUs).performClick();
			}
			TestSupport.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
			activity = launch(shadowOf(current).getNextStartedActivity());
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Texts on screen:" + texts);
		// Drawing produces real pixels only because the class runs in Robolectric's NATIVE
		// graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	private static Activity launch(Intent intent) throws Exception {
		System.out.println("Activity: " + intent.getComponent().getClassName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// A condition that is already true still idles the main looper once, which runs whatever
		// setup posted.
		TestSupport.waitFor(() -> true);
		return activity;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden or gone view is skipped along with its whole subtree, so its texts are not
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
