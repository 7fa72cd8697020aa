package tw.com.privaza.twradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import radioserver.RadioServer;

import tw.com.privaza.twradio.controller.RadioService;

/**
 * Starts the app in Robolectric as Android would start it from the launcher, with the stand-in
 * server from stubs/ as the app's server: the host's part only. It grants the runtime permissions
 * the app asks for (as the user would accept them), launches WelcomeActivity, runs the main looper
 * and lets the app's background threads work, and starts each activity the app starts, until
 * MainActivity shows. What the app leaves to its user on a fresh install is answered as a user
 * would: the theme screen with its Done button (Dark chosen first if {@link #dark}), the upgrade notes with Back. Each screen reached is drawn into
 * target/screens/NN-Name.png and its texts are printed. Run with
 * {@code mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
	/** Activities started so far, the last one on top. */
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/** The app's playback service, once created. */
	public ServiceController<RadioService> service;
	/**
	 * The id of the last start command. Each command gets the next one: 1, 2, 3.
	 */
	public int startId;
	/** Chooses Dark on the theme screen before its Done. */
	public boolean dark;
	/**
	 * The elapsed seconds printed at each launch are counted from here.
	 */
	public final long started = System.currentTimeMillis();

	@Test
	public void start() throws Exception {
		// The server has to be up before the app starts, because the app contacts it during
		// startup.
		RadioServer.start();
		startApp(120_000);
		File dir = new File("target/screens");
		dir.mkdirs();
		int n = 1;
		for (ActivityController<? extends Activity> screen : screens) {
			Activity activity = screen.get();
			// Two-digit numbers keep the files in launch order when sorted by name, e.g.
			// 01-WelcomeActivity.png before 02-ChoiceThemeActivity.png.
			String name = String.format("%02d-%s", n++, activity.getClass().getSimpleName());
			System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
			for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
				System.out.println("   " + text);
			}
			screenshot(activity, new File(dir, name + ".png"));
		}
	}

	/** Launches the app and runs it until MainActivity is resumed or the time is up. */
	public Activity startApp(long timeoutMs) throws Exception {
		// Granted before launch, so the app's permission checks pass and no request dialog waits
		// for an answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				"android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS",
				"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.RECORD_AUDIO");
		// The launcher's own action and category, so WelcomeActivity starts as it would from the
		// home screen.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		launch(launch);
		return run(timeoutMs);
	}

	/** Runs the app, starting what it starts, until MainActivity is resumed or the time is up. */
	public Activity run(long timeoutMs) throws Exception {
		// The deadline is in wall-clock time because the app's background threads run in real
		// time, not on the paused looper's clock.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			// With a paused looper, posted work runs only when the looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// A started service or activity is handled one per pass, and continue idles the looper
			// again before the top screen is checked.
			if (started != null) {
				startService(started);
				continue;
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				launch(next);
				continue;
			}
			// Needs at least one screen. startApp always launches WelcomeActivity first.
			Activity top = screens.get(screens.size() - 1).get();
			// A finishing main screen, such as one being replaced by a restart, is not the result.
			if (top instanceof MainActivity && !top.isFinishing()) {
				// Lets the main screen's own first work (its lists, the favourites) land.
				settle(3000);
				return top;
			}
			if (top instanceof ChoiceThemeActivity && !top.isFinishing()) {
				settle(500);
				// Once Dark is checked, the restarted theme screen falls through to Done, so Dark
				// is pressed only once.
				if (dark && !((ChoiceThemeActivity) top).darkRadioButton.isChecked()) {
					// The user's choice: the screen stores it and starts itself again.
					((ChoiceThemeActivity) top).darkRadioButton.performClick();
					continue;
				}
				button(top.getWindow().getDecorView()).performClick();
				continue;
			}
			if (top instanceof UpgradeActivity && !top.isFinishing()) {
				settle(500);
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				continue;
			}
			// A short real-time pause lets background threads progress before the next pass.
			Thread.sleep(50);
		}
		// On timeout, whatever is on top is returned, which may not be MainActivity.
		return screens.get(screens.size() - 1).get();
	}

	/** Runs the main looper and real time together for the given milliseconds. */
	public static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A final idle runs what became due during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts an activity the way the system does: create, start, resume, and show its window.
	 * Screens of the system (settings pages) do not exist in the host and are left out.
	 */
	public void launch(Intent intent) throws Exception {
		// Intents with no component, or for another package such as a system settings page, are
		// not built.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("(not in the host: " + intent + ")");
			return;
		}
		// asSubclass throws a ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The service and its binder are registered before MainActivity's setup, so its
		// bindService finds the service.
		if (type == MainActivity.class && service == null) {
			startService(new Intent(RuntimeEnvironment.getApplication(), RadioService.class));
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		// Each live screen below is paused and stopped, as the system does when another screen
		// covers it. Finishing or destroyed ones are left alone.
		for (ActivityController<? extends Activity> below : screens) {
			if (!below.get().isFinishing() && !below.get().isDestroyed()) {
				below.pause().stop();
			}
		}
		screens.add(controller);
		System.out.printf("-> %s (%.1f s)%n", type.getSimpleName(), (System.currentTimeMillis() - started) / 1000.0);
		controller.setup();
	}

	/** The first button under a view: the theme screen's Done. */
	public static View button(View view) {
		// Radio buttons and checkboxes are Buttons too. Without this exclusion the Dark or Light
		// choice would be found before Done.
		if (view instanceof android.widget.Button && !(view instanceof android.widget.CompoundButton)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		// Null if the tree holds no plain button.
		return null;
	}

	/**
	 * Creates the playback service the main screen binds (BIND_AUTO_CREATE), and hands its binder
	 * to the host's bindService, or delivers a start command to it.
	 */
	public void startService(Intent intent) {
		// Only the first intent creates the service and hands its binder to bindService. That
		// intent's action is not delivered as a start command; later intents are.
		if (service == null) {
			service = Robolectric.buildService(RadioService.class, intent).create();
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName(RuntimeEnvironment.getApplication(), RadioService.class), service.get().onBind(intent));
		} else {
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** The visible texts under a view, in layout order. */
	public static List<String> texts(View view, List<String> out) {
		// A hidden view's children are skipped with it.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
		return out;
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// A window that was never laid out has zero size, and createBitmap rejects a zero width or
		// height, so it is skipped.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
