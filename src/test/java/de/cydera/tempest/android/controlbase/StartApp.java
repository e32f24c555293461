/*
 * Runs as a JUnit test but serves as a launcher. It uses the server at -Dresponder.url, or starts
 * a stub when the property is unset. It launches the app, waits for the login button to show, then
 * draws the window's decor view into a bitmap and writes it as a PNG. The stub is stopped only
 * when it was started here.
 */
package de.cydera.tempest.android.controlbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.cydera.stubs.ResponderStub;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the server stand-in, or takes the one named by
 * -Dresponder.url, launches the app against it and saves its first screen as
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("responder.url");
		ResponderStub stub = null;
		if (url == null) {
			stub = new ResponderStub(Paths.get("stubs/descript.json"), 60 * 60 * 1000L).start(0);
			url = stub.url();
		}
		AppHost app = AppHost.launch(url);
		// Waiting for the login button also means the decor view has been laid out, so its width
		// and height used next are above zero.
		AppHost.waitFor(() -> app.activity.findViewById(R.id.buttonWizzardLogin).isShown(), 10000);
		View screen = app.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("App started against " + url + "; first screen in target/start-screen.png");
		app.close();
		// A server given through the property is left running; only a stub started here is
		// stopped.
		if (stub != null) {
			stub.stop();
		}
	}
}
