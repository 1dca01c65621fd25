/*
 * Both fields have defaults, so an unset result means no transition and an empty message.
 */
package com.ixderex.module.lq.common;

public class PostResult {
    // 返回，如果为true，则进行下一步
    public boolean transition = false;

    // 提示信息
    public String message = "";
}
