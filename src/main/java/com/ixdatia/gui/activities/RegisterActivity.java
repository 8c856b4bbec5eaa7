/*
 * Registers a new account, then either approves it directly for a free product or runs a market
 * purchase and reports that purchase to the server. onResume loads the product list into the
 * spinner. The submit button validates the form and starts RegisterTask, whose account token is
 * kept in the activity. That token is then used by ApproveTask, or by PurchaseProductTask once
 * finalizeMarketPurchase is called. Both paths end in finishRegisterActivity, which saves the
 * credentials. Each AsyncTask stores any Throwable from its background work in an error field, and
 * its onPostExecute, on the UI thread, either shows that error or applies the result.
 */
package com.ixdatia.gui.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.model.ProductInfo;
import com.ixdatia.common.protocol.PurchaseResponse;
import com.ixdatia.common.protocol.RegisterResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.ServerResponse;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.PurchaseBaseActivity;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.prefs.ProductSpinner;
import com.ixdatia.hunting.R;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RegisterActivity extends PurchaseBaseActivity implements View.OnClickListener {
    public static final String TAG = "RegisterActivity";

    /**
     * Bundle keys for the form values and flow state written in onSaveInstanceState and read back
     * in onRestoreInstanceState.
     */
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String NICKNAME = "nickname";
    private static final String PRODUCT_ID = "product_id";
    private static final String PRODUCT_SELECTED_IDX = "product_selected_idx";
    private static final String PRODUCT_IS_FREE = "product_is_free";
    private static final String ACCOUNT_TOKEN = "account_token";

    private EditText txt_email;
    private EditText txt_password;
    private EditText txt_confirm;
    private EditText txt_nickname;
    private ProductSpinner sp_product;
    private CheckBox cb_terms;
    private Button btn_submit;

    /**
     * Values captured from the form on submit and carried across recreation; account_token is
     * filled only after a successful RegisterTask.
     */
    private String login;
    private String password;
    private String email;
    private String nickname;
    private String product_id;
    /**
     * Starts at -1 when nothing was saved; onRestoreInstanceState replaces it before onResume
     * runs, so LoadProductsTask can reselect the earlier product.
     */
    private int product_selected_idx = -1;
    private boolean product_is_free;
    private String account_token;

    @Override
    public AppActivityTypes getActivityType() {
        return AppActivityTypes.REGISTER;
    }

    @Override
    public String getActivityTitle() {
        return App.instance().getString(R.string.account_register);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_confirm = (EditText) findViewById(R.id.txt_confirm);
        txt_nickname = (EditText) findViewById(R.id.txt_nickname);

        sp_product = (ProductSpinner) findViewById(R.id.sp_product);

        cb_terms = (CheckBox) findViewById(R.id.cb_terms);

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // set email
        AccountService account = App.instance().getAccount();
        // Prefills the form from the account's suggested email and the saved nickname; the user
        // can still edit both before submitting.
        txt_email.setText(account.suggestUserEmail());
        // set nickname
        SettingsService settings = App.instance().getSettings();
        SettingsService.UserSettings user_settings = settings.userSettings();
        txt_nickname.setText(user_settings.getNickname());

        TextView txt_terms_link = (TextView) findViewById(R.id.txt_terms_link);
        txt_terms_link.setMovementMethod(LinkMovementMethod.getInstance());
        // The LinkMovementMethod set just above is what makes the anchor built from this HTML
        // respond to taps instead of showing as plain styled text.
        txt_terms_link.setText(Html.fromHtml("<a href=\"http://company.example/terms.aspx\">" + getString(R.string.account_terms_and_conds) + "</a>"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Products are reloaded on every resume, after onRestoreInstanceState has already restored
        // product_selected_idx.
        final LoadProductsTask load_products_task = new LoadProductsTask();

        // Cancelling the wait dialog stops the load and closes the activity, because the form
        // needs the product list to continue.
        AppGui.instance().showWaitIndicator(this, R.string.progress_loading_registration, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                load_products_task.cancel(true);
                finish();
            }
        });

        load_products_task.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString(LOGIN, login);
        state.putString(PASSWORD, password);
        state.putString(EMAIL, email);
        state.putString(NICKNAME, nickname);
        state.putString(PRODUCT_ID, product_id);
        // Reads the live spinner position at save time so a recreated activity reselects the same
        // product when the products load again.
        product_selected_idx = sp_product.getSelectedItemPosition();
        state.putInt(PRODUCT_SELECTED_IDX, product_selected_idx);
        state.putBoolean(PRODUCT_IS_FREE, product_is_free);
        state.putString(ACCOUNT_TOKEN, account_token);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restoring these lets tasks started after recreation, such as PurchaseProductTask through
        // finalizeMarketPurchase, still see account_token and product_id.
        if (state != null) {
            login = state.getString(LOGIN);
            password = state.getString(PASSWORD);
            email = state.getString(EMAIL);
            nickname = state.getString(NICKNAME);
            product_id = state.getString(PRODUCT_ID);
            product_selected_idx = state.getInt(PRODUCT_SELECTED_IDX);
            product_is_free = state.getBoolean(PRODUCT_IS_FREE);
            account_token = state.getString(ACCOUNT_TOKEN);
        }
    }

    public void onClick(View v) {
        if (v == btn_submit) {
            // login = email
            login = email = StringUtils.trim(txt_email.getText().toString());
            password = txt_password.getText().toString();
            final String confirm = txt_confirm.getText().toString();
            nickname = StringUtils.trim(txt_nickname.getText().toString());
            // Product id and free flag are kept in fields because RegisterTask's onPostExecute
            // later reads them to choose between approval and purchase.
            final ProductInfo product = (ProductInfo) sp_product.getSelectedItem();
            product_id = product.getProductId();
            this.product_is_free = product.isFree();
            final boolean terms = cb_terms.isChecked();

            // Checks run in order and stop at the first failure: password and confirm, email,
            // nickname, product id, then terms.
            if (!GuiUtils.checkPasswordAndConfirm(password, confirm)) {
                return;
            }
            if (!GuiUtils.checkEmail(email)) {
                return;
            }
            if (!GuiUtils.checkNickname(nickname)) {
                return;
            }
            if (StringUtils.isEmpty(product_id)) {
                MessageBox.showInfo("Product is not specified");
                return;
            }
            if (!terms) {
                MessageBox.showInfo(R.string.E_ACCEPT_TERMS_AND_COND);
                return;
            }

            // The values are passed into the task here, so it sends what the form held at submit
            // time.
            final RegisterTask register_task = new RegisterTask(login, password, email, nickname);

            // Cancelling only cancels the task and the activity stays open for another submit;
            // with cancel(true) AsyncTask skips onPostExecute, so no token is stored.
            AppGui.instance().showWaitIndicator(this, R.string.progress_registering_account, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    register_task.cancel(true);
                }
            });

            register_task.execute();
        }
    }

    @Override
    protected void finalizeMarketPurchase(String signed_data, String signature, String order_id) {
        purchaseProduct(signed_data, signature, order_id);
    }

    /**
     * Used for free products: approval with the token from RegisterTask takes the place of the
     * purchase step.
     */
    private void approveAccount() {
        final ApproveTask approve_task = new ApproveTask(account_token);

        // Unlike the earlier waits, no cancel listener is passed here; the task's onPostExecute
        // dismisses the indicator.
        AppGui.instance().showPersistentWaitIndicator(this, R.string.progress_please_wait);

        approve_task.execute();
    }

    private void purchaseProduct(final String signed_data, final String signature, final String order_id) {
        final PurchaseProductTask pur_prod_task = new PurchaseProductTask(account_token, signed_data, signature, order_id);

        AppGui.instance().showPersistentWaitIndicator(this, R.string.progress_please_wait);

        pur_prod_task.execute();
    }

    /**
     * Final step of both paths: saves login, password and nickname, marks the user registered,
     * calls exchangeSettings, and closes the activity once the confirmation message is
     * acknowledged.
     */
    private void finishRegisterActivity() {
        // store login credentials
        SettingsService settings = App.instance().getSettings();
        SettingsService.UserSettings user_settings = settings.userSettings();
        user_settings.setLogin(login);
        user_settings.setPassword(password);
        user_settings.setNickname(nickname);
        user_settings.setRegistered(true);
        settings.exchangeSettings(this, false);

        MessageBox.showInfo(R.string.account_registered_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Runs the server Register call off the UI thread; the result is the account token, or null
     * with error set when the server returns an error code or anything throws.
     */
    class RegisterTask extends AsyncTask<Object, Void, String> {
        private String login;
        private String password;
        private String email;
        private String nickname;

        private Throwable error;

        public RegisterTask(String login, String password, String email, String nickname) {
            this.login = login;
            this.password = password;
            this.email = email;
            this.nickname = nickname;
        }

        @Override
        protected String doInBackground(Object... params) {
            String account_token;
            try {
                ServerProtocol protocol = App.instance().getProtocol();
                // The email is effectively sent both as login and as email, since onClick set the
                // two equal.
                RegisterResponse response = protocol.Register(login, password, email, null, null, nickname);
                // An error code becomes an AppException carrying the server message, so the UI
                // shows it like any other failure.
                if (AppCode.isError(response.code)) {
                    throw new AppException(R.string.E_REGISTER, response.message);
                }
                account_token = response.account_token;
            } catch (Throwable e) {
                error = e;
                account_token = null;
            }
            return account_token;
        }

        @Override
        protected void onPostExecute(String account_token) {
            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                RegisterActivity.this.account_token = account_token; // store account token

                // product_is_free, set in onClick, picks the path: free products go straight to
                // approval, while others start a market purchase for product_id with the login
                // passed along.
                if (RegisterActivity.this.product_is_free) {
                    approveAccount();
                } else {
                    try {
                        requestMarketPurchase(RegisterActivity.this.product_id, login);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        MessageBox.show(ex);
                    }
                }
            } else {
                MessageBox.show(error);
            }
        }
    }

    /**
     * Fetches the registration products in the background; on failure, showAndFinishActivity shows
     * the error and closes the activity.
     */
    class LoadProductsTask extends AsyncTask<Object, Void, List<ProductInfo>> {
        private Throwable error;

        @Override
        protected List<ProductInfo> doInBackground(Object... params) {
            List<ProductInfo> products = null;
            try {
                products = ProductInfo.loadRegisterProducts();
            } catch (Throwable e) {
                error = e;
            }
            return products;
        }

        @Override
        protected void onPostExecute(List<ProductInfo> products) {
            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                // Selects the restored index when there is one; -1 is passed through when nothing
                // was saved.
                sp_product.init(products, product_selected_idx);
            } else {
                MessageBox.showAndFinishActivity(error, RegisterActivity.this);
            }
        }
    }

    /**
     * Sends Approve for the account token; an empty token fails before any server call is made.
     */
    class ApproveTask extends AsyncTask<Object, Void, Void> {
        private String account_token;

        private Throwable error;

        public ApproveTask(String account_token) {
            this.account_token = account_token;
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                if (StringUtils.isEmpty(account_token))
                    throw new AppException(R.string.E_APPROVE_ACCOUNT, "No account token");

                ServerProtocol protocol = App.instance().getProtocol();
                ServerResponse response = protocol.Approve(account_token);
                if (AppCode.isError(response.code)) {
                    throw new AppException(R.string.E_APPROVE_ACCOUNT, response.message);
                }
            } catch (Throwable e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                finishRegisterActivity();
            } else {
                MessageBox.show(error);
            }
        }
    }

    /**
     * Reports the market purchase to the server with the token, the market data and the culture
     * from settings.
     */
    class PurchaseProductTask extends AsyncTask<Object, Void, Void> {
        private String account_token;
        private String signed_data;
        private String signature;
        private String order_id;

        private Throwable error;

        public PurchaseProductTask(String account_token, String signed_data, String signature, String order_id) {
            this.account_token = account_token;
            this.signed_data = signed_data;
            this.signature = signature;
            this.order_id = order_id;
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                if (StringUtils.isEmpty(account_token))
                    throw new AppException(R.string.E_PURCHASE, "No account token");

                ServerProtocol protocol = App.instance().getProtocol();

                SettingsService settings = App.instance().getSettings();
                String culture = settings.getCulture();

                // product_id here is the activity field, read when the task runs, not a value
                // copied into the task.
                PurchaseResponse response = protocol.Purchase(account_token, product_id, signed_data, signature, order_id, culture);
                if (AppCode.isError(response.code)) {
                    throw new AppException(R.string.E_PURCHASE, response.message);
                }
            } catch (Throwable e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                // The consume request for the product is made only after the server has accepted
                // the purchase, and registration then completes.
                requestConsume(product_id);

                finishRegisterActivity();
            } else {
                MessageBox.show(error);
            }
        }
    }
}
