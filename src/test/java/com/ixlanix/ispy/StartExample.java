package com.ixlanix.ispy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, run by hand (not a test): `mvn -B test -Dtest=StartExample`. Starts the PTT server
 * stand-in, launches the app for a returning user, prints what the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		loggedIn("kim", "kim1234");
		// Repeated idling lets work posted during the login, and work it posts in turn, run before
		// the screen is read.
		for (int i = 0; i < 100; i++)
			idle();
		View root = mActivity.getWindow().getDecorView();
		System.out.println("== the screen shows:");
		print(root);
		// Needs a laid-out decor view. A width or height of 0 makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			// PNG is lossless, so the quality 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== wrote target/start.png");
	}

	void print(View _v)
	{
		// A hidden view is skipped together with all its children.
		if (_v.getVisibility() != View.VISIBLE)
			return;
		if (_v instanceof TextView && ((TextView)_v).getText().length() > 0)
			System.out.println(((TextView)_v).getText());
		if (_v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)_v).getChildCount(); i++)
				print(((ViewGroup)_v).getChildAt(i));
	}
}
