package com.ixderex.module.contact;

import java.util.List;

/**
 * One department of the tree that /AuthenticationServer/depart/1?subDeparts=true&returnTree=true
 * &returnUser=true returns: its name, its own people and its sub-departments.
 */
public class GroupInfo {
	public String departName;
	public List<UserInfo> users;
	public List<GroupInfo> group;
}
