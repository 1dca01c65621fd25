package com.ixderex.module.lq.caseprocedure;

/**
 * One step of a case's handling procedure, filled by CaseHandleProcedureFragment from an entry of
 * the flow instance's "track" array and shown as one row of the time line.
 */
public class EventLogItem {
	public String EventCode;	// 记录编号 (recordId)
	public String NodeName;		// 环节名称 (fromNodeName)
	public String OperDepart;	// 承办人角色 (userInfo.role)
	public String OperName;		// 承办人姓名 (userInfo.cname)
	public String OperTime;		// 办理时间 (transitionTime)
	public String Description;	// 办理意见 (opinion)
	public String Direction;	// "-1" 回退, "1" 前进
	public String FlowName;		// 流程名称, shown before the node name when set
}
