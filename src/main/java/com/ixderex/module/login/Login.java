/*
 * Saves the server address and account the user types, then posts them with the app version as
 * JSON to the login endpoint on a background task. The reply is read into LoginResult, and
 * onLoginResult either shows an error or calls enter. enter stores the user, applies the saved
 * settings, sets the product title and opens one of two home screens chosen by the user's roles.
 * The server address and account are saved before the request is sent, so they are kept even when
 * the login fails.
 */
package com.ixderex.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.NetUtil;
import com.ixderex.config.Product;
import com.ixderex.config.ServerConnectConfig;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.ArcGISFrame;
import com.ixderex.module.lqboss.BossHomePageActivity;
import com.ixderex.module.systemsetting.customsetting.CustomSettingFragment;

/**
 * The launcher screen. Saves the server address and the account, posts a LoginUser to
 * /AuthenticationServer/login, keeps the reply's user as "UserBean" in the config table and opens
 * the leader's home (BossHomePageActivity) or the field worker's map (ArcGISFrame).
 */
public class Login extends FragmentActivity implements View.OnClickListener {

    /**
     * Bound once in onCreate; onClick reads them, and showMessage writes the result or error into
     * tvLoginMessage.
     */
    private EditText etUserName, etPassword, etServerIp, etServerPort;
    private TextView tvLoginMessage;

    /** The reply of /AuthenticationServer/login. */
    static class LoginResult {
        /**
         * Gson fills these fields by name from the reply; a reply with success true but no user is
         * still treated as a failure.
         */
        boolean success;
        String message;
        UserBean user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etServerIp = (EditText) findViewById(R.id.etServerIp);
        etServerPort = (EditText) findViewById(R.id.etServerPort);
        tvLoginMessage = (TextView) findViewById(R.id.tvLoginMessage);

        // MyApplication.onCreate restored the saved settings through loadLoginInfo.
        ServerConnectConfig config = ServerConnectConfig.getInstance();
        // Prefills every field from the saved settings, so a returning user only has to tap the
        // button.
        etServerIp.setText(config.getIp());
        etServerPort.setText(config.getPort());
        etUserName.setText(config.getUserName());
        etPassword.setText(config.getPassword());

        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String userName = etUserName.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count as part of it; the
        // name, address and port are trimmed.
        String password = etPassword.getText().toString();
        String ip = etServerIp.getText().toString().trim();
        String port = etServerPort.getText().toString().trim();
        // The credentials are checked before the server address, so only one message shows at a
        // time.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            showMessage("请输入用户名和密码");
            return;
        }
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            showMessage("请输入服务器地址和端口");
            return;
        }
        // Clearing the text also hides the message view.
        showMessage("");
        // Saved before the request goes out, so whatever was typed is kept even if the login then
        // fails.
        ServerConnectConfig.getInstance().saveLoginInfo(this, ip, port, userName, password);

        LoginUser loginUser = new LoginUser();
        loginUser.username = userName;
        loginUser.password = password;
        // The version is the package versionName read as a Float, e.g. "2.1" gives 2.1.
        loginUser.version = getVersion();
        new LoginTask(this).myExecute(new Gson().toJson(loginUser));
    }

    private Float getVersion() {
        try {
            return Float.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            return 1.0F;
        }
    }

    private void showMessage(String message) {
        tvLoginMessage.setText(message);
        // An empty message hides the view instead of leaving an empty gap.
        tvLoginMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    private void onLoginResult(LoginResult result) {
        // null comes from doInBackground when the request or parsing threw, or when Gson read an
        // empty reply.
        if (result == null) {
            showMessage("无法连接服务器，请检查服务器地址和端口");
        } else if (!result.success || result.user == null) {
            // The server's own message is preferred; the generic wrong-password text is used only
            // when it sends none.
            showMessage(TextUtils.isEmpty(result.message) ? "用户名或密码错误" : result.message);
        } else {
            enter(result.user);
        }
    }

    private void enter(UserBean user) {
        // The user is stored in the config table first, so it is in place before the next screen
        // opens.
        MyApplication.getInstance().putConfigValue("UserBean", user);
        CustomSettingFragment.applySavedSettings(this);
        boolean leader = user.isLeader();
        // Title is set before the next activity starts, because NavigationActivity reads it in its
        // onCreate.
        Product.getInstance().Title = getProductTitle(user);
        startActivity(new Intent(this, leader ? BossHomePageActivity.class : ArcGISFrame.class));
        // Finishing removes the login screen, so Back from the home screen does not return here.
        finish();
    }

    /**
     * The subsystem the user works in, read by the menus: leaders supervise, law-enforcement
     * officers (a role containing "执法" and none containing "监督") get the law-enforcement
     * screens, everyone else the supervision screens.
     */
    static String getProductTitle(UserBean user) {
        if (user.isLeader()) {
            return "领导移动督办子系统";
        }
        // For example, roles "执法队员" and "监督员" give the supervision title, because a role
        // containing "监督" takes precedence over one containing "执法".
        if (user.hasRole("执法") && !user.hasRole("监督")) {
            return "移动执法子系统";
        }
        return "移动督查子系统";
    }

    private class LoginTask extends MyBaseTask<String, Integer, LoginResult> {
        LoginTask(Context context) {
            super(context, true, "正在登录...");
        }

        @Override
        protected LoginResult doInBackground(String... params) {
            try {
                // params[0] is the LoginUser JSON built in onClick.
                String url = ServerConnectConfig.getInstance().getBaseServerPath() + "/AuthenticationServer/login";
                String reply = NetUtil.executeHttpPost(url, params[0]);
                return new Gson().fromJson(reply, LoginResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onSuccess(LoginResult result) {
            onLoginResult(result);
        }
    }
}
