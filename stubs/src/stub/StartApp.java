// The host's part of a start (not part of the app, nor of its test suite): under Robolectric it creates
// LauncherActivity, runs its looper and follows each activity it starts, against the stand-in server,
// printing each screen's visible texts and writing a PNG of it under target/screens/.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltaro.app.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		NewsServer server = NewsServer.start(System.getProperty("stub.version"));
		server.useAsProxy();
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity current = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		for (int screen = 1; current != null; screen++) {
			Intent next = null;
			// about five seconds of the host's time a screen, or until it starts another activity
			for (int i = 0; i < 50 && next == null; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(100);
				next = shadowOf(current).getNextStartedActivity();
			}
			System.out.println("== " + current.getClass().getSimpleName());
			View decor = current.getWindow().getDecorView();
			printTexts(decor);
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// a second frame, once fading pictures have run their transitions
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			decor.draw(new Canvas(bitmap));
			File png = new File(dir, screen + "-" + current.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("-> " + png);
			current = next == null ? null : Robolectric.buildActivity(
					(Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
		}
		server.stop();
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
