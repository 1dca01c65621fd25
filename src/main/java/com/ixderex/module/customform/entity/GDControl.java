/*
 * Describes one field of a configurable form and turns it into an Android input view. Fields
 * arrive from a string map, from the convenience constructors or from a Parcel. createView or
 * createParamsView then dispatches on Type to a private builder. That builder makes a custom view,
 * tags it with this control, fills it from Value with DefaultValues or ConfigInfo as fallbacks,
 * and wires pickers, list dialogs, base-map callbacks or background geocoding. Picked values
 * mostly stay in the views and are not copied back into Value; read-only ordinary types become
 * plain text views.
 */
package com.ixderex.module.customform.entity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.ixderex.MyApplication;
import com.ixderex.R;
import com.ixderex.common.util.BaseClassUtil;
import com.ixderex.common.widget.attach.AttachFileFragment;
import com.ixderex.common.widget.customview.ImageButtonView;
import com.ixderex.common.widget.customview.ImageCheckBoxView;
import com.ixderex.common.widget.customview.ImageDotView;
import com.ixderex.common.widget.customview.ImageEditButtonView;
import com.ixderex.common.widget.customview.ImageEditView;
import com.ixderex.common.widget.customview.ImageFragmentView;
import com.ixderex.common.widget.customview.ImageRadioButtonView;
import com.ixderex.common.widget.customview.ImageSwitchView;
import com.ixderex.common.widget.customview.ImageTextView;
import com.ixderex.common.widget.fragment.ListCheckBoxDialogFragment;
import com.ixderex.common.widget.fragment.ListDialogFragment;
import com.ixderex.common.widget.fragment.PhotoFragment;
import com.ixderex.common.widget.fragment.RecorderFragment;
import com.ixderex.common.widget.fragment.VideoFragment;
import com.ixderex.entity.BuildInField;
import com.ixderex.entity.Node;
import com.ixderex.entity.OnAsyncSelectorLoadFinishedListener;
import com.ixderex.entity.UpdateCurrentAddressEvent;
import com.ixderex.global.MyBaseTask;
import com.ixderex.module.gis.SelectMapPointCallback;
import com.ixderex.module.gis.ShowMapPointCallback;
import com.ixderex.module.gis.place.BDGeocoder;
import com.ixderex.module.gis.place.BDGeocoderResult;
import com.ixderex.module.gis.place.Poi;
import com.ixderex.module.gps.GpsReceiver;
import com.ixderex.module.gps.trans.GpsXYZ;
import com.ixderex.module.login.UserBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * Title:控件实体类
 * </p>
 * <p>
 * Description: 字段
 * </p>
 */
public class GDControl implements Parcelable {
	// 不需要新建参数传递界面的控件类型列表
	private static final List<String> NON_PARAM_CONTROLS = Collections.unmodifiableList(Arrays.asList("短文本", "时间",
			"日期", "多值", "保留字", "标签", "是否", "浮点型", "下拉框", "长文本", "日期框", "联动框", "百度地址", "当前地址", "时间v2",
			"选择器", "仅时间", "仅日期", "值选择器", "平铺值选择器", "站点选择器", "本人姓名", "本人部门", "常用语", "值复选器", "可编辑值选择器",
			"仅日期V2", "日期框V2", "绑定地址的坐标", "当前坐标", "距离", "动态值选择器", "二级选择器", "区域控件", "场站设备选择器", "设备选择",
			"人员选择器", "浓度"));
	/**
	 * Parcelable entry point: createFromParcel delegates to the private Parcel constructor, so the
	 * field order there has to stay in step with writeToParcel.
	 */
	public static final Parcelable.Creator<GDControl> CREATOR = new Parcelable.Creator<GDControl>() {
		public GDControl createFromParcel(Parcel source) {
			return new GDControl(source);
		}

		public GDControl[] newArray(int size) {
			return new GDControl[size];
		}
	};
	/**
	 * Travels with TriggerEvent and TriggerEventFields only through the parcel; no builder here
	 * reads them, and unlike the other strings they stay null when a constructor does not set
	 * them.
	 */
	public String TriggerProblemValue;
	// 是否只读
	public String IsRead = "false";
	// 显示名称
	public String DisplayName = "";
	// 类型
	public String Type = "";
	// 默认值
	public String DefaultValues = "";
	// 当前值
	public String Value = "";
	/**
	 * Another string that is written to and read from the parcel but not used by any builder in
	 * this class.
	 */
	public String UploadArgs = "";
	// 长短文本
	public int DisplayColSpan = 1;
	// 是否必填项
	public String Validate = "0";
	public String TriggerEvent;
	public String TriggerEventFields;
	// 数据库表的字段名称
	public String TableName = "";
	/**
	 * The coordinate, map-pick and scan buttons store this under "controlName" on the activity
	 * intent; the shorter constructors also reuse it as DisplayName.
	 */
	public String Name = "";
	/**
	 * Only copied through the parcel here; view building does not look at it.
	 */
	public String IsVisible = "";
	// 配置信息
	public String ConfigInfo = "";
	// 单位
	public String Unit = "";
	/**
	 * Any value containing "number" makes the distance, short-text and editable value-selector
	 * views accept floating-point input.
	 */
	public String ValidateRule = "";
	private Object mTag = null;
	/**
	 * Read only when buildTextView runs, which paints the value red; changing it after the view
	 * exists does not affect that view.
	 */
	public boolean isHighlight = false;
	/**
	 * Copied onto the PhotoFragment when an image or photo view is built, so it must be set before
	 * createParamsView.
	 */
	public boolean isComponentImage = false;
	/**
	 * Set by setOnSelectedChangedListener or by the two-argument createView. The radio-button
	 * builder captures it only if it is non-null at build time, while the list-picker builders
	 * read the field when an item is clicked.
	 */
	private OnSelectedChangedListener onSelectedChangedListener;
	private OnAsyncSelectorLoadFinishedListener onAsyncSelectorLoadFinishedListener;

	public Object getTag() {
		return mTag;
	}

	/**
	 * Passed to the edit view and to the photo, recorder and video fragments. Only the Parcel
	 * constructor assigns it, so controls from the map or string constructors carry 0 unless a
	 * caller sets it.
	 */
	public int MaxLength;

	/**
	 * Leaves every field at its initializer: empty strings, IsRead "false", Validate "0",
	 * DisplayColSpan 1, MaxLength 0, and null for the three trigger strings.
	 */
	public GDControl() {
	}

	/**
	 * Reads the eighteen values in exactly the order writeToParcel writes them; reordering either
	 * side shifts every later field. Listeners, isHighlight, isComponentImage and the tag are not
	 * in the parcel and come back at their defaults.
	 */
	private GDControl(Parcel source) {
		IsRead = source.readString();
		DisplayName = source.readString();
		Type = source.readString();
		DefaultValues = source.readString();
		Value = source.readString();
		UploadArgs = source.readString();
		DisplayColSpan = source.readInt();
		Validate = source.readString();
		TableName = source.readString();
		Name = source.readString();
		IsVisible = source.readString();
		ConfigInfo = source.readString();
		Unit = source.readString();
		ValidateRule = source.readString();
		TriggerProblemValue = source.readString();
		TriggerEvent = source.readString();
		TriggerEventFields = source.readString();
		MaxLength = source.readInt();
	}

