package com.ixderex.entity;

import com.ixderex.MyApplication;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.widget.customview.ImageTextView;
import com.ixderex.module.login.UserBean;

/**
 * Built-in default values of label controls, written in a form as "$name$": the logged-in
 * user's $用户名$, $用户ID$, $部门$, $电话$, and $当前时间$ / $当前日期$. An unknown name gives "".
 */
public class BuildInField {

    public static String getValue(ImageTextView view, String field) {
        String name = field.replace("$", "");
        switch (name) {
            case "当前时间":
                return BaseClassUtil.getSystemTime();
            case "当前日期":
                return BaseClassUtil.getSystemDate();
        }
        UserBean user = MyApplication.getInstance().getUserBean();
        if (user == null) {
            return "";
        }
        switch (name) {
            case "用户名":
                return BaseClassUtil.valueOf(user.TrueName);
            case "用户ID":
                return String.valueOf(user.UserID);
            case "部门":
                return BaseClassUtil.valueOf(user.Department);
            case "电话":
                return BaseClassUtil.valueOf(user.MobileNo);
            default:
                return "";
        }
    }
}
