/*
 * Shows the attributes of one map feature, or of a history record, as a read-only form. onCreate
 * takes either a GisPropertyInfo parcel or a serialized attribute map with a layer name, sets the
 * title from it, and hands graphicMap to a background task. That task reads the GIS field
 * definitions and turns the attributes into short-text or image controls through
 * resolveGraphicMap. On success, initForm puts the controls into a single group of a form bean and
 * adds a FlowBeanFragment to display it.
 */
package com.ixderex.module.gis;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixderex.BaseActivity;
import com.ixderex.common.util.GisUtil;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;
import com.ixderex.module.customform.module.FlowBeanFragment;
import com.ixderex.module.lq.casereport.CaseReportActivity;
import com.ixderex.module.lq.discoveryhistory.GisPropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ElementDetailActivity extends BaseActivity {
	HashMap<String, String> graphicMap;
	FlowBeanFragment mFlowBeanFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = "";
		if(getIntent().hasExtra("gisPropertyInfo")) {
			GisPropertyInfo info = getIntent().getParcelableExtra("gisPropertyInfo");
			graphicMap = info.convert2Map(info.type.equalsIgnoreCase("新增"));
			title = "历史记录";
		}else {
			// Unchecked cast; if the extra is absent, graphicMap stays null and no form is ever
			// built.
			graphicMap = (HashMap<String, String>) getIntent().getSerializableExtra("graphicMap");
			title = getIntent().getStringExtra("layerName");
			// With no layerName extra, the title falls back to the layer-name marker value stored
			// inside the map itself.
			if(TextUtils.isEmpty(title) && graphicMap != null && graphicMap.containsKey("$图层名称$"))
				title = graphicMap.get("$图层名称$");
		}
		getBaseTextView().setText(title);
		
		// Field lookup and attribute resolution run in doInBackground; the form is only built in
		// onSuccess.
		if(graphicMap!=null) {
			new MyBaseTask<String, Integer, ArrayList<GDControl>>(this) {
				protected ArrayList<GDControl> doInBackground(String... params) {
					LinkedHashMap<String, String> fields = GisUtil.getGISFields();
					return resolveGraphicMap(graphicMap, fields);
				};
				@Override
				protected void onSuccess(ArrayList<GDControl> result) {
					initForm(result);
				}
			}.myExecute();
		}
	}

	/**
	 * Iterates in the LinkedHashMap's field order, so controls appear in GIS field order. Example:
	 * fields {A:"Name", Files:"Photos"} and attrs {A:"", Files:"x;y", B:"z"} give Name="-" and an
	 * image control "x,y"; B is dropped because it has no field entry. With no fields (they could
	 * not be read), every attribute is shown under its own name.
	 */
	protected ArrayList<GDControl> resolveGraphicMap(HashMap<String, String> attrMap, LinkedHashMap<String, String> fieldMaps) {
		ArrayList<GDControl> components = new ArrayList<>();
		try {
			// A null field map is treated like an empty one, which makes the attribute keys
			// themselves drive the loop.
			if(fieldMaps==null)
				fieldMaps = new LinkedHashMap<>();
			Object[] keys;
			if(fieldMaps.size()==0) 
				keys = attrMap.keySet().toArray();
			else
				keys = fieldMaps.keySet().toArray();
			int length = keys.length;
			for (int i = 0; i < length; i++) {
				String key = (String) keys[i];
				if(attrMap.containsKey(key)) {
					String val = attrMap.get(key);
					// Keys wrapped in $ are internal markers, such as the one onCreate reads for
					// the title, so they are never shown as fields.
					if(key.startsWith("$") && key.endsWith("$"))
						continue;
					String text = fieldMaps.containsKey(key) ? fieldMaps.get(key) : key;
					if(key.equalsIgnoreCase("Files")) {
						GDControl control = new GDControl(text, "图片", val.replace(";", ","), true);
						control.isComponentImage = true;
						components.add(control);
					}else {
						// The literal text "null" is treated like an empty value and shown as "-".
						if(TextUtils.isEmpty(val) || val.equalsIgnoreCase("null"))
							val = "-";
						components.add(new GDControl(text, "短文本", val, true));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return components;
	}
	/**
	 * 表单初始化
	 */
	private void initForm(ArrayList<GDControl> components) {
		GDFormBean mGDFormBean = new GDFormBean();
		GDGroup group = new GDGroup();
		// All controls go into one group, and the form bean holds only that group.
		group.Controls = components.toArray(new GDControl[components.size()]);
		mGDFormBean.Groups = new GDGroup[] {group};
		mFlowBeanFragment = new FlowBeanFragment();
		Bundle b = new Bundle();
		b.putParcelable("GDFormBean", mGDFormBean);
		mFlowBeanFragment.setArguments(b);
		mFlowBeanFragment.setCls(CaseReportActivity.class);
		mFlowBeanFragment.setAddEnable(true);
		addFragment(mFlowBeanFragment);
	}
}