	/**
	 * Fills eleven fields from keys of the same name. A missing key becomes an empty string,
	 * except IsRead, which becomes "false". A missing Validate therefore gives "" rather than "0",
	 * which still means not mandatory because only "1" is checked anywhere.
	 */
	public GDControl(Map<String, String> data) {
		String value = data.get("Name");
		Name = value == null ? "" : value;
		value = data.get("DisplayName");
		DisplayName = value == null ? "" : value;
		value = data.get("Type");
		Type = value == null ? "" : value;
		value = data.get("Value");
		Value = value == null ? "" : value;
		value = data.get("DefaultValues");
		DefaultValues = value == null ? "" : value;
		value = data.get("ConfigInfo");
		ConfigInfo = value == null ? "" : value;
		value = data.get("Unit");
		Unit = value == null ? "" : value;
		value = data.get("ValidateRule");
		ValidateRule = value == null ? "" : value;
		value = data.get("Validate");
		Validate = value == null ? "" : value;
		value = data.get("IsRead");
		IsRead = value == null ? "false" : value;
		value = data.get("DisplayColSpan");
		int colSpan = 1;
		// DisplayColSpan stays 1 for a missing, empty or non-integer entry: "3" gives 3, while
		// "wide" prints the NumberFormatException and keeps 1. A value of 100 later selects the
		// five-line text box.
		if (!TextUtils.isEmpty(value))
			try {
				colSpan = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		DisplayColSpan = colSpan;
	}

	/**
	 * @param name
	 *            名称
	 * @param displayName
	 *            显示名称
	 * @param type
	 *            类型
	 * @param value
	 *            当前值
	 */
	public GDControl(String name, String displayName, String type, String value) {
		// Stores the arguments without null checks; Type in particular must not be null, because
		// createView and the icon lookups call methods on it.
		Name = name;
		DisplayName = displayName;
		Type = type;
		Value = value;
	}

	/**
	 * @param name
	 *            名称
	 * @param displayName
	 *            显示名称
	 * @param type
	 *            类型
	 * @param value
	 *            当前值
	 * @param defaultValues
	 *            默认值
	 */
	public GDControl(String name, String displayName, String type, String value, String defaultValues) {
		// Same as the four-argument form but also seeds DefaultValues, which most builders show
		// when Value is empty.
		Name = name;
		DisplayName = displayName;
		Type = type;
		Value = value;
		DefaultValues = defaultValues;
	}

	/**
	 * @param name
	 *            名称
	 * @param type
	 *            类型
	 */
	public GDControl(String name, String type) {
		// Uses name for both Name and DisplayName and starts with an empty Value.
		this(name, name, type, "");
	}

	/**
	 * @param name
	 *            控件名称
	 * @param type
	 *            控件类型
	 * @param value
	 *            控件的值
	 */
	public GDControl(String name, String type, String value) {
		this(name, name, type, value);
	}

	/**
	 * @param name
	 *            控件名称
	 * @param type
	 *            控件类型
	 * @param value
	 *            控件的值
	 * @param isRead
	 *            控件的值不能修改
	 */
	public GDControl(String name, String type, String value, boolean isRead) {
		this(name, name, type, value);
		// Maps the flag to the strings "true" and "false" because every read-only check in this
		// class compares IsRead as text.
		IsRead = isRead ? "true" : "false";
	}

	/**
	 * True for exactly four types, 图片, 录音, 拍照 and 视频, all of which createParamsView builds as
	 * fragment-hosting views.
	 */
	public boolean isFragmentType() {
		return Type.equals("图片") || Type.equals("录音") || Type.equals("拍照") || Type.equals("视频");
	}

	/**
	 * Picks the form icon for a type. Only 短文本 depends on IsRead, with a plain icon when read-only
	 * and an editable one otherwise. Any unlisted type, including the empty string, falls back to
	 * the short-text icon, and a null type throws because switching on a null String does.
	 */
	private int getDrawableIdByType(String type) {
		switch (type) {
		case "短文本":
			if ("true".equals(IsRead))
				return R.drawable.form_short_text;
			else
				return R.drawable.form_editable_short_text;
		case "长文本":
			return R.drawable.form_long_text;
		case "时间":
		case "日期":
		case "时间v2":
			return R.drawable.form_date_time;
		case "仅日期":
		case "仅日期V2":
			return R.drawable.form_date;
		case "仅时间":
			return R.drawable.form_time;
		case "日期框":
		case "日期框V2":
			return R.drawable.form_date_time;
		case "附件":
			return R.drawable.form_attachment;
		case "百度地址":
			return R.drawable.form_address;
		case "当前地址":
			return R.drawable.form_address;
		case "坐标":
		case "坐标V2":
			return R.drawable.form_coordinate;
		case "图片":
		case "拍照":
		case "二维码扫描":
			return R.drawable.form_photo;
		case "是否":
		case "平铺值选择器":
			return R.drawable.form_radiobutton;
		case "保留字":
		case "标签":
			return R.drawable.form_tag;
		case "录音":
			return R.drawable.form_record;
		case "联动框":
		case "二级选择器":
			return R.drawable.form_cascade_selector;
		case "当前坐标":
			return R.drawable.form_coordinate;
		case "本人姓名":
			return R.drawable.form_self_name;
		case "本人部门":
			return R.drawable.form_self_dept;
		case "常用语":
			return R.drawable.form_common_expression;
		case "多值":
		case "值选择器":
		case "下拉框":
		case "选择器":
		case "站点选择器":
		case "动态值选择器":
		case "浓度":
			return R.drawable.form_dropdown_radiobutton;
		case "值复选器":
		case "人员选择器":
		case "场站设备选择器":
		case "设备选择":
			return R.drawable.form_dropdown_checkbox;
		case "可编辑值选择器":
			return R.drawable.form_editable_dropdown_radiobutton;
		case "绑定地址的坐标":
			return R.drawable.form_coordinate;
		case "视频":
			return R.drawable.capture_video;
		case "区域控件":
			return R.drawable.form_address;
		default:
			return R.drawable.form_short_text;
		}
	}

	/**
	 * An alternative icon set keyed by the same type strings and checked in order with equals;
	 * anything unmatched, such as 长文本, gets the advice icon.
	 */
	private int getDrawableIdByTypes(String type) {
		if (type.equals("图片") || type.equals("拍照"))
			return R.drawable.flex_flow_takephoto;
		else if (type.equals("录音"))
			return R.drawable.record;
		else if (type.equals("坐标") || type.equals("坐标V2"))
			return R.drawable.flex_flow_location;
		else if (type.equals("日期") || type.equals("时间"))
			return R.drawable.setting_clock;
		else if (type.equals("是否"))
			return R.drawable.flex_flow_description;
		else if (type.equals("短文本") || type.equals("标签"))
			return R.drawable.flex_flow_type;
		else if (type.equals("百度地址"))
			return R.drawable.flex_flow_location;
		else if (type.equals("附件"))
			return R.drawable.file_icon_folder;
		else if (type.equals("视频"))
			return R.drawable.flex_flow_takephoto;
		else
			return R.drawable.flex_flow_advice;
	}

	/**
	 * 根据类型生成视图
	 * 
	 * @param activity
	 * @param onSelectedChangedListener
	 * @return 视图
	 */
	public View createView(FragmentActivity activity, GDControl.OnSelectedChangedListener onSelectedChangedListener) {
		// Stores the listener before building so that the radio-button builder, which wires it
		// only when the field is non-null, can see it.
		this.onSelectedChangedListener = onSelectedChangedListener;
		return createView(activity);
	}

	/**
	 * Chooses a builder by Type, then applies the read-only state to the returned view. Unmatched
	 * types return null: the fragment and coordinate types handled by createParamsView, and
	 * editable 时间, 日期, 选择器 and other listed types that have no case below.
	 */
	public View createView(FragmentActivity activity) {
		View v = null;
		// 只读的普通控件直接以文本显示，坐标、地址、区域、设备和站点类控件除外
		if ((!Type.contains("坐标") && !Type.contains("地址") && !Type.contains("区域") && !Type.equals("设备选择")
				&& !Type.equals("站点选择器")) && IsRead.equals("true") && NON_PARAM_CONTROLS.contains(Type)) {
			// Read-only example: 短文本 with IsRead "true" becomes a text view. Read-only 当前坐标, 百度地址,
			// 区域控件, 设备选择 and 站点选择器 skip this shortcut because of the name checks. The IsRead test
			// here is case-sensitive, so "TRUE" goes to the switch instead.
			return buildTextView(activity);
		} else
			switch (Type) {
			// 值选择器 and 动态值选择器 share the fixed-list builder, so both take their options from
			// ConfigInfo.
			case "值选择器":
				v = buildFixedMultiView(activity);
				break;
			case "平铺值选择器":
				v = buildRadioButtonView(activity);
				break;
			case "值复选器":
				v = buildFixedMultiSelectView(activity);
				break;
			case "动态值选择器":
				v = buildFixedMultiView(activity);
				break;
			// 下拉框 and 多值 share a builder that takes its options from DefaultValues instead.
			case "下拉框":
				v = buildMultiView(activity);
				break;
			case "短文本":
				v = buildEditView(activity);
				break;
			case "日期框":
				v = buildTimeView(activity);
				break;
			case "绑定地址的坐标":
				v = buildBindAddrDotView(activity);
				break;
			case "联动框":
				v = build2MultiView(activity);
				break;
			case "百度地址":
				v = buildBDAddressView(activity);
				break;
			case "当前地址":
				v = buildCurrentBDAddressView(activity);
				break;
			case "多值":
				v = buildMultiView(activity);
				break;
			case "可编辑值选择器":
				v = buildEditableMultiView(activity);
				break;
			case "保留字":
				// 保留字 is always shown as text, even when the control is editable.
				v = buildTextView(activity);
				break;
			case "标签":
				v = buildLabelView(activity);
				break;
			case "是否":
				v = buildSwitchView(activity);
				break;
			case "长文本":
				v = buildEditView(activity);
				break;
			case "浮点型":
				v = buildFloatEditView(activity);
				break;
			case "浓度":
				v = buildConcentration(activity);
				break;
			case "当前坐标":
				v = buildCurrentDotView(activity);
				break;
			case "距离":
				v = buildDistanceView(activity);
				break;
			case "仅时间":
				v = buildTimeViewV2(activity);
				break;
			case "仅日期":
				v = buildDateViewV2(activity);
				break;
			case "仅日期V2":
				v = buildOnlyDateViewV2(activity);
				break;
			case "日期框V2":
				v = buildDateAndTimeViewV2(activity);
				break;
			case "本人姓名":
				v = buildCurrentUserNameView(activity);
				break;
			case "本人部门":
				v = buildCurrentUserDeptView(activity);
				break;
			default:
				break;
			}
		// Read-only views are disabled, but coordinate and address types are enabled again right
		// after, because a disabled view does not deliver the clicks their show-on-map listeners
		// rely on. This IsRead test ignores case, unlike the shortcut above.
		if (v != null) {
			if ("true".equalsIgnoreCase(IsRead))
				v.setEnabled(false);
			if (Type.contains("坐标") || Type.contains("地址"))
				v.setEnabled(true);
		}
		return v;
	}

	/**
	 * 浓度 view: shows Value, or DefaultValues when Value is empty, and gives the button a refresh
	 * icon; no click listener is attached to that button here.
	 */
	private View buildConcentration(FragmentActivity activity) {
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.getButton().setImageResource(R.drawable.ic_autorenew);
		if (Validate.equals("1"))
			v.isMustDo(true);
		v.setValue(Value.length() != 0 ? Value : DefaultValues);
		return v;
	}

	/**
	 * Builds the fragment and coordinate types. params must match the type: a String of paths for
	 * 图片, 视频, 录音, 拍照 and 附件, and a Class for 坐标, 坐标V2 and 二维码扫描. A mismatch throws
	 * ClassCastException, and any other type returns null.
	 */
	public View createParamsView(FragmentActivity activity, Object params, boolean isAdd) {
		View v = null;
		// A read-only control never allows adding media, whatever the caller passed.
		if (IsRead.equals("true")) {
			isAdd = false;
		}
		switch (Type) {
		case "图片":
			// 图片 allows selecting existing images (isSelect true), while 拍照 and attachments pass
			// false.
			v = buildImageView(activity, (String) params, isAdd, true);
			break;
		case "视频":
			v = buildVideoView(activity, (String) params, isAdd, true);
			break;
		case "录音":
			v = buildRecorderView(activity, (String) params, isAdd);
			break;
		case "拍照":
			v = buildImageView(activity, (String) params, isAdd, false);
			break;
		case "附件":
			v = buildAttachmentView(activity, (String) params, isAdd, false);
			break;
		case "坐标":
			v = buildDotView(activity, (Class<?>) params);
			break;
		case "坐标V2":
			v = buildDotViewV2(activity, (Class<?>) params);
			break;
		case "二维码扫描":
			v = buildQCView(activity, (Class<?>) params);
			break;
		}
		return v;
	}

	/**
	 * Depth-first walk that checks every leaf whose value equals one of keys; inner nodes are
	 * never checked themselves. Nothing is unchecked, so earlier selections survive, and a null or
	 * empty key list returns at once. Example: keys [a] over leaves a and b checks only a.
	 */
	private void traverseNode(Node node, List<String> keys) {
		if (keys == null || keys.size() == 0)
			return;
		if (node.isLeaf()) {
			for (String s : keys) {
				if (s.equals(node.getValue())) {
					node.setChecked(true);
					return;
				}
			}
		} else {
			List<Node> children = node.getChildren();
			for (Node n : children) {
				traverseNode(n, keys);
			}
		}
	}

	/**
	 * 距离 view: a non-editable edit view showing Value or else DefaultValues, with float input when
	 * ValidateRule asks for numbers and Unit as a suffix.
	 */
	private View buildDistanceView(FragmentActivity activity) {
		final ImageEditView v = new ImageEditView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setEditable(false);
		v.setImage(getDrawableIdByType(Type));
		if (ValidateRule.contains("number")) {
			v.setFloat();
		}
		if (!BaseClassUtil.isNullOrEmptyString(Unit)) {
			v.setModifier(Unit);
		}
		String orgValues = DefaultValues;
		if (Value.length() != 0)
			orgValues = Value;
		v.setValue(orgValues);
		if (Validate.equals("1"))
			v.isMustDo(true);
		// Read-only also hides the clear icon and drops its listener, so the shown value cannot be
		// wiped.
		if ("true".equals(IsRead.toLowerCase())) {
			View ivDelete = v.getIvDelete();
			if (ivDelete != null) {
				ivDelete.setVisibility(View.GONE);
				ivDelete.setOnClickListener(null);
			}
		}

		return v;
	}

	/**
	 * 当前坐标 view. When editable, it ignores any stored Value and shows the last local GPS fix, and
	 * its button re-reads the fix and writes it as x,y. When read-only, it shows Value (or
	 * nothing) and opens the point on the base map when tapped.
	 */
	private View buildCurrentDotView(final FragmentActivity activity) {
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.getButton().setImageResource(R.drawable.ic_autorenew);
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (DefaultValues.length() != 0)
			v.setValue(DefaultValues);

		if ("true".equalsIgnoreCase(IsRead)) {
			v.setValue(TextUtils.isEmpty(Value) ? "" : Value);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The body click sends the displayed text, while the button click below sends
					// the Value field; both go to the same base-map handler.
					ShowMapPointCallback cb = new ShowMapPointCallback(activity,
							((ImageButtonView) view).getValue(), "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});
			v.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShowMapPointCallback cb = new ShowMapPointCallback(activity, Value, "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});
		} else {
			GpsXYZ xyz = GpsReceiver.getInstance().getLastLocalLocation();
			// toXY formats the initial coordinate, while the refresh button builds x,y by hand
			// from a fresh fix.
			String xy = xyz.toXY();
			v.setValue(xy);
			v.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GpsXYZ xyz = GpsReceiver.getInstance().getLastLocalLocation();
					String xy = xyz.getX() + "," + xyz.getY();
					v.setValue(xy);
				}
			});
		}
		return v;
	}

