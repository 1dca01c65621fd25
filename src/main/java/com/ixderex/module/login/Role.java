/*
 * Plain data holder for a role's id, name and remark text.
 */
package com.ixderex.module.login;

public class Role {


    public long roleId;
    public String roleName;
    public String remark;
}
