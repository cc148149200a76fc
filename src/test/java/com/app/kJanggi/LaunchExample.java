/*
 * Launches the app through GameDriver at 800x480 with native graphics, so drawing yields real
 * pixels. It saves the screen as a PNG under target, relative to the working directory, and prints
 * its absolute path.
 */
package com.app.kJanggi;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as Android would, at the 800x480 design size, and writes a picture
 * of the game screen. Run it with `mvn test -Dtest=LaunchExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchExample {
	@Test
	public void start() throws Exception {
		Bitmap screen = new GameDriver().start().draw();
		File file = new File("target/game_800_480.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality value 100 has no effect for PNG, which is lossless.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Game screen written to " + file);
	}
}
