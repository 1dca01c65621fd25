package com.ixderex.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a list request: ResultCode > 0 is success (200), <= 0 an error (-200, -404) with
 * ResultMessage; DataList is never null.
 */
public class ResultData<T> {
    public int ResultCode;
    public String ResultMessage;
    public List<T> DataList = new ArrayList<T>();
}
