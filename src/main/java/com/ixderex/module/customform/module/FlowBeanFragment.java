package com.ixderex.module.customform.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixderex.R;
import com.ixderex.common.util.Battle360Util;
import com.ixderex.common.widget.customview.FeedBackView;
import com.ixderex.common.widget.customview.ImageFragmentView;
import com.ixderex.common.widget.fragment.MediaListFragment;
import com.ixderex.db.DatabaseHelper;
import com.ixderex.entity.BaseReportEntity;
import com.ixderex.entity.FeedItem;
import com.ixderex.module.customform.entity.GDControl;
import com.ixderex.module.customform.entity.GDFormBean;
import com.ixderex.module.customform.entity.GDGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a form (argument "GDFormBean") as one row per control, built by the controls
 * themselves, under a title per group, and reads the values back. It works on the very
 * GDControl objects of the bean in its arguments, so listeners and changes the screen makes on
 * them reach the rows. With the argument "CacheSearchParam" (a where clause on the drafts'
 * userId and key) the draft saved by saveCacheData fills the controls' values first.
 */
public class FlowBeanFragment extends Fragment {

	/**
	 * Told once, when all the rows exist.
	 */
	public interface BeanFragmentOnCreate {
		void onCreated();
	}

	private GDFormBean bean;
	private Class<?> cls;
	private boolean addEnable = true;
	private BeanFragmentOnCreate beanFragmentOnCreate;
	private boolean createdNotified = false;
	private View root;
	/** The controls that got a row, and their rows, in form order. */
	private final List<GDControl> controls = new ArrayList<>();
	private final List<View> views = new ArrayList<>();

	/**
	 * The screen class, handed to the map-pick controls (坐标, 坐标V2, 二维码扫描).
	 */
	public void setCls(Class<?> cls) {
		this.cls = cls;
	}

	/**
	 * Whether the media controls may add files.
	 */
	public void setAddEnable(boolean addEnable) {
		this.addEnable = addEnable;
	}

