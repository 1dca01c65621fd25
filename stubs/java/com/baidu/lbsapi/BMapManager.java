package com.baidu.lbsapi;

/**
 * Stand-in for the Baidu map SDK's BMapManager (an outside map engine). The app only declares a
 * field of this type and never creates one.
 */
public class BMapManager {
}
