/*
 * Plain public-field record with no behaviour. Entries link upward through parentFunId, which is
 * an int while funId is a long.
 */
package com.ixderex.module.login;

public class FunGroup {
    /**
     * 功能Id
     */
    public long funId;

    /**
     * 上级功能Id
     */
    public int parentFunId;

    /**
     * 功能名称
     */
    public String funName;

    /**
     * 功能图标
     */
    public String funIcon;

    /**
     * 功能编号
     */
    public String funCode;

    /**
     * 功能类型
     */
    public short funType;

    /**
     * 功能参数
     */
    public String funParam;
}