	/**
	 * 绑定地址的坐标 view: Value overrides DefaultValues, and the edit field is not focusable, so it only
	 * reacts to taps. Read-only taps show Value on the map; an editable control with nothing
	 * stored is filled once from the last GPS fix and gets no picker.
	 */
	private View buildBindAddrDotView(final FragmentActivity activity) {
		final ImageDotView v = new ImageDotView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.getValueEditView().setFocusable(false);
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (DefaultValues.length() != 0)
			v.setValue(DefaultValues);
		if (Value.length() != 0)
			v.setValue(Value);
		if ("true".equalsIgnoreCase(IsRead)) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShowMapPointCallback cb = new ShowMapPointCallback(activity, Value, "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});

			v.getValueEditView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShowMapPointCallback cb = new ShowMapPointCallback(activity, Value, "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});
		} else {
			if (TextUtils.isEmpty(v.getValue())) {
				GpsXYZ xyz = GpsReceiver.getInstance().getLastLocalLocation();
				String xy = xyz.getX() + "," + xyz.getY();
				v.setValue(xy);
			}
		}
		return v;
	}

	/**
	 * 本人姓名控件
	 * 
	 * @param activity
	 * @return
	 */
	private ImageEditView buildCurrentUserNameView(FragmentActivity activity) {
		// 本人姓名 edit view. The order of choice is Value, then DefaultValues, then the TrueName of
		// the UserBean config entry; with empty Value and DefaultValues it shows the logged-in
		// user's name. Read-only only removes the clear icon here.
		final ImageEditView v = new ImageEditView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		String orgValues = DefaultValues;
		if (Value.length() != 0) {
			orgValues = Value;
			v.setValue(orgValues);
		} else {
			String username = MyApplication.getInstance().getConfigValue("UserBean", UserBean.class).TrueName;
			orgValues = DefaultValues.length() == 0 ? username : DefaultValues;
			v.setValue(orgValues);
		}

		if (Validate.equals("1"))
			v.isMustDo(true);
		if ("true".equals(IsRead.toLowerCase())) {
			View ivDelete = v.getIvDelete();
			if (ivDelete != null) {
				ivDelete.setVisibility(View.GONE);
				ivDelete.setOnClickListener(null);
			}
		}

		return v;
	}

	/**
	 * 本人部门控件
	 * 
	 * @param activity
	 * @return
	 */
	private ImageEditView buildCurrentUserDeptView(FragmentActivity activity) {
		// Same fallback chain as the name view, but ending with the Department of the UserBean
		// config.
		final ImageEditView v = new ImageEditView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		String orgValues = DefaultValues;
		if (Value.length() != 0) {
			orgValues = Value;
			v.setValue(orgValues);
		} else {
			String dept = MyApplication.getInstance().getConfigValue("UserBean", UserBean.class).Department;
			orgValues = DefaultValues.length() == 0 ? dept : DefaultValues;
			v.setValue(orgValues);
		}

		if (Validate.equals("1"))
			v.isMustDo(true);
		if ("true".equals(IsRead.toLowerCase())) {
			View ivDelete = v.getIvDelete();
			if (ivDelete != null) {
				ivDelete.setVisibility(View.GONE);
				ivDelete.setOnClickListener(null);
			}
		}

		return v;
	}

	/**
	 * 显示文本
	 * 
	 * @param activity
	 * @return
	 */
	private ImageTextView buildTextView(FragmentActivity activity) {
		// Text view for read-only and label-like types. The value is chosen per type below, then
		// blanked by a year sanity check for time labels, made tappable for phone-like labels and
		// coloured red when isHighlight is set.
		final ImageTextView v = new ImageTextView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		String orgValues = DefaultValues;
		if (!TextUtils.isEmpty(Unit)) {
			v.setModifier(Unit);
		}
		switch (Type) {
		case "联动框":
			// For 联动框 the label is the part of DisplayName after the first semicolon, matching the
			// label of the editable cascade view.
			if (DisplayName.contains(";")) {
				String[] names = DisplayName.split(";");
				if (names.length > 1)
					v.setKey(names[1]);
			}
			if (Value.length() != 0)
				orgValues = Value;
			v.setValue(orgValues);
			break;
		case "多值":
			// 多值 ignores DefaultValues, which for this type holds the option list used by
			// buildMultiView.
			orgValues = Value.length() != 0 ? Value : "";
			v.setValue(orgValues);
			break;
		case "时间":
		case "仅时间":
		case "仅日期":
		case "日期框":
			// Time and date types show nothing instead of the sentinel rejected by
			// validateDateValue, and never fall back to DefaultValues.
			orgValues = validateDateValue(Value) ? Value : "";
			v.setValue(orgValues);
			break;
		case "本人姓名":
			if (Value.length() != 0)
				orgValues = Value;
			else {
				// Same Value, DefaultValues, TrueName chain as buildCurrentUserNameView.
				String username = MyApplication.getInstance().getConfigValue("UserBean", UserBean.class).TrueName;
				orgValues = DefaultValues.length() == 0 ? username : DefaultValues;
			}
			v.setValue(orgValues);
			break;
		case "本人部门":
			if (Value.length() != 0)
				orgValues = Value;
			else {
				String dept = MyApplication.getInstance().getConfigValue("UserBean", UserBean.class).Department;
				orgValues = DefaultValues.length() == 0 ? dept : DefaultValues;
			}
			v.setValue(orgValues);
			break;
		default:
			if (Value.length() != 0)
				orgValues = Value;
			v.setValue(orgValues);
			break;
		}

		// Labels containing 时间 are parsed with BaseClassUtil.parseTime; Date.getYear counts from
		// 1900, hence the +1900. A year below the lower bound or above the upper bound blanks the
		// value, and any exception, such as a parse failure, is printed and leaves the value as it
		// was.
		try {
			String value = v.getValue();
			if (!TextUtils.isEmpty(value)) {
				if (DisplayName.contains("时间")) {
					Date t = BaseClassUtil.parseTime(value);
					int year = t.getYear() + 1900;
					if (year < 2010 || year > 2030) {
						value = "";
						orgValues = value;
						v.setValue(orgValues);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Labels containing 电话 or 号码 get links for every recognised pattern, and the link movement
		// method is what makes those links respond to taps.
		if (DisplayName.contains("电话") || DisplayName.contains("号码")) {
			v.getValueTextView().setAutoLinkMask(Linkify.ALL);
			v.getValueTextView().setMovementMethod(LinkMovementMethod.getInstance());
		}

		if (isHighlight) {
			v.getValueTextView().setTextColor(Color.RED);
		}
		return v;
	}

	/**
	 * 平铺值选择器 view: ConfigInfo gives the radio group its options, Value or else DefaultValues picks
	 * the initial choice, and each change is forwarded with this control to the listener present
	 * at build time.
	 */
	private View buildRadioButtonView(FragmentActivity activity) {
		ImageRadioButtonView v = new ImageRadioButtonView(ConfigInfo, activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (Validate.equals("1"))
			v.isMustDo(true);
		String orgValues = DefaultValues;
		if (Value.length() != 0)
			orgValues = Value;
		v.setValue(orgValues);
		if (onSelectedChangedListener != null) {
			v.setOnCheckedChangedListener(new ImageRadioButtonView.OnCheckedChangedListener() {
				@Override
				public void onCheckedChanged(String value) {
					onSelectedChangedListener.onSelectedChanged(GDControl.this, value);
				}
			});
		}
		return v;
	}

	/**
	 * Checkbox variant of the same pattern: options from ConfigInfo, initial value from Value or
	 * DefaultValues, and no type icon.
	 */
	private View buildCheckBoxView(FragmentActivity activity) {
		ImageCheckBoxView v = new ImageCheckBoxView(ConfigInfo, activity);
		v.setTag(this);
		v.setKey(DisplayName);
		if (Validate.equals("1"))
			v.isMustDo(true);
		String orgValues = DefaultValues;
		if (Value.length() != 0)
			orgValues = Value;
		v.setValue(orgValues);
		return v;
	}

	/**
	 * 标签类型控件
	 * 
	 * @param activity
	 * @return
	 */
	public ImageTextView buildLabelView(FragmentActivity activity) {
		// 标签 view. A DefaultValues that starts and ends with $ is resolved through BuildInField
		// with the new view and written back into DefaultValues, so later builds and the parcel
		// carry the resolved text. Value still wins when present.
		final ImageTextView v = new ImageTextView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (DefaultValues.startsWith("$") && DefaultValues.endsWith("$")) {
			// 内建属性的标签的默认值特殊处理
			DefaultValues = BuildInField.getValue(v, DefaultValues);
		}
		String orgValues = DefaultValues;
		if (Value.length() != 0)
			orgValues = Value;
		v.setValue(orgValues);
		return v;
	}

	/**
	 * @param activity
	 * @return
	 */
	private ImageEditView buildEditView(FragmentActivity activity) {
		// 短文本 and 长文本 edit view. DisplayColSpan 100 makes it a five-line box aligned top-left;
		// ConfigInfo becomes the hint, Unit a suffix, and the shown value is Value or else
		// DefaultValues.
		final ImageEditView v = new ImageEditView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));

		v.setMaxLength(MaxLength);
		if (DisplayColSpan == 100) {
			v.setLines(5);
			v.setEditTextGravity(Gravity.TOP | Gravity.LEFT);
		}

		if (!BaseClassUtil.isNullOrEmptyString(ConfigInfo)) {
			v.setHint(ConfigInfo);
		}
		if (ValidateRule.contains("number")) {
			v.setFloat();
		}
		if (!BaseClassUtil.isNullOrEmptyString(Unit)) {
			v.setModifier(Unit);
		}
		String orgValues = DefaultValues;
		if (Value.length() != 0)
			orgValues = Value;
		v.setValue(orgValues);
		if (Validate.equals("1"))
			v.isMustDo(true);
		if ("true".equals(IsRead.toLowerCase())) {
			View ivDelete = v.getIvDelete();
			if (ivDelete != null) {
				ivDelete.setVisibility(View.GONE);
				ivDelete.setOnClickListener(null);
			}
		}
		return v;
	}

	/**
	 * 浮点型 edit view: float input showing only Value, so DefaultValues is never used here;
	 * read-only hides the clear icon.
	 */
	private ImageEditView buildFloatEditView(FragmentActivity activity) {
		final ImageEditView v = new ImageEditView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setFloat();
		v.setValue(Value);

		if (Validate.equals("1"))
			v.isMustDo(true);
		if (!BaseClassUtil.isNullOrEmptyString(Unit)) {
			v.setModifier(Unit);
		}
		if ("true".equals(IsRead.toLowerCase())) {
			View ivDelete = v.getIvDelete();
			if (ivDelete != null) {
				ivDelete.setVisibility(View.GONE);
				ivDelete.setOnClickListener(null);
			}
		}
		return v;
	}

	/**
	 * 时间控件 先选日期再选时间
	 * 
	 * @param activity
	 * @return
	 */
	private ImageButtonView buildDateAndTimeViewV2(final FragmentActivity activity) {
		// 日期框V2 view starting from the raw Value, with no sentinel check and no current-time
		// default; the button runs a date-then-time flow.
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(Value);
		if (Validate.equals("1"))
			v.isMustDo(true);

		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar calendar = Calendar.getInstance();
				// The time dialog is created first because the date listener must show it. On a
				// time pick, " HH:mm:00" is appended to the text the date step just wrote; for
				// example, hour 9 and minute 5 append " 09:05:00".
				final TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
						StringBuilder value = new StringBuilder().append(v.getValue());
						// hour有可能只有一位来着
						value.append(" ").append(hourOfDay >= 10 ? hourOfDay : ("0" + hourOfDay)).append(":")
								.append(minute >= 10 ? minute : ("0" + minute)).append(":00");
						v.setValue(value.toString());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
				tpd.setCloseOnSingleTapMinute(false);
				final DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
						tpd.show(activity.getSupportFragmentManager(), "");
						// The picker's month starts at 0, so it is raised by one before
						// zero-padding; month index 2 and day 7 become -03-07.
						month += 1;
						StringBuilder value = new StringBuilder().append(year).append("-")
								.append(month >= 10 ? month : ("0" + month)).append("-")
								.append(day >= 10 ? day : ("0" + day));
						v.setValue(value.toString());
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						false);
				// Bounds the selectable years, and a single tap on a day does not close the
				// dialog.
				dpd.setYearRange(1985, 2028);
				dpd.setCloseOnSingleTapDay(false);
				dpd.show(activity.getSupportFragmentManager(), "");
			}
		});

		return v;
	}

