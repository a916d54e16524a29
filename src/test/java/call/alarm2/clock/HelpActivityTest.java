/*
 * Drives the help screen's tutorial arrows under Robolectric and checks, after each click, which
 * of the four pages is visible and whether each arrow is shown or gone.
 */
package call.alarm2.clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/** Flips with an arrow, lets the animation run, and checks that only page is shown. */
	static void flipAndSee(HelpActivity help, int arrow, int page, int leftShown, int rightShown) {
		// An arrow of 0 skips the click, so the first call only checks the screen as it opened.
		if (arrow != 0) {
			help.findViewById(arrow).performClick();
			// Advancing the main looper by a second runs the click's posted work and lets the flip
			// animation end before any visibility is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		LinearLayout pages = (LinearLayout) help.findViewById(R.id.linearLayoutTutorial);
		// Only the first four children are checked; getChildAt returns null past the end, so a
		// layout with fewer pages fails here.
		for (int i = 0; i < 4; i++) {
			assertEquals(i == page ? View.VISIBLE : View.GONE, pages.getChildAt(i).getVisibility());
		}
		assertEquals(leftShown, help.findViewById(R.id.imageButtonLeftArrow).getVisibility());
		assertEquals(rightShown, help.findViewById(R.id.imageButtonRightArrow).getVisibility());
	}

	@Test
	public void theArrowsFlipThroughTheFourPages() {
		HelpActivity help = AlarmClockTest.openFromAlarmClock(R.id.buttonHelp, HelpActivity.class);

		// Page 0 hides the left arrow and page 3 hides the right one; the last step flips back
		// from 3 to 2 and expects both arrows again.
		flipAndSee(help, 0, 0, View.GONE, View.VISIBLE);
		flipAndSee(help, R.id.imageButtonRightArrow, 1, View.VISIBLE, View.VISIBLE);
		flipAndSee(help, R.id.imageButtonRightArrow, 2, View.VISIBLE, View.VISIBLE);
		flipAndSee(help, R.id.imageButtonRightArrow, 3, View.VISIBLE, View.GONE);
		flipAndSee(help, R.id.imageButtonLeftArrow, 2, View.VISIBLE, View.VISIBLE);
	}
}
