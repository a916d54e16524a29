/*
 * Two Robolectric tests of the language screen. The first opens it from the main screen, checks
 * the ten rows, picks Spanish, then checks the dialog's Spanish words, the stored "locale"
 * preference and the return to AlarmClock. It also checks that changeLocale swaps string resources
 * in place. The second seeds "locale" as "es", reruns the application's onCreate and checks that
 * both the default locale and the speech recognizer's language follow it, and that "cinco minutos"
 * snoozes for five minutes.
 */
package call.alarm2.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

	@Test
	public void pickingSpanishSwitchesStoresAndShowsTheSpanishWords() {
		LanguageActivity languages = AlarmClockTest.openFromAlarmClock(R.id.buttonLanguage,
				LanguageActivity.class);

		ListView list = (ListView) languages.findViewById(R.id.languages_list);
		// Every one of the ten rows must carry a flag drawable, so a language without an image
		// fails here.
		assertEquals(10, list.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertNotNull(((ImageView) row.findViewById(R.id.imageViewCountryFlag2)).getDrawable());
		}
		View spanish = list.getAdapter().getView(1, null, list);
		assertEquals("Spanish", ((TextView) spanish.findViewById(R.id.textViewLanguage)).getText());
		// The colour is a full ARGB value with alpha 0xff, compared against the label's
		// ColorDrawable background.
		assertEquals(0xff27ae60, ((ColorDrawable) spanish.findViewById(R.id.textViewLanguage)
				.getBackground()).getColor());

		// Position 1 and id 1 both point at the Spanish row; the click should show a dialog and
		// save the choice.
		list.performItemClick(spanish, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// The dialog text must already be in Spanish, so the locale switch has to happen before
		// the message is built.
		for (String word : new String[] { "cinco", "diez", "minutos", "parar", "desactivar" }) {
			assertTrue(message, message.contains(word));
		}
		// The choice is kept in the "AlarmClock" preferences under "locale", the same key the
		// second test seeds.
		assertEquals("es", languages.getSharedPreferences("AlarmClock", 0).getString("locale", null));

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs the neutral button's posted work, so the started activity is
		// recorded before it is read.
		shadowOf(languages.getMainLooper()).idle();
		assertEquals(AlarmClock.class.getName(),
				shadowOf(languages).getNextStartedActivity().getComponent().getClassName());

		((ClockApplication) languages.getApplication()).changeLocale("he");
		// Because getString on this same activity returns the Hebrew word, changeLocale must
		// update the live resources, not just later activities.
		assertEquals("עצור", languages.getString(R.string.stop));
	}

	@Test
	public void aNewStartRestoresTheLanguageAndTheAlertListensInIt() throws Exception {
		ClockApplication app = (ClockApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("AlarmClock", 0).edit().putString("locale", "es").commit();
		// onCreate is called again by hand to act as a fresh start that reads the seeded
		// preference.
		app.onCreate();
		assertEquals(new Locale("es"), Locale.getDefault());

		FakeCallAlarmAlertTest.installRecognizer();
		FakeCallAlarmAlertTest alerts = new FakeCallAlarmAlertTest();
		alerts.ringtone();
		FakeCallAlarmAlert alert = alerts.ring(true, false).get();
		FakeCallAlarmAlertTest.answer(alert);
		// The time is taken before speaking so that assertSnoozedFor can measure the five-minute
		// snooze from it.
		long before = System.currentTimeMillis();
		// The recognizer intent must ask for "es", the language restored at start.
		assertEquals("es", FakeCallAlarmAlertTest.hear(alert, "cinco minutos")
				.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		FakeCallAlarmAlertTest.assertSnoozedFor(5, before);
	}
}
