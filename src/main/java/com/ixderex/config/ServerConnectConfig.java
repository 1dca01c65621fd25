package com.ixderex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The server address and log-in settings, saved in the SharedPreferences "LoginInfo". The base
 * path of every server URL is "http://<ip>:<port><contextPath>".
 */
public class ServerConnectConfig {

    public static final String PREFS_NAME = "LoginInfo";
    public static final String KEY_IP = "ip";
    public static final String KEY_PORT = "port";
    public static final String KEY_CONTEXT_PATH = "contextPath";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_PASSWORD = "password";

    private static final ServerConnectConfig instance = new ServerConnectConfig();

    private String ip = "127.0.0.1";
    private String port = "8080";
    /** Appended after the port, e.g. "" or "/urban". */
    private String contextPath = "";
    private String userName = "";
    private String password = "";
    private String gpsReceiver = "";

    public static ServerConnectConfig getInstance() {
        return instance;
    }

    public String getBaseServerPath() {
        return "http://" + ip + ":" + port + contextPath;
    }

    /**
     * Restores the saved settings (keeping the current values where none are saved); the saved
     * password only when withPassword is set.
     */
    public void loadLoginInfo(Context context, boolean withPassword) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ip = sp.getString(KEY_IP, ip);
        port = sp.getString(KEY_PORT, port);
        contextPath = sp.getString(KEY_CONTEXT_PATH, contextPath);
        userName = sp.getString(KEY_USER_NAME, userName);
        if (withPassword) {
            password = sp.getString(KEY_PASSWORD, password);
        }
    }

    /** Sets and saves the server address and the user's log-in name and password. */
    public void saveLoginInfo(Context context, String ip, String port, String userName, String password) {
        this.ip = ip;
        this.port = port;
        this.userName = userName;
        this.password = password;
        save(context);
    }

    private void save(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_IP, ip)
                .putString(KEY_PORT, port)
                .putString(KEY_CONTEXT_PATH, contextPath)
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_PASSWORD, password)
                .apply();
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /** The GPS source the logged-in user's settings name ("GpsReceiver" config value). */
    public void setGpsReceiver(String gpsReceiver) {
        this.gpsReceiver = gpsReceiver;
    }

    /**
     * The settings as a Bundle for the background services: "ip", "port", "contextPath",
     * "userName", "gpsReceiver" and "baseServerPath".
     */
    public Bundle getServerConfigInfo() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_IP, ip);
        bundle.putString(KEY_PORT, port);
        bundle.putString(KEY_CONTEXT_PATH, contextPath);
        bundle.putString(KEY_USER_NAME, userName);
        bundle.putString("gpsReceiver", gpsReceiver);
        bundle.putString("baseServerPath", getBaseServerPath());
        return bundle;
    }
}
