/*
 * Runs the launcher activity under Robolectric and records what it shows. The runner chooses
 * native graphics before Robolectric starts. The test then looks up the launcher class, sets it up
 * and waits for any dialog. It paints the window, and any dialog, into one bitmap and walks both
 * view trees for their text. Output goes to standard out.
 */
package com.iflytek.EducationCloudClient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (mvn -q test -Dtest=AppStart): Robolectric plays Android's part. It creates the application and the
 * launcher activity the manifest names, lets it run against the stand-in server for a few seconds, writes a
 * screenshot of the screen to target/AppStart.png and prints the screen's visible text.
 */
@RunWith(AppStart.Start.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	/** Robolectric, drawing natively where its native runtime exists (none for Linux on Arm: there the text only). */
	public static class Start extends RobolectricTestRunner {
		/**
		 * Native graphics is chosen on macOS and on any x86-64 machine.
		 */
		static final boolean NATIVE = System.getProperty("os.name").startsWith("Mac")
				|| System.getProperty("os.arch").equals("amd64") || System.getProperty("os.arch").equals("x86_64");

		static {
			// The property is set in a static block so it is in place when the runner class loads,
			// before Robolectric reads its configuration.
			if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
		}

		public Start(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible.
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		try {
			// Waits up to 15 seconds for a showing dialog; the AssertionError caught below is that
			// timeout.
			TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		} catch (AssertionError noDialog) {
			// nothing offered by the server: the screen alone
		}
		// Another half second lets pending answers and redraws settle before the capture.
		TestUtil.idleFor(500);

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the qualifiers on the class fix
		// at 360 by 640 dp.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		StringBuilder text = new StringBuilder();
		visibleText(screen, text);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// A dialog is drawn centred over a half-dimmed screen. The translation sits inside a
			// save/restore pair so it doesn't carry into later drawing.
			canvas.drawARGB(0x80, 0, 0, 0);
			canvas.save();
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
			canvas.restore();
			text.append("---- dialog ----\n");
			visibleText(window, text);
		}
		File png = new File("target/AppStart.png");
		if (Start.NATIVE) {
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("==== " + type.getSimpleName() + (Start.NATIVE ? " (screenshot: " + png.getAbsolutePath() + ")" : " (no screenshot on this machine)"));
		System.out.print(text);
	}

	/** The texts of the shown views, in layout order; an empty field shows its hint in brackets, a password dots. */
	private static void visibleText(View view, StringBuilder out) {
		// A view that isn't shown is skipped together with all its children.
		if (!view.isShown()) return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String s = tv.getText().toString();
			// An empty EditText with a hint prints the hint in brackets. Otherwise every character
			// of a password-like field becomes a bullet, which keeps the text's length.
			if (s.isEmpty() && view instanceof EditText && tv.getHint() != null) s = "[" + tv.getHint() + "]";
			else if ((tv.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) s = s.replaceAll(".", "•");
			if (!s.isEmpty()) out.append(s).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order, depth first, which sets the order of the output
			// lines.
			for (int i = 0; i < group.getChildCount(); i++) visibleText(group.getChildAt(i), out);
		}
	}
}
