/*
 * Account screen that loads the user's account from the server, lets them change email, nickname
 * and password, and upgrades the account type through an in-app purchase. onResume runs LoadTask,
 * which fills the form and stores the account token. Submit validates the input and runs
 * UpdateTask. Upgrade runs LoadProductsTask, shows a product dialog and requests a market
 * purchase; the purchase result reaches finalizeMarketPurchase, which runs PurchaseProductTask to
 * register it on the server. Each task records its error in the background and reports it in
 * onPostExecute, after dismissing the wait indicator.
 */
package com.ixdatia.gui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.model.ProductInfo;
import com.ixdatia.common.protocol.LoadResponse;
import com.ixdatia.common.protocol.PurchaseResponse;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.ServerResponse;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.PurchaseBaseActivity;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.prefs.ProductAdapter;
import com.ixdatia.hunting.R;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyAccountActivity extends PurchaseBaseActivity implements View.OnClickListener {

    public static final String TAG = "MyAccountActivity";
    
    private TextView label_login;    
    private TextView label_login_val;    
    private TextView label_email;    
    private EditText txt_email;    
    private EditText txt_nickname;    
    private EditText txt_password;    
    private EditText txt_confirm;    
    private TextView label_acc_type_val;    
    private TextView label_at_exp_date;
    private Button btn_upgrade;
    private Button btn_submit;
    
    /**
     * Login and password come from the stored user settings in onCreate and are sent with the Load
     * and Update requests.
     */
    private String login;
    private String password;
    /**
     * Values from the last submit; new_email and new_nickname are set to null when they equal the
     * loaded values, meaning "no change".
     */
    private String new_password;
    /**
     * Email and nickname as last loaded from the server, used to detect whether the user edited
     * them.
     */
    private String email;
    private String new_email;
    private String nickname;
    private String new_nickname;
    /**
     * Set by LoadTask; needed to list upgrade products and to register a purchase.
     */
    private String account_token;
    /**
     * Index chosen in the upgrade dialog, reset to 0 each time the dialog opens.
     */
    private int selected_product_idx;
    private String product_id;  // product we upgrading to
    
    /**
     * Bundle keys for saving and restoring the fields above across activity recreation.
     */
    private final static String 
        LOGIN = "login",
        PASSWORD = "password",
        NEW_PASSWORD = "new_password",
        EMAIL = "email",
        NEW_EMAIL = "new_email",
        NICKNAME = "nickname",
        NEW_NICKNAME = "new_nickname",
        ACCOUNT_TOKEN = "account_token",
        SELECTED_PRODUCT_IDX = "selected_product_idx",
        PRODUCT_ID = "product_id"
        ;

    @Override
    public AppActivityTypes getActivityType() {
        return AppActivityTypes.MYACCOUNT;
    }

    @Override
    public String getActivityTitle() {
        return App.instance().getString(R.string.account_my_account);
    }
    
    public MyAccountActivity() {
        super();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_myaccount);
        
        label_login = (TextView)findViewById(R.id.label_login);
        label_login_val = (TextView)findViewById(R.id.label_login_val);
        label_email = (TextView)findViewById(R.id.label_email);
        txt_email = (EditText)findViewById(R.id.txt_email);
        txt_nickname = (EditText)findViewById(R.id.txt_nickname);
        txt_password = (EditText)findViewById(R.id.txt_password);
        txt_confirm = (EditText)findViewById(R.id.txt_confirm);
        label_acc_type_val = (TextView)findViewById(R.id.label_acc_type_val);
        label_at_exp_date = (TextView)findViewById(R.id.label_at_exp_date);
        
        btn_upgrade = (Button)findViewById(R.id.btn_upgrade);
        btn_upgrade.setOnClickListener(this);
        
        btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        
        // till data loaded just hide login and email controls
        label_login.setVisibility(View.GONE);
        label_login_val.setVisibility(View.GONE);
        label_email.setVisibility(View.GONE);
        txt_email.setVisibility(View.GONE);
        
        // onRestoreInstanceState runs after onCreate in the Android lifecycle, so on recreation
        // the saved login and password replace these values.
        SettingsService.UserSettings user_settings = App.instance().getSettings().userSettings();
        login = user_settings.getLogin();
        password = user_settings.getPassword();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Account data is reloaded on every resume; cancelling the wait indicator cancels the load
        // and closes the screen.
        final LoadTask load_task = new LoadTask();
        AppGui.instance().showWaitIndicator(this, R.string.progress_loading_account, new DialogInterface.OnCancelListener() { 
            @Override 
            public void onCancel(DialogInterface dialog) { 
                load_task.cancel(true); 
                finish();
            }
        }); 
        load_task.execute();    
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
        state.putString(NEW_PASSWORD, new_password);
        state.putString(EMAIL, email);
        state.putString(NEW_EMAIL, new_email);
        state.putString(NICKNAME, nickname);
        state.putString(NEW_NICKNAME, new_nickname);
        state.putString(ACCOUNT_TOKEN, account_token);
        state.putInt(SELECTED_PRODUCT_IDX, selected_product_idx);
        state.putString(PRODUCT_ID, product_id);
    }    
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            login = state.getString(LOGIN); 
            password = state.getString(PASSWORD); 
            new_password = state.getString(NEW_PASSWORD); 
            email = state.getString(EMAIL); 
            new_email = state.getString(NEW_EMAIL); 
            nickname = state.getString(NICKNAME); 
            new_nickname = state.getString(NEW_NICKNAME); 
            account_token = state.getString(ACCOUNT_TOKEN); 
            selected_product_idx = state.getInt(SELECTED_PRODUCT_IDX);
            product_id = state.getString(PRODUCT_ID);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == btn_upgrade) {
            // Uses the token that LoadTask last stored.
            LoadProductsTask load_products_task = new LoadProductsTask(account_token);
            AppGui.instance().showWaitIndicator(this, R.string.progress_loading_data, null);  // load products info
            load_products_task.execute();
        } else if (v == btn_submit) {
            new_password = txt_password.getText().toString();
            String new_confirm = txt_confirm.getText().toString();
            new_email = StringUtils.trim(txt_email.getText().toString());
            new_nickname = StringUtils.trim(txt_nickname.getText().toString());
            
            // Password fields are validated only when either has text; when both are empty,
            // new_password stays "" and UpdateTask does not store it locally.
            if (StringUtils.isNotEmpty(new_password) || StringUtils.isNotEmpty(new_confirm)) {
                // password or its confirmation is not empty - should check them
                if (!GuiUtils.checkPasswordAndConfirm(new_password, new_confirm)) {
                    return;
                }
            }
            
            // check email and set it to null if not changed
            if (!StringUtils.equals(email, new_email)) {
                if (!GuiUtils.checkEmail(new_email)) {
                    return;
                }
            } else {
                new_email = null;
            }
            
            // check nickname and set it to null if not changed
            if (!StringUtils.equals(nickname, new_nickname)) {
                if (!GuiUtils.checkNickname(new_nickname)) {
                    return;
                }
            } else {
                new_nickname = null;
            }
            
            // The task receives its own copies of the values, so later edits in the form do not
            // affect a running update.
            final UpdateTask update_task = new UpdateTask(login, password, new_password, new_email, new_nickname);
            AppGui.instance().showWaitIndicator(this, R.string.progress_updating_account_data, new DialogInterface.OnCancelListener() { 
                @Override 
                public void onCancel(DialogInterface dialog) { 
                    // Cancelling stops only the update; the screen stays open.
                    update_task.cancel(true); 
                }
            }); 
            update_task.execute();
        }
    }
    
    /**
     * Builds a single-choice list of products; the selection is tracked in selected_product_idx,
     * and OK starts the market purchase for that product.
     */
    private void showUpgradeDialog(final List<ProductInfo> products) {
        Context themed_ctx = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialogList);
        ProductAdapter popup_adapter = new ProductAdapter(themed_ctx, products);
        // The first product is preselected each time the dialog opens.
        selected_product_idx = 0;
        
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(getString(R.string.account_type))
            .setSingleChoiceItems(popup_adapter, selected_product_idx, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selected_product_idx = which;
                }
            })
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // set the product id which we upgrading to
                    product_id = products.get(selected_product_idx).getProductId();
                    // request purchase from the Market
                    try {
                        // Any failure raised while starting the purchase is reported in a message
                        // box instead of propagating out of the click handler.
                        requestMarketPurchase(product_id, login);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        MessageBox.show(ex); // something went wrong
                    }
                }
            })
            .setNegativeButton(getString(R.string.cancel), null)
            .create();
        AppGui.instance().showDialog(dialog);      
    }
    
    @Override
    protected void finalizeMarketPurchase(String signed_data, String signature, String order_id) {
        App.instance().getServerLog().debug("finalizeMarketPurchase()");
        purchaseProduct(signed_data, signature, order_id); // purchase upgrading product on our server
    }
    
    private void purchaseProduct(String signed_data, String signature, String order_id) {
        
        // Relies on product_id from the upgrade dialog; it is part of the saved instance state, so
        // it is kept if the activity is recreated while the purchase is running.
        PurchaseProductTask pur_prod_task = new PurchaseProductTask(account_token, 
            product_id, signed_data, signature, order_id);
        // A persistent indicator with no cancel listener is used here, unlike the load and update
        // tasks.
        AppGui.instance().showPersistentWaitIndicator(this, R.string.progress_please_wait);
        pur_prod_task.execute();
    }
    
    /**
     * Reads the account type from AccountService, so it must run after setEffectiveAccountType has
     * stored the new values.
     */
    private void updateAccountTypeLabels() {
        AccountService account = App.instance().getAccount();
        label_acc_type_val.setText(account.getAccountTypeText());
        label_at_exp_date.setText(account.getAccountExpDateText());
    }
    
    // Server Protocol Tasks
    
    class LoadTask extends AsyncTask<Object, Void, LoadResponse> {
        
        /**
         * Any Throwable from the background work is kept here and checked in onPostExecute, which
         * runs on the UI thread.
         */
        private Throwable error;
        
        @Override
        protected LoadResponse doInBackground(Object... params) {
            LoadResponse response = null;
            try {
                ServerProtocol protocol = App.instance().getProtocol();
                SettingsService settings = App.instance().getSettings();
                response = protocol.Load(login, password, settings.getCulture());
                // An error code from the server becomes an AppException, so the single catch
                // handles protocol and network failures alike.
                if(AppCode.isError(response.code)) {
                    throw new AppException(R.string.E_LOAD_ACCOUNT_DATA, response.message);
                }
            } catch (Throwable ex) {
                error = ex;
            }
            return response;
        }

        @Override
        protected void onPostExecute(LoadResponse response) {
            
            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                email = response.email;
                nickname = response.nickname;
                account_token = response.account_token;
                
                // Stores the effective account type and expiry date before updateAccountTypeLabels
                // reads them back.
                App.instance().getAccount().setEffectiveAccountType(response.eff_at, response.at_exp_date);
                
                // A case-insensitive match between login and email decides the layout: a combined
                // login/email label, or separate login and editable email controls.
                if (StringUtils.equalsIgnoreCase(login, email)) {
                    // user use his email as login - hide email control, show title as login
                    label_login.setText(R.string.account_email_or_login);
                    label_login.setVisibility(View.VISIBLE);
                    label_login_val.setVisibility(View.VISIBLE);
                    label_email.setVisibility(View.GONE);
                    txt_email.setVisibility(View.GONE);
                } else {
                    // user use not his email as login 
                        // - show login and email as separate controls
                    label_login.setText(R.string.account_login);
                    label_login.setVisibility(View.VISIBLE);
                    label_login_val.setVisibility(View.VISIBLE);
                    label_email.setVisibility(View.VISIBLE);
                    txt_email.setVisibility(View.VISIBLE);
                }
                label_login_val.setText(login);
                // The password fields are cleared on every load, so a resume never keeps a
                // half-typed password.
                txt_password.setText("");
                txt_confirm.setText("");
                txt_email.setText(email);
                txt_nickname.setText(nickname);
                
                updateAccountTypeLabels();
            } else {
                // close activity on error
                MessageBox.showAndFinishActivity(error, MyAccountActivity.this);
            }
        }
    }
    
    class LoadProductsTask extends AsyncTask<Object, Void, List<ProductInfo>> {
        
        private Throwable error;
        /**
         * The token is copied when the task is built and is not reread from the activity.
         */
        private String account_token;
        
        public LoadProductsTask(String account_token) {
            this.account_token = account_token;
        }
        
        @Override
        protected List<ProductInfo> doInBackground(Object... params) {
            List<ProductInfo> list = null;
            try {
                list = ProductInfo.loadUpgradeProducts(account_token);
            } catch (Throwable ex) {
                error = ex;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<ProductInfo> products) {
            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                // An empty product list, or one with only disabled products, shows the "no upgrade
                // options" message instead of the dialog.
                boolean has_enabled = false;
                
                // check if we have at least one enabled option
                for (ProductInfo product : products) {
                    if (product.isEnabled()) {
                        has_enabled = true;
                        break;
                    }
                }
                
                if (has_enabled) {
                    // we have at least one enabled option
                    showUpgradeDialog(products);
                } else {
                    MessageBox.showInfo(R.string.no_upgrade_options);
                }
            } else {
                MessageBox.show(error);
            }
        }
    }

    class UpdateTask extends AsyncTask<Object, Void, Void> {

        private Throwable error;
        /**
         * These fields shadow the activity's fields of the same names and hold the values captured
         * at submit time.
         */
        private String login;
        private String password;
        private String new_password;
        private String new_email;
        private String new_nickname;

        public UpdateTask(String login, String password, String new_password, String new_email, String new_nickname) {
            this.login = login;
            this.password = password;
            this.new_password = new_password;
            this.new_email = new_email;
            this.new_nickname = new_nickname;
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                ServerProtocol protocol = App.instance().getProtocol();
                ServerResponse response = protocol.Update(login, password, new_password, new_email, 
                    null, null, new_nickname);

                if(AppCode.isError(response.code)) {
                    throw new AppException(R.string.E_UPDATE_ACCOUNT_DATA, response.message);
                }
            } catch (Throwable ex) {
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                // Update was successful - need to review local settings
                App.instance().getPoller().stop(true);
                SettingsService settings = App.instance().getSettings();
                
                // update password and nickname if Update() succeeded
                if (StringUtils.isNotEmpty(new_password)) {
                    settings.userSettings().setPassword(new_password);
                }
                
                if (StringUtils.isNotEmpty(new_nickname)) {
                    settings.userSettings().setNickname(new_nickname);
                }
                settings.exchangeSettings(false);
                
                MessageBox.showInfo(R.string.account_updated_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only after the user dismisses the confirmation.
                        finish();
                    }
                });
            } else {
                MessageBox.show(error);
            }
        }
    }
    
    class PurchaseProductTask extends AsyncTask<Object, Void, PurchaseResponse> {
        private Throwable error;
        private String account_token;
        private String product_id;
        private String signed_data;
        private String signature;
        private String order_id;

        public PurchaseProductTask(String account_token, String product_id, String signed_data, String signature, String order_id) {
            this.account_token = account_token;
            this.product_id = product_id;
            this.signed_data = signed_data;
            this.signature = signature;
            this.order_id = order_id; 
        }

        @Override
        protected PurchaseResponse doInBackground(Object... params) {
            PurchaseResponse response = null;
            try {
                // Without a token from LoadTask the server is never contacted; the purchase fails
                // at once with E_PURCHASE.
                if (StringUtils.isEmpty(account_token)) {
                    throw new AppException(R.string.E_PURCHASE, "No account token");
                }
                ServerProtocol protocol = App.instance().getProtocol();
                SettingsService settings = App.instance().getSettings();
                
                response = protocol.Purchase(account_token, product_id, signed_data, signature, order_id, settings.getCulture());

                if(AppCode.isError(response.code)) {
                    throw new AppException(R.string.E_PURCHASE, response.message);
                }
            } catch (Throwable ex) {
                error = ex;
            }
            return response;
        }

        @Override
        protected void onPostExecute(PurchaseResponse response) {

            AppGui.instance().dismissWaitIndicator();
            if (error == null) {
                // Purchase was successful
                
                // mark the purchased product as consumed
                requestConsume(product_id);
                
                App.instance().getPoller().stop(true);
                
                // store the effective account info from the purchase response
                App.instance().getAccount().setEffectiveAccountType(response.at, response.at_exp_date);
                
                updateAccountTypeLabels();
                
                MessageBox.showInfo(R.string.account_upgraded_message);
            } else {
                MessageBox.show(error);
            }
        }
    }
}
