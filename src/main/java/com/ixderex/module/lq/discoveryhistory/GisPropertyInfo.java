/*
 * Holds one field-inspection record's GIS attributes as a list of name/old-value/new-value items,
 * plus the geometry before and after checking, and can be passed between Android components as a
 * Parcelable. The two static builders fill it from form field maps. Add and delete records copy
 * each value into both sides, while edit records pair old values with new ones by field name. Once
 * built, find and findImages read the new-side value by case-insensitive name, and convert2Map
 * flattens either side back into an ordered name-to-value map.
 */
package com.ixderex.module.lq.discoveryhistory;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixderex.common.util.BaseClassUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 外业巡检中GIS属性
 */
public class GisPropertyInfo implements Parcelable {
    public String type;                                   // 设备类型
    public String key;                                    // 外业巡检唯一的key值
    public String createTime;                             // 事件创建时间
    public List<GisPropertyItem> items;                   // 具体属性明细
    public String newGeom;                                // 核查后新坐标
    public String oldGeom;                                // 核查前旧坐标

    /**
     * Starting with an empty list lets the builders append items without a null check.
     */
    public GisPropertyInfo() {
        items = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every field after the change.
     */
    protected GisPropertyInfo(Parcel in) {
        type = in.readString();
        key = in.readString();
        createTime = in.readString();
        items = in.createTypedArrayList(GisPropertyItem.CREATOR);
        newGeom = in.readString();
        oldGeom = in.readString();
    }

    public static final Creator<GisPropertyInfo> CREATOR = new Creator<GisPropertyInfo>() {
        @Override
        public GisPropertyInfo createFromParcel(Parcel in) {
            return new GisPropertyInfo(in);
        }

        @Override
        public GisPropertyInfo[] newArray(int size) {
            return new GisPropertyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(createTime);
        dest.writeTypedList(items);
        dest.writeString(newGeom);
        dest.writeString(oldGeom);
    }


    /**
     * 将手机端新增或者删除事件所采的外部属性实体按照比对展示格式组装
     * 注意:新增或者删除事件不需要进行校对,只用展示所采集的属性值
     * 所以:newValue和oldValue值都是同一个值
     *
     * @param fields addFields or delFields
     */
    public static GisPropertyInfo convertForAddOrDel(Map<String, Object> fields, String geom) {
        GisPropertyInfo info = new GisPropertyInfo();
        info.newGeom = geom;
        info.oldGeom = geom;

        // Makes one item per map entry, in the map's iteration order; the geometry is the same on
        // both sides because there is nothing to compare.
        for(Map.Entry<String, Object> entry : fields.entrySet()) {
            String key = entry.getKey();
            String value = BaseClassUtil.valueOf(entry.getValue());
            GisPropertyItem item = new GisPropertyItem();
            item.name = key;
            item.oldValue = item.newValue = value;

            info.items.add(item);
        }
        return info;
    }

    /**
     * 将修改事件表单数据组装成相应的实体对象
     */
    public static GisPropertyInfo convertForEdit(Map<String, Object> newFields, String newGeom,
                                                 Map<String, Object> oldFields, String oldGeom) {
        GisPropertyInfo info = new GisPropertyInfo();
        info.newGeom = newGeom;
        info.oldGeom = oldGeom;

        // Items are driven only by oldFields, so a key present only in newFields is dropped. For
        // old {a:1, b:2} and new {a:3, c:4} the items are a:1→3 and b:2→2, and c is absent.
        for (Map.Entry<String, Object> entry : oldFields.entrySet()) {
            // 当前字段名称和当前字段中的原始值
            String key = entry.getKey();
            String oldValue = BaseClassUtil.valueOf(entry.getValue());

            GisPropertyItem item = new GisPropertyItem();
            item.name = key;
            item.oldValue = oldValue;

            // 查看新值中是否有同名的字段
            if (newFields.containsKey(key)) {
                item.newValue = BaseClassUtil.valueOf(newFields.get(key));
            } else {
                // 如果在新值中没有找到，那么认为该字段没有被修改，那么将新旧值设置成相同
                item.newValue = oldValue;
            }

            info.items.add(item);
        }
        return info;
    }

    /**
     * 查找指定属性中的值
     */
    public String find(String key) {
        // Returns the new-side value of the first item whose name matches ignoring case, or an
        // empty string when nothing matches; a matching item's value may itself still be null.
        for (GisPropertyItem item : items) {
            if (item.name.equalsIgnoreCase(key)) {
                return item.newValue;
            }
        }
        // 如果没有找到或者没有
        return "";
    }

    /**
     * 查找当前的属性中的图片字段的值
     */
    public String findImages() {
        // 首先找英文的
        String images = find("Files");

        // 如果没有，找中文的
        if (TextUtils.isEmpty(images)) {
            return find("多媒体");
        }

        return images;
    }

    /**
     * 将当前实体转换成图层属性表的比对结构
     */
    public LinkedHashMap<String, String> convert2Map(boolean isNew) {
        // Keys follow the order of items; if two items share a name, the later value wins but the
        // key keeps its first position.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        for (GisPropertyItem item : items) {
            result.put(item.name, isNew ? item.newValue : item.oldValue);
        }
        return result;
    }
}
