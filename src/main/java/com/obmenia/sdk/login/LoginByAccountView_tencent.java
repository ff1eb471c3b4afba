/*
 * Builds the account-and-password login panel inside the login dialog and sends the login request.
 * On construction it copies accounts from the "buer_info" preference into AccountStore, loads the
 * stored accounts into mList, and pre-fills the inputs with the account that AccountStore picks as
 * the last one. A dropdown PopupWindow lists mList through AccountHistoryAdapter; picking or
 * deleting a row rewrites AccountStore and reloads mList. On a successful login it saves the
 * checkbox states and hands the session to LoginManager.
 */
package com.obmenia.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.logreport.LogReporter2;
import com.obmenia.sdk.LoginManager;
import com.obmenia.sdk.dialog.ForgetPsdDialog;
import com.obmenia.sdk.dialog.LoginDialog_tencent;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.LoginInfo;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.AccountStore;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;
import com.obmenia.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginByAccountView_tencent extends FrameLayout implements View.OnClickListener {
    private EditText mET_Account;
    private EditText mET_PassWord;
    private CheckBox buer_cb_auto_login;
    private CheckBox buer_cb_remember_psd;
    private LinearLayout mLayout;
    private TextView buer_login_forget_password;
    private TextView buer_login_regaccount;
    private Button mLogin;
    private ImageView mIV_DeleteAccount;
    private ImageView mIV_DeletePassWord;
    private ImageView mIV_AccountMore;
    private Activity mActivity;
    private View mView;
    private PopupWindow pop;
    private ListView mListView;
    private AccountHistoryAdapter mAdapter;
    private List<LoginInfo> mList;
    private List<LoginInfo> mLoginInfoList;
    private LoginDialog_tencent mLoginDialog;


    /**
     * Main constructor: inflates the layout into this view and runs initView; the dialog is kept
     * so the register link can call back into it.
     */
    public LoginByAccountView_tencent(Activity activity, LoginDialog_tencent dialog) {
        super(activity);
        mLoginDialog = dialog;
        mActivity = activity;
        mView = View.inflate(activity, RUtils.addRInfo("layout", "buer_login_account_tencent"), this);
        initView();
    }

    /**
     * Only inflates the layout, without attaching it to this view and without calling initView, so
     * the child-view fields and mLoginDialog stay unset.
     */
    public LoginByAccountView_tencent(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        mView = inflate(activity, RUtils.addRInfo("layout", "buer_login_account_tencent"), null);
    }

    /**
     * The order matters: accounts from the "buer_info" preference must reach AccountStore before
     * getNativeHistroyAccount reads it, and views must be found before they are filled. The inputs
     * are filled only when at least one account is stored.
     */
    private void initView() {
        getOldVersionAccount();
        initFindId();
        initListern();
        LoginInfo loginInfo = initsetAccount();
        if (mList != null && mList.size() != 0) {
            mET_Account.setText(loginInfo.getU());
            mET_PassWord.setText(loginInfo.getP());
        }
    }

    private void initFindId() {
        mET_Account = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_account"));
        mET_PassWord = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_password"));
        buer_cb_remember_psd = mView.findViewById(RUtils.addRInfo("id","buer_cb_remember_pad"));
        buer_cb_auto_login = mView.findViewById(RUtils.addRInfo("id","buer_cb_auto_login"));
        // Restores the auto-login choice saved by the last successful login in onClick; false when
        // nothing has been saved yet.
        boolean isOpenAutoLogin = (boolean) SPUtils.get(mActivity, "isautologin", false);
        buer_cb_auto_login.setChecked(isOpenAutoLogin);
        mLayout = mView.findViewById(RUtils.addRInfo("id", "buer_linearlayout_account"));
        mLogin = mView.findViewById(RUtils.addRInfo("id", "buer_btn_login_account"));
        mIV_DeleteAccount = mView.findViewById(RUtils.addRInfo("id", "buer_login_del_account"));
        mIV_DeletePassWord = mView.findViewById(RUtils.addRInfo("id", "buer_login_del_password"));
        mIV_AccountMore = mView.findViewById(RUtils.addRInfo("id", "buer_account_login_more"));
        buer_login_forget_password = mView.findViewById(RUtils.addRInfo("id", "buer_login_forget_password"));
        buer_login_regaccount = mView.findViewById(RUtils.addRInfo("id", "buer_login_regaccount"));
    }

    /**
     * 监听账号输入框
     */
    private void initListern() {
        mLogin.setOnClickListener(this);
        mIV_DeleteAccount.setOnClickListener(this);
        mIV_DeletePassWord.setOnClickListener(this);
        mIV_AccountMore.setOnClickListener(this);
        buer_login_regaccount.setOnClickListener(this);
        buer_login_forget_password.setOnClickListener(this);

        // On any focus change the account dropdown closes; the clear icon shows only while the
        // field has focus and is non-empty, and is hidden on focus loss.
        mET_Account.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String accountStr = mET_Account.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if (!(accountStr == null || accountStr.equals(""))) {
                        mIV_DeleteAccount.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeleteAccount.setVisibility(View.GONE);
                }
            }
        });
        // Same rule for the password field and its clear icon.
        mET_PassWord.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String pswStr = mET_PassWord.getText().toString();

                closePopWindow();
                if (hasFocus) {
                    if (!(pswStr == null || pswStr.equals(""))) {
                        mIV_DeletePassWord.setVisibility(View.VISIBLE);
                    }
                } else {
                    mIV_DeletePassWord.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reloads mList from AccountStore as a side effect; the adapter reads the mList field
     * directly, so calling this before notifyDataSetChanged refreshes the dropdown rows.
     */
    private LoginInfo initsetAccount() {
        LoginInfo lastDbAccount = getNativeHistroyAccount();
        Log.i("native ret : " + lastDbAccount);
        return lastDbAccount;
    }

    /**
     * 关闭弹窗
     */
    private void closePopWindow() {
        // Setting pop to null makes the next clickLoginMore build a fresh PopupWindow, which still
        // reuses the existing ListView and adapter.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * 获取老版本保存的账号
     */
    private void getOldVersionAccount() {
        // Starts from an empty list so mLoginInfoList is never null when the preference is empty.
        mLoginInfoList = new ArrayList<>();
        String oldAccountInfo = RUtils.getStringKeyForValue(mActivity, "buer_info");
        if (!TextUtils.isEmpty(oldAccountInfo)) {
            mLoginInfoList = RUtils.getLoginInfo(mActivity, oldAccountInfo);
            if (mLoginInfoList != null && mLoginInfoList.size() > 0) {
                for (int i = 0; i < mLoginInfoList.size(); i++) {
                    Log.i(mLoginInfoList.get(i).getU());
                    Log.i("mLoginInfoList.get(i).getP()");
                    // Each account from the preference is written into AccountStore with the flag
                    // set to true.
                    AccountStore.saveAccount(mActivity, mLoginInfoList.get(i).getU(), mLoginInfoList.get(i).getP(), true);
                }
            }
            // Clearing the key after copying means the copy runs at most once; later constructions
            // find it empty and skip it.
            RUtils.setSharePreferences(mActivity, "buer_info", null);
        }
    }

    /**
     * 加載默認賬號
     */
    private LoginInfo getNativeHistroyAccount() {
        // Reverses the stored list in place, so the dropdown shows accounts in the opposite order
        // to getAccounts, and getLastAccount receives that reversed list.
        mList = AccountStore.getAccounts(mActivity);
        Collections.reverse(mList);
        return AccountStore.getLastAccount(BeSdk.getInstance().getApplication(), mList);
    }

    @Override
    public void onClick(View v) {
        if (v == mLogin) {
            final String account = mET_Account.getText().toString();
            final String psd = mET_PassWord.getText().toString();
            // A password exactly 32 characters long is sent with type 2, anything else with type
            // 1; a typed 8-character password goes out as type 1.
            int type = psd.length() == 32 ? 2 : 1;
            HttpUtils.getInstance().postBASE_URL().addDo("login")
                    .addParams("uname", account)
                    .addParams("pwd", psd)
                    .addParams("type", "" + type)
                    .isShowprogressDia(mActivity, true, "登陆中...")
                    .build().
                    execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        @Override
                        protected void onNext(LoginReturn gSessionObj) {

                            // A response whose info is null counts as a failed login even though
                            // the request itself succeeded.
                            if (gSessionObj.getInfo() != null) {
                                BaseInfo.gSessionObj = gSessionObj;
                                // Both checkbox states are saved only here, after a good login;
                                // initFindId reads "isautologin" back on the next construction.
                                SPUtils.put(mActivity, "isautologin", buer_cb_auto_login.isChecked());
                                SPUtils.put(mActivity, "savepsd", buer_cb_remember_psd.isChecked());
                                // The raw password text and the remember-password choice are
                                // passed on so LoginManager can store or discard the password.
                                LoginManager.getInstance().onLoginSuccess(mActivity, gSessionObj, psd, buer_cb_remember_psd.isChecked(), "1", true);
                                LogReporter2.getInstance().reportLogin(gSessionObj);
                            }else {
                                ToastUtils.toastShow(mActivity,"登录失败");
                            }
                        }

                        @Override
                        public void onErrorData(int code, String errorMsg, String url, String rs) {
                            //接口报错时 标记错误
                            LogReporter2.getInstance().reportError(code, 1,errorMsg,url,rs);
                        }
                    });

        } else if (v == mIV_DeleteAccount) {
            // Clearing the account also clears the password, since the pair belongs together.
            mET_Account.setText("");
            mET_PassWord.setText("");
            mIV_DeleteAccount.setVisibility(View.GONE);

        } else if (v == mIV_AccountMore) {
            clickLoginMore();
        } else if (v == mIV_DeletePassWord) {
            mET_PassWord.setText("");
            mIV_DeletePassWord.setVisibility(View.GONE);
        } else if (v == buer_login_forget_password) {
            ForgetPsdDialog forgetPsdDialog = new ForgetPsdDialog();
            forgetPsdDialog.show(mActivity.getFragmentManager(), "forgetPsdDialog");
        } else if (v == buer_login_regaccount) {
            // Needs the dialog passed to the main constructor.
            mLoginDialog.showRegister();
        }
    }

    /**
     * 账号一下的点击事件
     */
    protected void clickLoginMore() {
        // With no stored accounts the arrow does nothing.
        if (mList == null || mList.size() < 1) {
            return;
        }
        // Three states: no popup yet builds and shows one; a showing popup is hidden but kept; a
        // kept hidden popup is shown again. The arrow icon switches between dropup and dropdown to
        // match.
        if (pop == null) {
            // The ListView and adapter are built once and reused across every PopupWindow this
            // view creates.
            if (mAdapter == null) {
                mAdapter = new AccountHistoryAdapter();
                mListView = new ListView(mActivity);
                mListView.setFooterDividersEnabled(true);
                mListView.setHeaderDividersEnabled(true);
                // The empty header and footer views give the list dividers above the first row and
                // below the last.
                mListView.addHeaderView(new View(mActivity));
                mListView.addFooterView(new View(mActivity));
                mListView.setAdapter(mAdapter);
            }

            // The popup matches the account row's width and is 3.5 rows tall; a 40 px row gives a
            // 140 px high list.
            pop = new PopupWindow(mListView, mLayout.getWidth(), (int) (mLayout.getHeight() * 3.5));
            // Outside-touchable and focusable, with a non-null background, so a touch outside the
            // popup dismisses it.
            pop.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            pop.setFocusable(true);
            pop.setBackgroundDrawable(dw);

            pop.showAsDropDown(mLayout);
            mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
        } else if (pop.isShowing()) {
            mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropdown_icon"));
            pop.dismiss();
        } else {
            pop.showAsDropDown(mLayout);
            mIV_AccountMore.setImageResource(RUtils.addRInfo("drawable", "buer_login_dropup_icon"));
        }
    }

    // 账号记录的下拉分布适配器
    class AccountHistoryAdapter extends BaseAdapter {

        /**
         * Builds one dropdown row per entry in mList, reading the outer field on every call so it
         * follows each reload by initsetAccount.
         */
        private LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {

            // Once every account has been deleted the open popup is dismissed, since there is
            // nothing left to show.
            if (mList.size() == 0) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The name and password are captured per row so the click handlers below act on the
            // account this row was bound to.
            final String name = mList.get(position).getU();
            final String psd = mList.get(position).getP();
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(RUtils.addRInfo("layout", "buer_login_history_popup"), null);
                holder = new ViewHolder();
                holder.accountText = convertView.findViewById(RUtils.addRInfo("id", "buer_history_account"));

                holder.selectIcon = convertView.findViewById(RUtils.addRInfo("id", "buer_account_is_select"));
                holder.deleteIcon = convertView.findViewById(RUtils.addRInfo("id", "buer_iv_del_account"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                // The row position is also set as the id of the row and its child views.
                convertView.setId(position);
                holder.setViewIds(position);
                Log.i("name : " + name);
                holder.accountText.setText(mList.get(position).getU());
                holder.selectIcon.setVisibility(View.GONE);
                holder.accountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a row fills both inputs, then deletes and re-saves that account
                        // in AccountStore, reloads mList and redraws the list.
                        pop.dismiss();
                        mET_Account.setText(name);
                        mET_PassWord.setText(psd);
                        AccountStore.deleteAccount(mActivity, name);
                        AccountStore.saveAccount(getContext(), name, psd, true);
                        initsetAccount();
                        mAdapter.notifyDataSetChanged();
                    }
                });

                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting removes the account from AccountStore and reloads mList; the
                        // inputs are cleared only when they show the deleted name, compared after
                        // trimming the typed text.
                        AccountStore.deleteAccount(mActivity, name);
                        initsetAccount();

                        if (name.equals(mET_Account.getText().toString().trim())) {
                            mET_Account.setText("");
                            mET_PassWord.setText("");
                        }

                        AccountHistoryAdapter.this.notifyDataSetChanged();

                    }
                });

            }
            return convertView;
        }

        /**
         * Caches the row's views in its tag so recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            TextView accountText;
            ImageView deleteIcon;
            ImageView selectIcon;

            void setViewIds(int id) {
                accountText.setId(id);
                selectIcon.setId(id);
                deleteIcon.setId(id);
            }
        }
    }
}
