/*
 * Logs in to a video management server on a background thread, then walks its resource tree to
 * find one camera by id. doInBackground chooses the new-platform or the legacy login from the
 * server-config probe and stores the login data. It then registers a callback on ResourceControl
 * and requests the root list; the callback descends through control units and records the matching
 * camera. The task returns whatever camera the callback has recorded by the time the root request
 * returns, and onPostExecute logs that result and writes the log file.
 */
package com.ixderex.hkvideo.app;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.ServerConfig;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.ixderex.MyApplication;
import com.ixderex.hkvideo.callback.MsgCallback;
import com.ixderex.hkvideo.data.Config;
import com.ixderex.hkvideo.data.TempData;
import com.ixderex.hkvideo.resource.ResourceControl;
import com.ixderex.hkvideo.utils.Logger;

import java.util.Iterator;
import java.util.List;

public class LiveReadyTask extends AsyncTask<String, Integer, CameraInfo>
{
	private ServInfo servInfo;
	CameraInfo cameraInfo;
	Logger logger = new Logger("task");
	private int pRegionId;
	private int pCtrlUnitId;
	private int pResType = 3;
	ResourceControl rc = new ResourceControl();

	private String clearDomainAddress(String pDomainAddress)
	{
		if (TextUtils.isEmpty(pDomainAddress))
			return null;
		String domainAddress = pDomainAddress;
		if (domainAddress.contains("http://") || domainAddress.contains("https://"))
		{
			String[] url = domainAddress.split("//");
			if (url.length >= 2)
			{
				domainAddress = url[1];
			}
		}
		if (domainAddress.contains(":"))
		{
			String[] url = domainAddress.split(":");
			return url[0];
		}
		else if (!domainAddress.contains(":") && domainAddress.contains("/"))
		{
			String[] url = domainAddress.split("/");
			return url[0];
		}
		else
		{
			return domainAddress;
		}
	}

	@Override
	protected CameraInfo doInBackground(String... params)
	{
		servInfo = new ServInfo();
		final ServerConfig serverConfig = new ServerConfig();
		// 服务器地址
		final String serverAddr = params[0];
		// 用户名
		String userName = params[1];
		// 密码
		String psw = params[2];
		// 监控点ID
		final String cameraID = params[3];
		// 校验码
		String verifCode = "";
		String macAddr = MyApplication.getInstance().getMacAddr();
		Config.getIns().setServerAddr(serverAddr);
		boolean config = VMSNetSDK.getInstance().getServerConfig(serverAddr,
				serverConfig, true);
		logger.appendLog(String.valueOf(config) + "\n");
		boolean result;
		// true 表示使用新鉴权平台
		if (config)
		{
			result = VMSNetSDK.getInstance().safeLoginNewPlatform(serverAddr,
					userName, psw, macAddr, 3, "5060", verifCode,
					servInfo.getVerifCodeKey(), servInfo, serverConfig);
		}
		else
		{
			// The legacy login needs the bare host as its domain argument.
			String domainAddress = clearDomainAddress(serverAddr);
			result = VMSNetSDK.getInstance().login(serverAddr, userName, psw,
					macAddr, servInfo, domainAddress);
		}
		logger.appendLog(servInfo == null ? "null" : servInfo);
		if (result)
		{
			TempData.getInstance().setLoginData(servInfo);

			// 接口回调
			rc.setCallback(new MsgCallback()
			{
				@Override
				public void onMsg(int msgType, Object msg)
				{
					if ((msg == null) || (!(msg instanceof List)))
					{
						return;
					}
					List<?> list = (List<?>) msg;
					if (list.size() == 0)
					{
						return;
					}
					logger.appendLog(msg);
					Object first = list.get(0);
					// Stays -1 unless a control unit is chosen; this local shadows the field of
					// the same name.
					int pRegionId = -1;
					if (first instanceof ControlUnitInfo)
					{
						ControlUnitInfo unit = (ControlUnitInfo) first;
						// Below the top level, the code only descends into the unit named "固定点位";
						// at the top level it takes the first unit's id. parseInt throws if the id
						// is not numeric.
						if (!unit.getParentID().equalsIgnoreCase("0")) // 不是第一层
						{
							Iterator<?> it = list.iterator();
							ControlUnitInfo child;
							while (it.hasNext())
							{
								// Assumes every element of the list is a ControlUnitInfo once the
								// first one is.
								child = (ControlUnitInfo) it.next();
								if (child.getName().equalsIgnoreCase("固定点位"))
								{
									pRegionId = Integer.parseInt(child
											.getControlUnitID());
									break;
								}
							}
						}
						else
						{
							pRegionId = Integer.parseInt(unit.getControlUnitID());
						}
						// No matching unit was found, so the walk stops here without another
						// request.
						if (pRegionId == -1)
						{
							return;
						}
						rc.reqResList(ResourceControl.RES_TYPE_CTRL_UNIT, pRegionId);
						return;
					}
					else if (first instanceof CameraInfo)
					{
						CameraInfo camera;
						Iterator<?> it = list.iterator();
						while (it.hasNext())
						{
							camera = (CameraInfo) it.next();
							// Case-insensitive match; the first matching camera wins and is also
							// stored in TempData.
							if (camera.getId()
									.equalsIgnoreCase(cameraID))
							{
								TempData.getIns().setCameraInfo(camera);
								cameraInfo = camera;
								break;
							}
						}
					}
					return;
				}
			});
			// Starts the tree walk at the root with id 0; each callback step issues the next
			// request.
			rc.reqResList(ResourceControl.RES_TYPE_ROOT, 0);
		}
		else
		{
			return null;
		}
		// Null if no camera matched by the time the request returned.
		return cameraInfo;
	}

	@Override
	protected void onPostExecute(CameraInfo result)
	{
		logger.appendLog(result == null ? "null" : result);
		logger.writeFile();
	}

}
