package com.hikvision.vmsnetsdk;

/** Stand-in for the Hikvision VMSNetSDK ServerConfig: getServerConfig fills in nothing here. */
public class ServerConfig {
}
