/*
 * A map menu that contributes nothing: option selection is never handled (false) and it supplies
 * no title view (null).
 */
package com.ixderex.module.gis.toolbar;

import android.view.View;

import com.ixderex.module.gis.ArcGISFrame;

public class EmptyDefinedMapMenu extends BaseMapMenu {

	public EmptyDefinedMapMenu(ArcGISFrame arcGISFrame) {
		super(arcGISFrame);
	}

	@Override
	public boolean onOptionsItemSelected() {
		return false;
	}

	@Override
	public View initTitleView() {
		return null;
	}
}
