package tw.com.privaza.twradio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import radioserver.RadioServer;

/** The theme choice of a first start, made on the theme screen as StartApp's user makes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChoiceThemeActivityTest {
	@Test
	public void darkChosenOnTheFirstStartGivesTheMainScreenTheDarkTheme() throws Exception {
		RadioServer.start();
		StartApp host = new StartApp();
		// With dark set, StartApp chooses the dark theme on the first start's theme screen.
		host.dark = true;
		MainActivity main = (MainActivity) host.startApp(120_000);
		// The main screen must then use the night style without an action bar.
		assertEquals(R.style.AppThemeNoActionBarNight, main.getThemeResId());
	}
}
