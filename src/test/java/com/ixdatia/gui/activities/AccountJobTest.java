/*
 * Drives the account screens against the server that AppTestBase provides. The first test
 * registers a new login through the settings and RegisterActivity, checks the error of an empty
 * form, validates the account until "Basic" shows in the settings and on the dashboard, and then
 * sees a second registration of the same login refused. The second test registers through the
 * protocol and presses upgrade in MyAccountActivity, first unpaid and then with StoreBilling paid;
 * the purchase reaches the server, but the account type stays basic. unpaid puts StoreBilling back
 * after each test.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdatia.billing.StoreBilling;
import com.ixdatia.common.App;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.controls.prefs.MyAccountButtonPreference;
import com.ixdatia.gui.controls.prefs.RegisterButtonPreference;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

public class AccountJobTest extends AppTestBase {

	@After
	public void unpaid() {
		StoreBilling.setPaid(false);
	}

	@Test
	public void registeredAccountLogsInAndATakenLoginIsRefused() throws Exception {
		// nanoTime gives a login that has not been registered yet.
		String login = "hunter" + System.nanoTime() + "@example.org";
		ActivityController<PrefsActivity> settings = Robolectric.buildActivity(PrefsActivity.class).setup();
		PrefsActivity prefs = settings.get();
		((RegisterButtonPreference) prefs.findPreference("register")).onClick(null);
		Intent started = shadowOf(prefs).getNextStartedActivity();
		// The settings screen is paused while registration is in front and resumed after it
		// finishes.
		settings.pause();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		final Spinner products = (Spinner) register.findViewById(R.id.sp_product);
		// This waits until the product list has loaded before any submit.
		waitWhileClockRuns(() -> products.getCount() > 0);

		register.findViewById(R.id.btn_submit).performClick();
		// An empty form gives the missing-password error.
		assertEquals(App.instance().getString(R.string.E_PASSWORD_NOT_SPECIFIED), latestMessage());

		fill(register, login);
		register.findViewById(R.id.btn_submit).performClick();
		// Confirming the success message closes the registration screen.
		waitForMessage(App.instance().getString(R.string.account_registered_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(register.isFinishing());
		assertTrue(App.instance().getSettings().isRegistered());

		settings.resume();
		CheckBoxPreference registered = (CheckBoxPreference) prefs.findPreference("is_registered");
		registered.setChecked(false);
		// Unchecking first makes the check a change of value, which starts the account's
		// validation.
		registered.setChecked(true);
		final Preference user = prefs.findPreference("user_settings");
		final String basic = App.instance().getString(R.string.account_type_basic);
		// The summary shows "Basic" only once the validation has finished.
		waitWhileClockRuns(() -> basic.equals(String.valueOf(user.getSummary())));

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		TextView summary = (TextView) dashboard.findViewById(R.id.txt_account_summary);
		assertEquals(View.VISIBLE, summary.getVisibility());
		assertEquals(basic, summary.getText().toString());

		// Built without an intent, unlike the first registration screen.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final Spinner products2 = (Spinner) again.findViewById(R.id.sp_product);
		waitWhileClockRuns(() -> products2.getCount() > 0);
		fill(again, login);
		again.findViewById(R.id.btn_submit).performClick();
		// startsWith is used because the refusal message begins with the E_REGISTER text.
		waitWhileClockRuns(() -> latestMessage().startsWith(App.instance().getString(R.string.E_REGISTER)));
	}

	@Test
	public void upgradeLeavesTheAccountTypeUnchanged() throws Throwable {
		String login = "upgrader" + System.nanoTime() + "@example.org";
		ServerProtocol protocol = App.instance().getProtocol();
		// Registers and approves in one step, without the screens.
		protocol.Approve(protocol.Register(login, "secret", login, null, null, "Upgrader").account_token);
		SettingsService.UserSettings user = App.instance().getSettings().userSettings();
		user.setLogin(login);
		user.setPassword("secret");
		user.setRegistered(true);
		App.instance().getSettings().exchangeSettings(false);

		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		((MyAccountButtonPreference) prefs.findPreference("my_account")).onClick(null);
		Intent started = shadowOf(prefs).getNextStartedActivity();
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, started).setup().get();
		final TextView type = (TextView) account.findViewById(R.id.label_acc_type_val);
		final String basic = App.instance().getString(R.string.account_type_basic);
		waitWhileClockRuns(() -> basic.equals(type.getText().toString()));

		upgrade(account);
		// Unpaid, the upgrade ends in a purchase error and the type is unchanged.
		waitWhileClockRuns(() -> latestMessage().startsWith(App.instance().getString(R.string.E_PURCHASE)));
		assertEquals(basic, type.getText().toString());

		StoreBilling.setPaid(true);
		// The purchase count is taken first, so the wait below looks for exactly one more
		// purchase.
		int sent = server.getPurchases().size();
		upgrade(account);
		waitWhileClockRuns(() -> server.getPurchases().size() == sent + 1);
		waitWhileClockRuns(() -> latestMessage().startsWith(App.instance().getString(R.string.E_PURCHASE)));
		assertEquals(basic, type.getText().toString());
		assertTrue(App.instance().getAccount().isEffectiveBasic());
	}

	private static void upgrade(MyAccountActivity account) throws Exception {
		account.findViewById(R.id.btn_upgrade).performClick();
		final String title = App.instance().getString(R.string.account_type);
		// This waits for the dialog titled with the account-type text, then confirms it with the
		// positive button.
		waitWhileClockRuns(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void fill(RegisterActivity activity, String login) {
		((EditText) activity.findViewById(R.id.txt_email)).setText(login);
		((EditText) activity.findViewById(R.id.txt_password)).setText("secret");
		((EditText) activity.findViewById(R.id.txt_confirm)).setText("secret");
		((EditText) activity.findViewById(R.id.txt_nickname)).setText("Hunter");
		((CheckBox) activity.findViewById(R.id.cb_terms)).setChecked(true);
	}

	private static String latestMessage() {
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no dialog showing, the result is "", so equals and startsWith checks fail and the
		// waits keep polling.
		return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static AlertDialog waitForMessage(final String message) throws Exception {
		waitWhileClockRuns(() -> message.equals(latestMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Unlike AppTestBase.waitUntil, the main looper's clock moves on too: the account screens post with delays. */
	private static void waitWhileClockRuns(Callable<Boolean> condition) throws Exception {
		// Up to 400 rounds, each sleeping 25 ms and advancing the main looper by 100 ms: about 10
		// s of real time and 40 s of looper time. The final assert reports a condition that never
		// came true.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}
}