	public void setBeanFragmentOnCreate(BeanFragmentOnCreate beanFragmentOnCreate) {
		this.beanFragmentOnCreate = beanFragmentOnCreate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args == null)
			return;
		bean = (GDFormBean) args.get("GDFormBean");
		String cacheSearchParam = args.getString("CacheSearchParam");
		if (bean != null && !TextUtils.isEmpty(cacheSearchParam))
			restoreCacheData(cacheSearchParam);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.flow_bean_fragment, container, false);
			buildForm(inflater, (LinearLayout) root.findViewById(R.id.flow_bean_form));
		} else if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!createdNotified) {
			createdNotified = true;
			if (beanFragmentOnCreate != null)
				beanFragmentOnCreate.onCreated();
		}
	}

	private void buildForm(LayoutInflater inflater, LinearLayout form) {
		if (bean == null || bean.Groups == null)
			return;
		FragmentActivity activity = getActivity();
		for (GDGroup group : bean.Groups) {
			if (group == null || group.Controls == null)
				continue;
			boolean titled = TextUtils.isEmpty(group.Name);
			for (GDControl control : group.Controls) {
				if (control == null)
					continue;
				View view = buildView(activity, control);
				if (view == null)
					continue;
				if (!titled) {
					TextView title = (TextView) inflater.inflate(R.layout.flow_bean_group_title, form, false);
					title.setText(group.Name);
					form.addView(title);
					titled = true;
				}
				if ("false".equalsIgnoreCase(control.IsVisible))
					view.setVisibility(View.GONE);
				form.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				controls.add(control);
				views.add(view);
			}
		}
	}

	/**
	 * The control's row: media and attachment controls get the media folder, the map-pick ones
	 * the screen class; null when the control's type has no view (or building it failed).
	 */
	private View buildView(FragmentActivity activity, GDControl control) {
		try {
			if (control.isFragmentType() || "附件".equals(control.Type))
				return control.createParamsView(activity,
						Battle360Util.getFixedPath(Battle360Util.GlobalPath.Media), addEnable);
			if ("坐标".equals(control.Type) || "坐标V2".equals(control.Type) || "二维码扫描".equals(control.Type))
				return control.createParamsView(activity, cls, addEnable);
			return control.createView(activity);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The row of the control with that Name, or null.
	 */
	public View findViewByName(String name) {
		for (int i = 0; i < controls.size(); i++) {
			if (controls.get(i).Name.equals(name))
				return views.get(i);
		}
		return null;
	}

	private String valueOf(int index) {
		View view = views.get(index);
		return view instanceof FeedBackView ? ((FeedBackView) view).getValue() : controls.get(index).Value;
	}

	/**
	 * One item per row (Name, Type, the row's current value; media rows give their file names
	 * relative to the media folder). In mode 1 a visible must-fill control (Validate "1") left
	 * empty stops it: a message names the field and null is returned. Other modes read every
	 * value as it is.
	 */
	public List<FeedItem> getFeedbackItems(int mode) {
		List<FeedItem> items = new ArrayList<>();
		for (int i = 0; i < controls.size(); i++) {
			GDControl control = controls.get(i);
			View view = views.get(i);
			String value = valueOf(i);
			if (mode == 1 && "1".equals(control.Validate) && view.getVisibility() == View.VISIBLE
					&& TextUtils.isEmpty(value)) {
				String label = view instanceof FeedBackView ? ((FeedBackView) view).getKey() : control.DisplayName;
				if (getActivity() != null)
					Toast.makeText(getActivity(), label + "不能为空", Toast.LENGTH_SHORT).show();
				return null;
			}
			items.add(new FeedItem(control.Name, control.Type, value));
		}
		return items;
	}

	/**
	 * The absolute paths of all the form's media files, joined by commas.
	 */
	public String getAbsolutePaths() {
		return joinMedia(true);
	}

	/**
	 * The form's media files relative to the media folder, joined by commas.
	 */
	public String getRelativePaths() {
		return joinMedia(false);
	}

	private String joinMedia(boolean absolute) {
		List<String> parts = new ArrayList<>();
		for (View view : views) {
			if (!(view instanceof ImageFragmentView))
				continue;
			MediaListFragment fragment = ((ImageFragmentView) view).getFragment();
			if (fragment == null)
				continue;
			String paths = absolute ? fragment.getAbsolutePaths() : fragment.getRelativePaths();
			if (!TextUtils.isEmpty(paths))
				parts.add(paths);
		}
		return TextUtils.join(",", parts);
	}

	/**
	 * Keeps the current values as the user's draft under the key, in place of any earlier one.
	 * Nothing is kept before the rows exist.
	 */
	public void saveCacheData(long userId, String key) {
		if (views.isEmpty())
			return;
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < controls.size(); i++)
			values.put(controls.get(i).Name, valueOf(i));
		deleteCacheData(userId, key);
		new BaseReportEntity(new Gson().toJson(values), userId, key).insert();
	}

	/**
	 * Drops the user's draft under the key.
	 */
	public void deleteCacheData(long userId, String key) {
		DatabaseHelper.getInstance().getSqLiteDatabase().delete(DatabaseHelper.getTableName(BaseReportEntity.class),
				"userId=? and key=?", new String[] { String.valueOf(userId), key });
	}

	/**
	 * Gives each control the value its Name has in the draft the clause finds, if any.
	 */
	private void restoreCacheData(String cacheSearchParam) {
		try {
			BaseReportEntity draft = DatabaseHelper.getInstance().queryScalar(BaseReportEntity.class, cacheSearchParam);
			if (draft == null || TextUtils.isEmpty(draft.getData()))
				return;
			Map<String, String> values = new Gson().fromJson(draft.getData(),
					new TypeToken<Map<String, String>>() {
					}.getType());
			for (GDGroup group : bean.Groups) {
				if (group == null || group.Controls == null)
					continue;
				for (GDControl control : group.Controls) {
					if (control != null && values.containsKey(control.Name))
						control.Value = values.get(control.Name) == null ? "" : values.get(control.Name);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
