package com.zalletia.belnenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import tvbox.TvBox;

/**
 * Starts the stand-in box on loopback and the app in its host as Android starts it (ContextApp, then
 * the launcher entry, which finds and connects to the box), saves a
 * screenshot of the first screen to target/start/first-screen.png and prints the texts it shows.
 * Run with the README's start command; plain test runs leave it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		TvBox box = new TvBox("TvBox", 2012);
		Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
		ShadowLooper.idleMainLooper();
		// Android opens the device finder that the first screen asks for and hands its pick back.
		Intent find = shadowOf(activity).getNextStartedActivity();
		if (find != null) {
			Activity finder = Robolectric.buildActivity(FindDeviceActivity.class, find).setup().get();
			for (int i = 0; i < 100 && !finder.isFinishing(); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(100);
			}
			shadowOf(activity).receiveResult(find, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
			box.await("auth", 10000);
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start/first-screen.png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println(context.getApplicationContext().getClass().getName() + " started " + type.getName());
		print(root);
		System.out.println("screenshot: " + out.getAbsolutePath());
		box.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
