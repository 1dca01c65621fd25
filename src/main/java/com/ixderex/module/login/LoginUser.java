/*
 * Plain credential record. version is a boxed Float and may be null.
 */
package com.ixderex.module.login;

public class LoginUser {
    /**
     * 用户名
     */
    public String username;

    /**
     * 密码
     */
    public String password;

    /**
     * 版本
     */
    public Float version;
}
