/*
 * Map callback that, when its message arrives, installs a ShowPointMapMenu built from the stored
 * location, title, text and tag on the inherited arcGISFrame. It returns that menu's
 * onOptionsItemSelected result. The fields are protected, so subclasses can read them.
 */
package com.ixderex.module.gis;

import android.content.Context;
import android.os.Message;

import com.ixderex.entity.BaseMapCallback;
import com.ixderex.module.gis.toolbar.BaseMapMenu;
import com.ixderex.module.gis.toolbar.ShowPointMapMenu;

public class ShowMapPointCallback extends BaseMapCallback {
	protected Context context;
	protected String loc, title, text, tag;
	protected int pos;

	public ShowMapPointCallback(Context context, String loc, String title, String text, int pos) {
		// Without a tag, an empty string is passed rather than null.
		this(context, loc, title, text, pos, "");
	}

	public ShowMapPointCallback(Context context, String loc, String title, String text, int pos, String tag) {
		this.context = context;
		this.loc = loc;
		this.title = title;
		this.text = text;
		this.pos = pos;
		this.tag = tag;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		BaseMapMenu mapMenu = new ShowPointMapMenu(arcGISFrame, context, loc, title, text, tag);
		arcGISFrame.mapMenu = mapMenu;
		return mapMenu.onOptionsItemSelected();
	}

}
