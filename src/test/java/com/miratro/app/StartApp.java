/*
 * Launches MainActivity, waits for the home grid to show items, prints the visible texts and saves
 * a PNG of the whole window. findGrid searches the content frame depth-first for the first shown
 * GridView.
 */
package com.miratro.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches MainActivity as the launcher does, lets the home data load from the
 * stand-in server, prints the visible texts and writes target/screenshot.png. Run with
 * mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> {
			GridView grid = findGrid(main.findViewById(R.id.content_frame));
			// getCount counts adapter items and getChildCount counts laid-out views, so both above
			// 2 mean data arrived and rows were drawn.
			return grid != null && grid.getCount() > 2 && grid.getChildCount() > 2;
		});
		View root = main.getWindow().getDecorView();
		System.out.println("Visible texts:\n" + visibleTexts(root));
		// The decor view's size follows the configured qualifier: 360x640 dp at xhdpi's scale of
		// 2.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and opening it throws if target does not
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static GridView findGrid(View v) {
		// isShown is false when any ancestor is hidden, so grids in hidden pages are skipped.
		if (v instanceof GridView && v.isShown()) return (GridView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = findGrid(((ViewGroup) v).getChildAt(i));
				if (g != null) return g;
			}
		}
		return null;
	}

}
