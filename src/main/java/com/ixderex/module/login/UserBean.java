package com.ixderex.module.login;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the login reply describes it. Login keeps it in the config table under
 * "UserBean"; MyApplication.startMyMainService hands it to the services as toString(), which is
 * the Gson JSON that fromString reads back.
 */
public class UserBean {
    public long UserID;
    public String Token = "";
    public String TrueName = "";
    public String Department = "";
    public String HomeTel = "";
    public String MobileNo = "";
    public List<Role> Roles = new ArrayList<>();
    public List<FunGroup> FunGroups = new ArrayList<>();
    public List<GridInfo> GridInfos = new ArrayList<>();

    /**
     * True when the name or the remark of one of the user's roles contains the given text.
     */
    public boolean hasRole(String namePart) {
        if (Roles == null) {
            return false;
        }
        for (Role role : Roles) {
            if (role != null && (contains(role.roleName, namePart) || contains(role.remark, namePart))) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }

    /**
     * Leaders are the users with a role whose name or remark contains "领导".
     */
    public boolean isLeader() {
        return hasRole("领导");
    }

    public static UserBean fromString(String json) {
        return new Gson().fromJson(json, UserBean.class);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
