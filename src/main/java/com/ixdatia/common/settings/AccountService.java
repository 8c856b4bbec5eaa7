/*
 * Holds the effective account type and its expiry date. init() loads both from custom values,
 * successful poller results can replace them, and an account-related settings change for an
 * unregistered user clears them. Each real change is stored and then sent to the registered
 * listeners. The text helpers map "0" to basic and "1" or "2" to premium, and call AppAssert.fire
 * for any other value.
 */
package com.ixdatia.common.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ixdatia.common.App;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.data.ServerPollerService.OnServerPollerResultsListener;
import com.ixdatia.common.data.ServerPollerService.OnServerPollerResultsListener.ResultsEvent;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.hunting.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AccountService implements OnSettingsChangedListener, OnServerPollerResultsListener {
	public static interface OnAccountChangedListener {
		void onAccountChanged();
	}

	public static final String BasicAccountType = "0";
	public static final String PremiumAccountType = "1";
	public static final String PremiumAltAccountType = "2";

	/**
	 * Listeners are called in the order they were added, by iterating this list directly, so
	 * adding or removing one from inside onAccountChanged would change the list during the loop.
	 */
	private List<OnAccountChangedListener> listeners = new ArrayList<>();
	/**
	 * Null means no type is known: effectiveAccountType then reports BasicAccountType, while
	 * hasEffectiveAccountType reports false.
	 */
	private String eff_account_type; 
	private UtcDate acc_type_exp_date;

	// deps. 
	private SettingsService settings;
	private CustomValuesService custom_values;
	private ServerPollerService server_poller;
	private AccountManager account_mgr;

	public static final String EFF_ACCOUNT_TYPE = "eff_account_type";	
	public static final String ACC_TYPE_EXP_DATE = "acc_type_exp_date";

	public AccountService(Context ctx, SettingsService settings, CustomValuesService custom_values, ServerPollerService server_poller) {
		this.settings = settings;
		this.custom_values = custom_values;
		this.server_poller = server_poller;
		this.settings.addChangedListener(this);
		this.server_poller.addResultsListener(this);

		this.account_mgr = (AccountManager)ctx.getSystemService(Context.ACCOUNT_SERVICE); 
	}

	public void addOnAccountChangedListener(OnAccountChangedListener listener) {
		listeners.add(listener);
	}

	public void removeOnAccountChangedListener(OnAccountChangedListener listener) {
		listeners.remove(listener);
	}

	private void fireOnAccountChanged() {
		for(OnAccountChangedListener listener:listeners)
			listener.onAccountChanged();
	}

	public String effectiveAccountType() {
		return eff_account_type == null ? BasicAccountType : eff_account_type; 
	}

	public boolean isEffectiveBasic() {
		return StringUtils.equals(effectiveAccountType(), BasicAccountType);
	}

	public boolean isEffectivePremium() {
		return StringUtils.equals(effectiveAccountType(), PremiumAccountType) || 
				StringUtils.equals(effectiveAccountType(), PremiumAltAccountType);
	}

	public UtcDate accTypeExpDate() {
		return acc_type_exp_date;
	}

	public void init() {
		// Reads the keys that setEffectiveAccountType writes; a date that fails to parse leaves
		// the date null but keeps the loaded type.
		eff_account_type = custom_values.getString(EFF_ACCOUNT_TYPE, null);		
		try {
			acc_type_exp_date = TimeHelper.stringToUtcDate(custom_values.getString(ACC_TYPE_EXP_DATE, null));
		} catch (ParseException ex) {
			ex.printStackTrace();
			acc_type_exp_date = null;
		}
	};

	public String suggestUserEmail() {
		String result = "";
		// Returns the first device account name that passes Utils.isValidEmail, or "" when none
		// does.
		Account[] accounts = account_mgr.getAccounts();
		for(Account account:accounts) {
			String name = account.name;
			if(Utils.isValidEmail(name)) {
				result = name;
				break;
			}
		}
		return result;
	}

	@Override
	public void onSettingsChanged(SettingsService settings, boolean account_related) {
		if (account_related && !settings.userSettings().isRegistered()) {
			resetAccountType();
		}
	}

	@Override
	public void onServerPollerResults(ServerPollerService server_poller, ResultsEvent evt) {
		if (!server_poller.currentCode().isError()) {
			String eff_at = server_poller.effectiveAccountType();
			UtcDate at_exp_date = server_poller.accountTypeExpDate();
			// A null or empty type from the server is ignored, and the expiry date is applied only
			// together with a non-empty type.
			if (StringUtils.isNotEmpty(eff_at))
				setEffectiveAccountType(eff_at, at_exp_date);
		}		
	}

	public void resetAccountType() {
		// Clears memory only and leaves the stored custom values alone, so a later init() would
		// load the previously saved type again; the listeners fire even if nothing was set.
		this.eff_account_type = null;
		this.acc_type_exp_date = null;
		fireOnAccountChanged();
	}

	public void setEffectiveAccountType(String eff_at, UtcDate at_exp_date) {
		// Null-safe change check: if the poller repeats "1" with the same date, nothing is stored
		// and no event fires; a switch to "2" stores the new values and fires one event.
		if (!StringUtils.equals(eff_account_type, eff_at) || !Utils.dateEquals(acc_type_exp_date, at_exp_date)) {
			eff_account_type = eff_at;
			acc_type_exp_date = at_exp_date;
			custom_values.putString(EFF_ACCOUNT_TYPE, eff_account_type);
			// Stored in TimeHelper.formatDate form, which init() reads back through
			// stringToUtcDate.
			custom_values.putString(ACC_TYPE_EXP_DATE, TimeHelper.formatDate(acc_type_exp_date));
			custom_values.commit();
			fireOnAccountChanged();
		}
	}

	public boolean hasEffectiveAccountType() {
		return eff_account_type != null;
	}

	public String getAccountTypeText() {
		String result;
		if (isEffectiveBasic())
			result = App.instance().getString(R.string.account_type_basic);
		else if (isEffectivePremium())
			result = App.instance().getString(R.string.account_type_premium);
		else {
			AppAssert.fire();
			result = "";
		}
		return result;
	}

	public String getAccountExpDateText() {
		String result;
		if (isEffectiveBasic())
			result = "";
		else if (isEffectivePremium()) {
			UtcDate at_exp_date = accTypeExpDate();
			// A premium type without a date gives "", so the summary then shows only the type
			// text.
			if (at_exp_date != null)
				result = String.format("%s: %s", App.instance().getString(R.string.expire_date), TimeHelper.dateToDateString(at_exp_date.getInner()));
			else
				result = "";
		}
		else {
			AppAssert.fire();
			result = "";
		}
		return result;
	}

	public String getAccountSummaryText() {
		String result = "";
		// The result is "" when no type is known; otherwise it is the type text, followed by ", "
		// and the expiry text when that is not blank.
		if (hasEffectiveAccountType()) {
			result = getAccountTypeText();
			String exp_date = getAccountExpDateText();
			if (!StringUtils.isBlank(exp_date))
				result = String.format("%s, %s", result, exp_date);
		}
		return result;
	}	
}
