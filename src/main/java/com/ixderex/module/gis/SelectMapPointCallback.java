/*
 * Map callback that, when its message arrives, puts a point-selection menu built from the stored
 * context, location and tag onto the inherited arcGISFrame. It returns that menu's
 * onOptionsItemSelected result.
 */
package com.ixderex.module.gis;

import android.content.Context;
import android.os.Message;

import com.ixderex.entity.BaseMapCallback;
import com.ixderex.module.gis.toolbar.BaseMapMenu;
import com.ixderex.module.gis.toolbar.SelectPointMapMenu;

public class SelectMapPointCallback extends BaseMapCallback {
	private Context context;
	private String loc, tag;

	public SelectMapPointCallback(Context context, String loc, String tag) {
		this.context = context;
		this.loc = loc;
		this.tag = tag;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		BaseMapMenu mapMenu = new SelectPointMapMenu(arcGISFrame, context, loc, tag);
		// Assigned before the menu is triggered, so the frame already holds it as its current
		// menu.
		arcGISFrame.mapMenu = mapMenu;
		return mapMenu.onOptionsItemSelected();
	}

}
