/*
 * The start command's Android part, with Robolectric as the device: it starts the stand-ins, keeps the mode
 * a user chose earlier (-Dmode=1|2|3; internet mode also -Dmobile and -Dpin) in the app's preferences,
 * launches the app's launcher activity as Android would, follows it to the activity it starts, prints the
 * drawer's items and the texts on the screen and saves a screenshot to target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp [-Dmode=2 -Dmobile=9812345670 -Dpin=1234]
 */
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIns.start();
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("modevalue", Integer.getInteger("mode", 1))
				.putString("userid", System.getProperty("mobile", "")).putString("password", System.getProperty("pin", "")).commit();

		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		while (intent != null) {
			System.out.println("Starting " + intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View decor = activity.getWindow().getDecorView();
		ListView drawer = (ListView) decor.findViewById(com.evtavex.mobile.R.id.listview_drawer);
		System.out.println("Drawer:");
		for (int i = 0; drawer != null && i < drawer.getCount(); i++)
			System.out.println("  " + drawer.getItemAtPosition(i));
		System.out.println("Screen:");
		printTexts(decor, drawer);

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	private static void printTexts(View view, View skip) {
		if (view == skip || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), skip);
	}
}