	/**
	 * 时间控件 包含日期和时间
	 * 
	 * @param activity
	 * @return View
	 */
	/* 日期和时间以同一个控件传递值 */
	private ImageButtonView buildTimeView(final FragmentActivity activity) {
		// 日期框 view. Its initial text comes from getInitialTimeValue; the button flow is the same
		// as in buildDateAndTimeViewV2, writing yyyy-MM-dd first and then appending the picked
		// time.
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(getInitialTimeValue());
		if (Validate.equals("1"))
			v.isMustDo(true);

		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar calendar = Calendar.getInstance();
				final TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
						StringBuilder value = new StringBuilder().append(v.getValue());
						// hour有可能只有一位来着
						value.append(" ").append(hourOfDay >= 10 ? hourOfDay : ("0" + hourOfDay)).append(":")
								.append(minute >= 10 ? minute : ("0" + minute)).append(":00");
						v.setValue(value.toString());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
				tpd.setCloseOnSingleTapMinute(false);
				final DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
						tpd.show(activity.getSupportFragmentManager(), "");
						month += 1;
						StringBuilder value = new StringBuilder().append(year).append("-")
								.append(month >= 10 ? month : ("0" + month)).append("-")
								.append(day >= 10 ? day : ("0" + day));
						v.setValue(value.toString());
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						false);
				dpd.setYearRange(1985, 2028);
				dpd.setCloseOnSingleTapDay(false);
				dpd.show(activity.getSupportFragmentManager(), "");
			}
		});
		return v;
	}

	/**
	 * Initial text for the date and time buttons. A stored Value is kept unless it is a sentinel,
	 * which gives empty. With no Value, ConfigInfo 默认为空 gives empty; otherwise the current device
	 * time is formatted as date only for 仅日期, time only for 仅时间, and full date and time for 日期框
	 * and every other type.
	 */
	private String getInitialTimeValue() {
		if (!TextUtils.isEmpty(Value)) {
			return validateDateValue(Value) ? Value : "";
		} else {
			if ("默认为空".equals(ConfigInfo)) {
				return "";
			} else {
				if (Type.equals("日期框")) {
					// A new formatter is built on each call, using the default locale and time
					// zone.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					return simpleDateFormat.format(new Date());
				} else if (Type.equals("仅日期")) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					return simpleDateFormat.format(new Date());
				} else if (Type.equals("仅时间")) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"HH:mm:ss");
					return simpleDateFormat.format(new Date());
				}
				else {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					return simpleDateFormat.format(new Date());
				}
			}
		}
	}

	/**
	 * 仅时间控件 只包含时间，不包含日期
	 * 
	 * @param activity
	 * @return View
	 */
	private View buildTimeViewV2(final FragmentActivity activity) {
		// 仅时间 view: the picker writes HH:mm:00 and replaces the whole value instead of appending,
		// so 14 and 30 give 14:30:00.
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(getInitialTimeValue());
		if (Validate.equals("1"))
			v.isMustDo(true);

		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				final TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
						StringBuilder value = new StringBuilder();
						// hour有可能只有一位来着
						value.append(hourOfDay >= 10 ? hourOfDay : ("0" + hourOfDay)).append(":").append(minute >= 10 ? minute : ("0" + minute))
								.append(":00");
						v.setValue(value.toString());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true, false);
				tpd.setCloseOnSingleTapMinute(false);
				tpd.show(activity.getSupportFragmentManager(), "");

			}
		});

		return v;
	}

	/**
	 * 仅日期控件 只包含日期，不包含时间
	 * 
	 * @param activity
	 * @return View
	 */
	private View buildOnlyDateViewV2(final FragmentActivity activity) {
		// 仅日期V2 view: starts from the raw Value and writes yyyy-MM-dd on each pick. It differs
		// from buildDateViewV2 only in that initial value.
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(Value);
		if (Validate.equals("1"))
			v.isMustDo(true);
		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				final DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
						month += 1;
						StringBuilder value = new StringBuilder().append(year).append("-")
								.append(month >= 10 ? month : ("0" + month)).append("-")
								.append(day >= 10 ? day : ("0" + day));
						v.setValue(value.toString());
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						false);
				dpd.setYearRange(1985, 2028);
				dpd.setCloseOnSingleTapDay(false);
				dpd.show(activity.getSupportFragmentManager(), "");
			}
		});
		return v;
	}

	/**
	 * 仅日期控件 只包含日期，不包含时间
	 * 
	 * @param activity
	 * @return View
	 */
	private View buildDateViewV2(final FragmentActivity activity) {
		// 仅日期 view: same date-only picker as buildOnlyDateViewV2, but the initial text comes from
		// getInitialTimeValue, so an empty Value shows today unless ConfigInfo is 默认为空.
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(getInitialTimeValue());
		if (Validate.equals("1"))
			v.isMustDo(true);
		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				final DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
						month += 1;
						StringBuilder value = new StringBuilder().append(year).append("-")
								.append(month >= 10 ? month : ("0" + month)).append("-")
								.append(day >= 10 ? day : ("0" + day));
						v.setValue(value.toString());
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						false);
				dpd.setYearRange(1985, 2028);
				dpd.setCloseOnSingleTapDay(false);
				dpd.show(activity.getSupportFragmentManager(), "");
			}
		});
		return v;
	}

	/**
	 * Returns false only for the two literal sentinel forms; anything else, including empty text
	 * or null, counts as a usable date.
	 */
	private boolean validateDateValue(String str) {
		// 1900-01-01 00:00:00 视为没有日期
		return !"1900-01-01 00:00:00".equals(str) && !"1900-01-01 00:00:00.000".equals(str);
	}

	/**
	 * 当前地址
	 * 
	 * @param activity
	 * @return
	 */
	private ImageEditButtonView buildCurrentBDAddressView(final FragmentActivity activity) {
		// 当前地址 view. DefaultValues is split on commas and its first part is shown, then Value
		// overrides it; an empty DefaultValues gives a single empty entry. The listeners below
		// share the values list, and each geocoding result replaces its contents.
		final List<String> values = new ArrayList<>();
		if (DefaultValues.contains(",")) {
			values.addAll(Arrays.asList(DefaultValues.split(",")));
		} else {
			values.add(DefaultValues);
		}
		final ImageEditButtonView v = new ImageEditButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(values.size() > 0 ? values.get(0) : "");
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (Value.length() != 0) {
			v.setValue(Value);
		}
		// Read-only taps first copy the displayed text into Value and then show it on the map, so
		// here the view does write back to the control.
		if ("true".equalsIgnoreCase(IsRead)) {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Value = v.getValue();
					ShowMapPointCallback cb = new ShowMapPointCallback(activity, Value, "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});

			v.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Value = v.getValue();
					ShowMapPointCallback cb = new ShowMapPointCallback(activity, Value, "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});
		} else {
			v.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Manual refresh: geocodes the last GPS location in a background task, turns
					// each POI into addr followed by name, shows the first and opens a list to
					// pick from. Any exception while reading the result, such as a missing result,
					// is swallowed and leaves the list empty, which shows the retry toast instead.
					MyBaseTask<Void, Void, BDGeocoderResult> myBaseTask = new MyBaseTask<Void, Void, BDGeocoderResult>(
							activity, true, new MyBaseTask.OnWxyhTaskListener<BDGeocoderResult>() {
						@Override
						public void doAfter(BDGeocoderResult bdGeocoderResult) {
							values.clear();
							try {
								List<Poi> pois = bdGeocoderResult.result.pois;
								for (Poi poi : pois) {
									values.add(poi.addr + poi.name);
								}
							}
							catch (Exception e) {
							}
							if (values.size() == 0) {
								Toast.makeText(activity, "未获取到地址，点击重新获取!", Toast.LENGTH_SHORT).show();
							} else {
								v.setValue(values.get(0));
								ListDialogFragment d = new ListDialogFragment(DisplayName,
										values);
								d.show(activity.getSupportFragmentManager(), "");
								d.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
									@Override
									public void onListItemClick(int position, String item) {
										v.setValue(item);
									}
								});
							}
						}
					}) {
						@Override
						protected BDGeocoderResult doInBackground(Void... voids) {
							return BDGeocoder.find(GpsReceiver.getInstance().getLastLocation());
						}
					};
					myBaseTask.myExecute();
				}
			});
			// When nothing is shown, one automatic lookup runs at build time. It only fills in the
			// first address, opens no dialog and changes nothing when no POI comes back.
			if (TextUtils.isEmpty(v.getValue())) {
				// A Handler created without a Looper argument binds to the thread building the
				// view, so the result is handled on that thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						BDGeocoderResult bdGeocoderResult = (BDGeocoderResult) msg.obj;
						values.clear();
						try {
							List<Poi> pois = bdGeocoderResult.result.pois;
							for (Poi poi : pois) {
								values.add(poi.addr + poi.name);
							}
						} catch (Exception e) {
						}
						if (values.size() != 0) {
							v.setValue(values.get(0));
						}
					}
				};

				new BDGeocoderResultTask(handler).execute();
			}
		}
		return v;
	}

	/**
	 * Geocodes the last known GPS location off the main thread and hands the result, possibly
	 * null, to a handler as a message with what set to 1; the receiving handler decides what to
	 * display.
	 */
	private class BDGeocoderResultTask extends AsyncTask<String, String, BDGeocoderResult> {
		private final Handler handler;

		public BDGeocoderResultTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		protected BDGeocoderResult doInBackground(String... strings) {
			return BDGeocoder.find(GpsReceiver.getInstance().getLastLocation());
		}

		@Override
		protected void onPostExecute(BDGeocoderResult bdGeocoderResult) {
			// onPostExecute runs on the main thread; obtainMessage ties the message to this
			// handler, so sendToTarget delivers it there.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = bdGeocoderResult;
			msg.sendToTarget();
		}
	}

	/**
	 * 地址控件
	 * 
	 * @param activity
	 * @return
	 */
	private ImageEditButtonView buildBDAddressView(final FragmentActivity activity) {
		// 百度地址 view. Options start as the comma parts of DefaultValues (none when it is empty),
		// and the text is Value, else the first option, else empty. It is marked mandatory only
		// when IsRead is "false" in any case. Read-only hides the button; otherwise a lookup
		// starts at once.
		final List<String> values = new ArrayList<>();
		if (!TextUtils.isEmpty(DefaultValues)) {
			if (DefaultValues.contains(",")) {
				values.addAll(Arrays.asList(DefaultValues.split(",")));
			} else {
				values.add(DefaultValues);
			}
		}

		final ImageEditButtonView v = new ImageEditButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (Validate.equals("1") && "false".equalsIgnoreCase(IsRead))
			v.isMustDo(true);
		v.setValue(!TextUtils.isEmpty(Value) ? Value : values.size() > 0 ? values.get(0) : "");
		if ("true".equalsIgnoreCase(IsRead)) {
			v.button.setVisibility(View.INVISIBLE);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Each result replaces the options. A null result shows a network toast; an
					// empty list gets a placeholder entry that retries when picked. The first
					// address is shown only if the Value field is empty, so a stored value is
					// never overwritten.
					values.clear();
					if (msg.obj == null) {
						Toast.makeText(activity, "未获取到地址，请检查网络", Toast.LENGTH_SHORT).show();
					} else {
						BDGeocoderResult bdGeocoderResult = (BDGeocoderResult) msg.obj;
						try {
							List<Poi> pois = bdGeocoderResult.result.pois;
							for (Poi poi : pois) {
								values.add(poi.addr + poi.name);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (values.size() == 0) {
						values.add("未获取到地址，点击重新获取");
					} else {
						if (TextUtils.isEmpty(Value)){
							v.setValue(values.get(0));
						}
					}
					// The options reach the click handler through the button's tag, and that
					// handler opens the list only when the tag is a List, which this handler sets.
					v.button.setTag(values);
				}
			};
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(final View view) {

					Object tag = v.button.getTag();
					if (tag instanceof List) {
						@SuppressWarnings("unchecked")
						List<String> list = (List<String>) tag;
						ListDialogFragment d = new ListDialogFragment(DisplayName,
								list);
						d.show(activity.getSupportFragmentManager(), "");
						d.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
							@Override
							public void onListItemClick(int position, String item) {
								// Picking the placeholder runs the lookup again with the same
								// handler instead of storing that text.
								if (item.equals("未获取到地址，点击重新获取")) {
									new BDGeocoderResultTask(handler).execute();
								} else
									v.setValue(item);
							}
						});
					}

				}
			};
			v.setOnClickListener(l);
			v.button.setOnClickListener(l);
			new BDGeocoderResultTask(handler).execute();
		}
		return v;
	}

	/**
	 * 下拉框
	 * 
	 * @param activity
	 * @return
	 */
	private ImageButtonView buildMultiView(FragmentActivity activity) {
		// 下拉框 and 多值 view: options are the comma parts of DefaultValues, the first is shown and
		// Value overrides it; DefaultValues a,b,c with empty Value shows a. Picks change only the
		// view and do not notify the selection listener.
		final List<String> values = new ArrayList<>();
		if (DefaultValues.contains(",")) {
			values.addAll(Arrays.asList(DefaultValues.split(",")));
		} else {
			values.add(DefaultValues);
		}
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(values.size() > 0 ? values.get(0) : "");
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (Value.length() != 0) {
			v.setValue(Value);
		}
		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ListDialogFragment d = new ListDialogFragment(DisplayName, values);
				d.show(activity.getSupportFragmentManager(), "");
				d.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
					@Override
					public void onListItemClick(int position, String item) {
						v.setValue(item);
					}
				});
			}
		});
		return v;
	}

	/**
	 * 多值选择器 值选择器（List值选择器）
	 * 
	 * @param activity
	 * @return
	 */
	private View buildFixedMultiView(final FragmentActivity activity) {
		// Fixed-list picker for 值选择器 and 动态值选择器. ConfigInfo supplies the options, and the shown
		// text is then overridden by DefaultValues and finally by Value, so a value that is not in
		// the list still shows.
		final List<String> items = new ArrayList<>();
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (!BaseClassUtil.isNullOrEmptyString(ConfigInfo)) {
			if (ConfigInfo.contains(",")) {
				items.addAll(BaseClassUtil.StringToList(ConfigInfo, ","));
			} else
				items.add(ConfigInfo);
		}
		v.setValue(items.size() > 0 ? items.get(0) : "");
		// The options are published both as the text view's tag and as v.items; the dialog reads
		// v.items at click time, so replacing v.items later changes what is offered.
		v.getValueTextView().setTag(items);
		v.items = items;
		if (!TextUtils.isEmpty(DefaultValues))
			v.setValue(DefaultValues);
		if (!TextUtils.isEmpty(Value))
			v.setValue(Value);
		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ListDialogFragment d = new ListDialogFragment(DisplayName, v.items);
				d.show(activity.getSupportFragmentManager(), "");
				d.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
					@Override
					public void onListItemClick(int position, String item) {
						v.setValue(item);
						// The listener field is read at click time, so a listener set after
						// building still receives the control and the picked item.
						if (onSelectedChangedListener != null) {
							onSelectedChangedListener.onSelectedChanged(GDControl.this, item);
						}

					}
				});
			}
		});
		return v;
	}

	/**
	 * 值复选器（多值选择器，值复选器）
	 * 
	 * @param activity
	 * @return
	 */
	private View buildFixedMultiSelectView(final FragmentActivity activity) {
		// 值复选器 view: options from ConfigInfo, initial text from Value only. Each open preselects
		// the comma parts of the current text, so a,c checks a and c. Confirming writes the
		// checked items back through BaseClassUtil.listToString, and no selection listener is
		// called.
		final ArrayList<String> items = new ArrayList<>();
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (!BaseClassUtil.isNullOrEmptyString(ConfigInfo)) {
			if (ConfigInfo.contains(",")) {
				items.addAll(BaseClassUtil.StringToList(ConfigInfo, ","));
			} else
				items.add(ConfigInfo);
		}
		if (Value.length() != 0)
			v.setValue(Value);
		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ArrayList<String> selected = new ArrayList<>();
				String oldValue = v.getValue();
				if (!BaseClassUtil.isNullOrEmptyString(oldValue)) {
					selected.addAll(BaseClassUtil.StringToList(oldValue, ","));
				}
				ListCheckBoxDialogFragment d = ListCheckBoxDialogFragment.newInstance(DisplayName, items, selected);
				d.show(activity.getSupportFragmentManager(), "");
				d.setOnRightButtonClickListener(new ListCheckBoxDialogFragment.OnRightButtonClickListener() {
					@Override
					public void onRightButtonClick(View button, List<String> checkedItems) {
						String str = BaseClassUtil.listToString(checkedItems);
						v.setValue(str);
					}
				});
			}
		});
		return v;
	}

	/**
	 * 可编辑值选择器
	 * 
	 * @param activity
	 * @return
	 */
	private View buildEditableMultiView(FragmentActivity activity) {
		// 可编辑值选择器: a free-text field with a dropdown. ConfigInfo gives the options and the first
		// one is shown unless Value is set; typing is allowed, and only numbers are accepted when
		// ValidateRule contains number.
		final List<String> items = new ArrayList<>();
		final ImageEditButtonView v = new ImageEditButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (ValidateRule.contains("number"))
			v.setFloat();
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (!BaseClassUtil.isNullOrEmptyString(ConfigInfo)) {
			if (ConfigInfo.contains(",")) {
				items.addAll(BaseClassUtil.StringToList(ConfigInfo, ","));
			} else
				items.add(ConfigInfo);
		}
		v.setValue(items.size() > 0 ? items.get(0) : "");
		if (Value.length() != 0) {
			v.setValue(Value);
		}
		v.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ListDialogFragment d = new ListDialogFragment(DisplayName, items);
				d.show(activity.getSupportFragmentManager(), "");
				d.setListItemClickListener(new ListDialogFragment.OnListItemClickListener() {
					@Override
					public void onListItemClick(int position, String item) {
						v.setValue(item);
						if (onSelectedChangedListener != null) {
							onSelectedChangedListener.onSelectedChanged(GDControl.this, item);
						}

					}
				});
			}
		});
		// Tapping the icon simulates a click on the dropdown button, so both open the same list.
		v.getImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				v.button.performClick();
			}
		});
		return v;
	}

	/**
	 * 地图选点 坐标
	 * 
	 * @param activity
	 * @return
	 */
	private ImageDotView buildDotView(final FragmentActivity activity, final Class<?> cls) {
		// 坐标 view. Shown value precedence is the last GPS fix, then DefaultValues, then Value. A
		// stored 0,0 is first replaced in the control itself by DefaultValues; for example, Value
		// 0,0 with an empty DefaultValues clears Value, so the GPS fix stays visible.
		final ImageDotView v = new ImageDotView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		GpsXYZ xyz = GpsReceiver.getInstance().getLastLocalLocation();
		String xy = xyz.getX() + "," + xyz.getY();
		v.setValue(xy);
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (DefaultValues.length() != 0)
			v.setValue(DefaultValues);
		if (Value.equals("0,0")) {
			setValue(DefaultValues);
		}
		if (Value.length() != 0) {
			v.setValue(Value);
		}
		if (IsRead.equals("true")) {
			v.getButton().setVisibility(View.INVISIBLE);
		} else
			v.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Before asking the base map to pick a point, Name is stored under controlName
					// on the activity's own intent, and the current text is passed as the starting
					// point.
					Intent intent = activity.getIntent();
					intent.putExtra("controlName", Name);
					activity.setIntent(intent);
					SelectMapPointCallback cb = new SelectMapPointCallback(activity, v.getValue(), "");
					MyApplication.getInstance().sendToBaseMapHandle(cb);

				}
			});
		return v;
	}

	/**
	 * 扫描二维码
	 * 
	 * @param activity
	 * @return
	 */
	private ImageButtonView buildQCView(final FragmentActivity activity, final Class<?> cls) {
		// 二维码扫描 view: starts with a prompt text that DefaultValues and Value override under the
		// same 0,0 rule as the 坐标 view. The button records controlName, sends the same map-point
		// request and shows a short toast.
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue("请点击扫描二维码");
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (DefaultValues.length() != 0)
			v.setValue(DefaultValues);
		if (Value.equals("0,0")) {
			setValue(DefaultValues);
		}
		if (Value.length() != 0) {
			v.setValue(Value);
		}
		v.getButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = activity.getIntent();
				intent.putExtra("controlName", Name);
				activity.setIntent(intent);
				SelectMapPointCallback cb = new SelectMapPointCallback(activity, v.getValue(), "");
				MyApplication.getInstance().sendToBaseMapHandle(cb);
				Toast.makeText(activity, "二维码", Toast.LENGTH_SHORT).show();
			}
		});
		return v;
	}

	/**
	 * 地图选点 坐标 可选择GPS或地图选点
	 * 
	 * @param activity
	 * @return View
	 */
	private View buildDotViewV2(final FragmentActivity activity, final Class<?> cls) {
		// 坐标V2 view. The text is Value, else DefaultValues, else empty. Read-only returns early
		// with taps that show the point on the map. Otherwise empty text is filled from the GPS
		// fix, and tapping the view or its field opens a bottom popup offering current position,
		// pick from map, or cancel.
		final ImageDotView v = new ImageDotView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.getValueEditView().setFocusable(false);
		String orgValues = "";

		if (Validate.equals("1"))
			v.isMustDo(true);
		if (DefaultValues.length() != 0) {
			orgValues = DefaultValues;

		}
		if (Value.length() != 0) {
			orgValues = Value;
		}
		v.setValue(orgValues);

		if ("true".equalsIgnoreCase(IsRead)) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ShowMapPointCallback cb = new ShowMapPointCallback(activity, v.getValue(), "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});

			v.getValueEditView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ShowMapPointCallback cb = new ShowMapPointCallback(activity, v.getValue(), "", "", -1);
					MyApplication.getInstance().sendToBaseMapHandle(cb);
				}
			});
			return v;
		}

		if (TextUtils.isEmpty(orgValues)) {
			GpsXYZ xyz = GpsReceiver.getInstance().getLastLocalLocation();
			String xy = xyz.getX() + "," + xyz.getY();
			v.setValue(xy);
		}
		// 弹出窗口PopupWindow
		LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
		// Inflated without a parent because the popup holds it; the popup is created focusable,
		// and this one instance is reused for every tap.
		View chosepositionView = mLayoutInflater.inflate(R.layout.position_chose_pop, null);
		final PopupWindow popupWindow = new PopupWindow(chosepositionView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(chosepositionView);
		popupWindow.setAnimationStyle(R.style.AnimBottom);

		final ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(dw);

		popupWindow.setTouchable(true);
		// Returning false lets every touch go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// 当前位置
		View currentPositionBtn = chosepositionView.findViewById(R.id.currentPosition);
		currentPositionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The location is read once and used both for the geocoding request and for the
				// coordinates written to the field, so both refer to the same fix.
				Location lastLocation = GpsReceiver.getInstance().getLastLocation();
				new MyBaseTask<Location, Integer, BDGeocoderResult>(activity, false,
						new MyBaseTask.OnWxyhTaskListener<BDGeocoderResult>() {
							@Override
							public void doAfter(BDGeocoderResult bdGeocoderResult) {
								// The address list has one entry that joins district, street and
								// street number, followed by each POI name, and is stored on the
								// edit field's tag. The event is posted in finally, so subscribers
								// receive the list even when reading the result fails part-way,
								// possibly empty or partial.
								List<String> addrs = new ArrayList<String>();
								try {
									GpsXYZ xyz = GpsReceiver.getInstance()
											.getLastLocation(lastLocation);
									String xy = xyz.getX() + "," + xyz.getY();
									v.setValue(xy);

									addrs.add(bdGeocoderResult.result.addressComponent.district
											+ bdGeocoderResult.result.addressComponent.street
											+ bdGeocoderResult.result.addressComponent.street_number);
									List<Poi> pois = bdGeocoderResult.result.pois;
									for (Poi poi : pois) {
										addrs.add(poi.name);
									}
									v.getValueEditView().setTag(addrs);

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									EventBus.getDefault().post(new UpdateCurrentAddressEvent(addrs));
								}
							}
						}) {
					@Override
					protected BDGeocoderResult doInBackground(Location... params) {
						return BDGeocoder.find(params[0]);
					}
				}.myExecute(lastLocation);
				popupWindow.dismiss();
			}
		});
		// 从地图获取
		View locationOnTheMapBtn = chosepositionView.findViewById(R.id.getFromMap);
		locationOnTheMapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same controlName bookkeeping and map request as the 坐标 view's button, then the
				// popup closes.
				Intent intent = activity.getIntent();
				intent.putExtra("controlName", Name);
				activity.setIntent(intent);
				SelectMapPointCallback cb = new SelectMapPointCallback(activity, v.getValue(), "");
				MyApplication.getInstance().sendToBaseMapHandle(cb);
				popupWindow.dismiss();
			}
		});
		// 取消
		View btnCancel = chosepositionView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null) {
					popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		v.getValueEditView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupWindow != null) {
					popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				}
			}
		});

		return v;
	}

	/**
	 * 附件控件
	 * 
	 * @param activity
	 * @param paths
	 * @param isAdd
	 * @param isSelect
	 * @return ImageFragmentView
	 */
	public ImageFragmentView buildAttachmentView(FragmentActivity activity, String paths, boolean isAdd,
			boolean isSelect) {
		// Attachment view: an AttachFileFragment built from paths, with Value as the list of
		// existing files plus the add and select flags, replaces whatever is in the view's frame.
		// commitAllowingStateLoss avoids an exception when the activity's state is already saved,
		// though the change can then be lost on restore.
		ImageFragmentView v = new ImageFragmentView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (Validate.equals("1"))
			v.isMustDo(true);
		AttachFileFragment.Builder builder = new AttachFileFragment.Builder(
				0, paths);
		builder.setPathList(Value)
				.setAddEnable(isAdd)
				.setCanSelected(isSelect);
		activity.getSupportFragmentManager()
				.beginTransaction()
				.replace(v.getFrameLayout().getId(), AttachFileFragment.newInstance(builder))
				.commitAllowingStateLoss();
		return v;
	}

	/**
	 * 动态选择图片控件
	 */
	private ImageFragmentView buildImageView(FragmentActivity activity, String paths, boolean isAdd, boolean isSelect) {
		// 图片 and 拍照 view: a PhotoFragment gets the add and select flags and the length limit. A
		// non-empty Value is split on commas into existing photos and also passed for download,
		// and the fragment replaces the frame content as attachments do.
		ImageFragmentView v = new ImageFragmentView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (Validate.equals("1"))
			v.isMustDo(true);
		PhotoFragment p = PhotoFragment.newInstance(paths);
		p.isComponentImage = this.isComponentImage;
		p.setAddEnable(isAdd);
		p.setCanSelect(isSelect);
		p.setMaxValueLength(MaxLength);
		if (!TextUtils.isEmpty(Value) && Value.length() != 0) {
			p.setRelativePhoto(BaseClassUtil.StringToList(Value, ","));
			p.downloadFromWeb(Value);
		}
		activity.getSupportFragmentManager().beginTransaction().replace(v.getFrameLayout().getId(), p)
				.commitAllowingStateLoss();
		return v;
	}

	/**
	 * 动态选择录音控件
	 * 
	 * @param activity
	 * @param paths
	 * @param isAdd
	 * @return ImageFragmentView
	 */
	private ImageFragmentView buildRecorderView(FragmentActivity activity, String paths, final boolean isAdd) {
		// 录音 view: recording and deleting go together, so a control without add rights also hides
		// the delete button. Value is split on commas into existing recordings and passed for
		// download.
		ImageFragmentView v = new ImageFragmentView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		if (Validate.equals("1"))
			v.isMustDo(true);
		RecorderFragment p = RecorderFragment.newInstance(paths);
		p.setRecoderEnable(isAdd);
		p.setHideDelBtn(!isAdd);
		p.setMaxValueLength(MaxLength);
		if (Value.length() != 0) {
			p.setRelativeRec(BaseClassUtil.StringToList(Value, ","));
			p.downloadFromWeb(Value);
		}
		activity.getSupportFragmentManager().beginTransaction().replace(v.getFrameLayout().getId(), p)
				.commitAllowingStateLoss();
		return v;
	}

	/**
	 * 视频控件
	 * 
	 * @param activity
	 * @param paths
	 * @param isAdd
	 * @return ImageFragmentView
	 */
	private ImageFragmentView buildVideoView(FragmentActivity activity, String paths, boolean isAdd, boolean isSelect) {
		// 视频 view. Value holds video paths, optionally followed by a separator from the string
		// resources and thumbnail paths; split treats that separator as a regular expression. With
		// one separator, the second part gives the photos and the download string. Without one,
		// .mp4 becomes .jpg, so a.mp4,b.mp4 gives a.jpg,b.jpg. More than one separator leaves both
		// empty.
		ImageFragmentView v = new ImageFragmentView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		VideoFragment p = VideoFragment.newInstance(paths, paths);
		p.setAddEnable(isAdd);
		p.setCanSelect(isSelect);
		p.setMaxValueLength(MaxLength);
		if (!BaseClassUtil.isNullOrEmptyString(Value)) {
			List<String> videos = new ArrayList<>();
			List<String> photos = new ArrayList<>();
			String downloadUrl = "";
			String[] parts = Value.split(MyApplication.getInstance().arcGISFrame.getResources().getString(R.string.split_flag_video_photo));
			videos.addAll(BaseClassUtil.StringToList(parts[0], ","));
			if (parts.length == 2) {
				photos.addAll(BaseClassUtil.StringToList(parts[1], ","));
				downloadUrl = parts[1];
			} else if (parts.length == 1) {
				// 没有单独的缩略图时，按视频文件名推出同名的jpg
				downloadUrl = parts[0].replace(".mp4", ".jpg");
				photos.addAll(BaseClassUtil.StringToList(downloadUrl, ","));
			}
			p.setRelativeVideo(videos);
			p.setRelativePhoto(photos);
			p.downloadFromWeb(downloadUrl);
		}
		activity.getSupportFragmentManager().beginTransaction().replace(v.getFrameLayout().getId(), p)
				.commitAllowingStateLoss();

		return v;
	}

	/**
	 * 是否 switch showing only Value; DefaultValues and Validate are not consulted, and read-only is
	 * applied only by createView disabling it.
	 */
	private View buildSwitchView(FragmentActivity activity) {
		ImageSwitchView v = new ImageSwitchView(activity);
		v.setTag(this);
		v.setKey(DisplayName);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(Value);
		return v;
	}

	/**
	 * When DisplayName has the form a;b, the label is b (a name with nothing after the ; keeps
	 * the full name) and only the part of DefaultValues before the first ; is used. Otherwise
	 * the whole DefaultValues is used. Its comma parts are the options and the first is shown;
	 * for example, x,y;z shows x. Value overrides it.
	 */
	private View build2MultiView(FragmentActivity activity) {
		final List<String> values = new ArrayList<>();
		String key = DisplayName;
		String defaultV = DefaultValues;
		if (DisplayName.contains(";")) {
			String[] names = DisplayName.split(";");
			if (names.length > 1)
				key = names[1];
			if (DefaultValues.contains(";")) {
				defaultV = BaseClassUtil.StringToList(DefaultValues, ";").get(0);
			} else {
				defaultV = DefaultValues;
			}
		}
		if (defaultV.contains(",")) {
			values.addAll(Arrays.asList(defaultV.split(",")));
		} else {
			values.add(defaultV);
		}
		// No picker is attached here, so the shown value comes only from the defaults or from
		// Value.
		final ImageButtonView v = new ImageButtonView(activity);
		v.setTag(this);
		v.setKey(key);
		v.setImage(getDrawableIdByType(Type));
		v.setValue(values.size() > 0 ? values.get(0) : "");
		if (Validate.equals("1"))
			v.isMustDo(true);
		if (Value.length() != 0) {
			v.setValue(Value);
		}
		return v;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 设置控件的值
	 *
	 * @param newValue
	 */
	public void setValue(String newValue) {
		// Only replaces the field; a view that is already built keeps showing its own value.
		Value = newValue;
	}

	/**
	 * The write order is the contract with the Parcel constructor, so a new field has to go at the
	 * same position on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(IsRead);
		dest.writeString(DisplayName);
		dest.writeString(Type);
		dest.writeString(DefaultValues);
		dest.writeString(Value);
		dest.writeString(UploadArgs);
		dest.writeInt(DisplayColSpan);
		dest.writeString(Validate);
		dest.writeString(TableName);
		dest.writeString(Name);
		dest.writeString(IsVisible);
		dest.writeString(ConfigInfo);
		dest.writeString(Unit);
		dest.writeString(ValidateRule);
		dest.writeString(TriggerProblemValue);
		dest.writeString(TriggerEvent);
		dest.writeString(TriggerEventFields);
		dest.writeInt(MaxLength);
	}

	/**
	 * Takes effect for the list pickers whether called before or after createView, since they read
	 * the field on each pick; the radio-button view sees only a listener that was present when it
	 * was built.
	 */
	public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
		this.onSelectedChangedListener = onSelectedChangedListener;
	}

	public void setOnAsyncSelectorLoadFinishedListener(OnAsyncSelectorLoadFinishedListener onAsyncSelectorLoadFinishedListener) {
		this.onAsyncSelectorLoadFinishedListener = onAsyncSelectorLoadFinishedListener;
	}

	/**
	 * Callback for a picked value, given the control and the chosen string. Only the 平铺值选择器 radio
	 * view and the 值选择器, 动态值选择器 and 可编辑值选择器 list pickers fire it; the other builders do not.
	 */
	public static interface OnSelectedChangedListener {
		/**
		 * 选中内容发生变化
		 *
		 */
		public void onSelectedChanged(GDControl ctrl, String value);
	}

}
