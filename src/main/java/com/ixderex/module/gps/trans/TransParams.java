/*
 * Collects the transform type codes, a middleLine value and the nested parameter holders in one
 * object, and clone deep-copies the whole tree through Gson.
 */
package com.ixderex.module.gps.trans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class TransParams {
	public short transType;
	public short ellipseType;
	public int rev;
	public double middleLine;

	public SEVENTWO seven_two_rev;
	public SEVENTWO seven_two;
	public FOURPARAM four_param;
	public TWOPARAM two_param;
	public SIXPARAM six_param;
	public SEVENFOUR seven_four;

	@Override
	public TransParams clone() {
		try {
			// 通过 JSON 序列化实现深拷贝
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			String json = gson.toJson(this);
			return gson.fromJson(json, TransParams.class);
		} catch (Exception e) {
			e.printStackTrace();
			return this;
		}
	}
}
