/*
 * Holds one case record as a flat set of public fields. Strings default to empty, the layer and
 * feature ids to -1, and the other numbers and flags to zero or false. Gson maps each field to a
 * JSON key through @SerializedName; most keys are Chinese labels, and a few are ASCII such as lat,
 * lon, component_layer_id and flow_instance_id. For passing between Android components,
 * writeToParcel writes every field in one fixed order and the Parcel constructor reads them back
 * in exactly that order, with CREATOR as the entry point Android uses to rebuild instances. Three
 * small helpers pick event or component classification, falling back to the component fields when
 * the event fields are empty.
 */
package com.ixderex.module.lq.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 案件表单
 */
public class CaseForm implements Parcelable {

    /**
     * 上报时间
     */
    @SerializedName("上报时间")
    public String reporterTime = "";

    /**
     * 流水号
     */
    @SerializedName("流水号")
    public String snCode = "";

    /**
     * 直接立案
     */
    @SerializedName("直接立案")
    public boolean RightNow = false;

    /**
     * 案件标题
     */
    @SerializedName("案件标题")
    public String Title = "";

    /**
     * 投诉人姓名
     */
    @SerializedName("投诉人姓名")
    public String UserName = "";

    /**
     * 投诉人电话
     */
    @SerializedName("投诉人电话")
    public String UserTel = "";

    /**
     * 事件大类
     */
    @SerializedName("事件大类")
    public String EventClass = "";

    /**
     * 事件类型
     */
    @SerializedName("事件类型")
    public String EventType = "";

    /**
     * 事件编码
     */
    @SerializedName("事件编码")
    public String EventCode = "";

    /**
     * 部件大类
     */
    @SerializedName("部件大类")
    public String CompClass = "";

    /**
     * 部件类型
     */
    @SerializedName("部件类型")
    public String CompType = "";

    /**
     * 部件编码
     */
    @SerializedName("部件编码")
    public String CompCode = "";

    /**
     * 部件图层Id
     */
    @SerializedName("component_layer_id")
    public long LayerID = -1;

    /**
     * Gis编码
     */
    @SerializedName("component_feature_id")
    public long GisCode = -1;

    /**
     * 案件类型
     */
    @SerializedName("案件类型")
    public String CaseType = "";

    /**
     * 案件级别
     */
    @SerializedName("案件级别")
    public String Level = "";

    /**
     * 案件来源
     */
    @SerializedName("案件来源")
    public String Source = "";

    /**
     * 案件位置
     */
    @SerializedName("案件位置")
    public String Addr = "";

    /**
     * 所属网格
     */
    @SerializedName("所属网格")
    public String NetSqure = "";

    /**
     * 案件描述
     */
    @SerializedName("案件描述")
    public String Desc = "";

    /**
     * 附件
     */
    @SerializedName("附件")
    public String Attachment = "";

    /**
     * 领导批示
     */
    @SerializedName("领导批示")
    public String Comment = "";

    /**
     * Latitude under the JSON key lat. It stays 0.0 unless JSON or code sets it, and it is
     * parcelled with writeDouble and readDouble, so the full double value survives a round trip.
     */
    @SerializedName("lat")
    public double Lat = 0.0;

    /**
     * Longitude under the JSON key lon. It has the same 0.0 default and full-precision parcelling
     * as Lat, and it is written immediately after Lat, so the two must keep that relative order on
     * both sides.
     */
    @SerializedName("lon")
    public double Lon = 0.0;

    /**
     * 上报现场多媒体
     */
    @SerializedName("上报现场多媒体")
    public String BeforeMedia = "";

    /*********************接线*******************/

    /**
     * 接线员Id
     */
    @SerializedName("接线员Id")
    public long holderUserID = 0;

    /**
     * 接线员姓名
     */
    @SerializedName("接线员姓名")
    public String holderUserName = "";


    /**
     * 立案人Id
     */
    @SerializedName("立案人Id")
    public long createCaseUserID = 0;

    /**
     * 立案人姓名
     */
    @SerializedName("立案人姓名")
    public String createCaseUserName = "";

    /***********************投诉核实***********************/

    /**
     * 投诉核实人Id
     */
    @SerializedName("投诉核实人Id")
    public long sureUserID = 0;

    /**
     * 投诉核实人姓名
     */
    @SerializedName("投诉核实人姓名")
    public String sureUserName = "";

    /**
     * 投诉核实结果描述
     */
    @SerializedName("投诉核实结果描述")
    public String sureRemark = "";

    /**
     * 确认投诉核实
     */
    @SerializedName("确认投诉核实")
    public boolean sureOk = false;

    /**
     * 投诉核实时间
     */
    @SerializedName("投诉核实时间")
    public String sureTime = "";

    /**
     * 投诉核实时限
     */
    @SerializedName("投诉核实时限")
    public String sureLimitTime = "";

    /**
     * 核实现场多媒体
     */
    @SerializedName("核实现场多媒体")
    public String MiddleMedia = "";

    /**********************现场处置******************/

    /**
     * 处置核查人Id
     */
    @SerializedName("处置核查人Id")
    public long checkUserID = 0;

    /**
     * 处置核查人姓名
     */
    @SerializedName("处置核查人姓名")
    public String checkUserName = "";

    /**
     * 处置核查反馈
     */
    @SerializedName("处置核查反馈")
    public String checkRemark = "";

    /**
     * 完成现场核查
     */
    @SerializedName("完成现场核查")
    public boolean checkFinish = false;

    /**
     * 现场核查通过
     */
    @SerializedName("现场核查通过")
    public boolean checkOk = false;

    /**
     * 处置核查时间
     */
    @SerializedName("处置核查时间")
    public String checkTime = "";

    /**
     * 处置核查时限
     */
    @SerializedName("处置核查时限")
    public String checkLimitTime = "";

    /**
     * 核查现场多媒体
     */
    @SerializedName("核查现场多媒体")
    public String AfterMedia = "";

    /**
     * 现场核查要求
     */
    @SerializedName("现场核查要求")
    public String xchcyq = "";

    /**
     * 起始时间戳
     */
    @SerializedName("startTimeStamp")
    public long startTimeStamp = 0;

    /**
     * 结束时间戳
     */
    @SerializedName("endTimeStamp")
    public long endTimeStamp = 0;

    /**
     * 备注
     */
    @SerializedName("备注")
    public String remark = "";

    /**
     * 受理时间
     */
    @SerializedName("受理时间")
    public String acceptTime = "";

    /**
     * 上报人Id
     */
    @SerializedName("上报人Id")
    public String reporterID = "";

    /**
     * 上报人姓名
     */
    @SerializedName("上报人姓名")
    public String reporterName = "";

    /**
     * 立案时限
     */
    @SerializedName("立案时限")
    public String createLimitTime = "";

    /**
     * 立案时间
     */
    @SerializedName("立案时间")
    public String createCaseTime = "";

    /**
     * 案件编号
     */
    @SerializedName("案件编号")
    public String caseNo = "";

    /**
     * 确认立案
     */
    @SerializedName("确认立案")
    public boolean doCreate = false;

    /**
     * 派遣时限
     */
    @SerializedName("派遣时限")
    public String assignLimitTime = "";

    /**
     * 派遣时间
     */
    @SerializedName("派遣时间")
    public String assignTime = "";

    /**
     * 派遣人Id
     */
    @SerializedName("派遣人Id")
    public long assignerID = 0;

    /**
     * 派遣人姓名
     */
    @SerializedName("派遣人姓名")
    public String assignerName = "";

    /**
     * 主办单位
     */
    @SerializedName("主办单位")
    public String zbdw = "";

    /**
     * 协办单位
     */
    @SerializedName("协办单位")
    public String xbdw = "";

    /**
     * 处置要求
     */
    @SerializedName("处置要求")
    public String czyq = "";

    /**
     * 确认派遣
     */
    @SerializedName("确认派遣")
    public boolean qrpq = false;

    /**
     * 处置时限
     */
    @SerializedName("处置时限")
    public String czsx = "";

    /**
     * 处置时间
     */
    @SerializedName("处置时间")
    public String czsj = "";

    /**
     * 处置人Id
     */
    @SerializedName("处置人Id")
    public long czrid = 0;

    /**
     * 处置人姓名
     */
    @SerializedName("处置人姓名")
    public String czrxm = "";

    /**
     * 处置反馈
     */
    @SerializedName("处置反馈")
    public String czfk = "";

    /**
     * 处置现场多媒体
     */
    @SerializedName("处置现场多媒体")
    public String CzxcMedia = "";

    /**
     * 确认处置完毕
     */
    @SerializedName("确认处置完毕")
    public boolean qrczwb = false;

    /**
     * 发起派遣退回申诉
     */
    @SerializedName("发起派遣退回申诉")
    public boolean fqpqthss = false;

    /**
     * 发起处置延期申诉
     */
    @SerializedName("发起处置延期申诉")
    public boolean fqczyqss = false;

    /**
     * 退回申诉时间
     */
    @SerializedName("退回申诉时间")
    public String thsqsj = "";

    /**
     * 退回申诉审批人Id
     */
    @SerializedName("退回申诉审批人Id")
    public long thsssprid = 0;

    /**
     * 退回申诉审批人姓名
     */
    @SerializedName("退回申诉审批人姓名")
    public String thsssprxm = "";

    /**
     * 派遣退回申诉
     */
    @SerializedName("派遣退回申诉")
    public String pqthss = "";

    /**
     * 退回申诉批示
     */
    @SerializedName("退回申诉批示")
    public String thssps = "";

    /**
     * 退回申诉通过
     */
    @SerializedName("退回申诉通过")
    public boolean thsstg = false;

    /**
     * 延期申诉时间
     */
    @SerializedName("延期申诉时间")
    public String yqsssj = "";

    /**
     * 延期处置时限
     */
    @SerializedName("延期处置时限")
    public String yqczsx = "";

    /**
     * 延期申诉审批人Id
     */
    @SerializedName("延期申诉审批人Id")
    public long yqsssprid = 0;

    /**
     * 延期申诉审批人姓名
     */
    @SerializedName("延期申诉审批人姓名")
    public String yqsssprxm = "";

    /**
     * 处置延期申诉
     */
    @SerializedName("处置延期申诉")
    public String czyqss = "";

    /**
     * 延期申诉批示
     */
    @SerializedName("延期申诉批示")
    public String yqssps = "";

    /**
     * 延期申诉通过
     */
    @SerializedName("延期申诉通过")
    public boolean yqsstg = false;

    /**
     * 结案时限
     */
    @SerializedName("结案时限")
    public String jasx = "";

    /**
     * 结案时间
     */
    @SerializedName("结案时间")
    public String jasj = "";

    /**
     * 结案评价
     */
    @SerializedName("结案评价")
    public String japj = "";

    /**
     * 结案反馈
     */
    @SerializedName("结案反馈")
    public String jafk = "";

    /**
     * 结案总结
     */
    @SerializedName("结案总结")
    public String jazj = "";

    /**
     * 确认已反馈
     */
    @SerializedName("确认已反馈")
    public boolean qryfk = false;

    /**
     * 确认可结案
     */
    @SerializedName("确认可结案")
    public boolean qrkja = false;

    /**************************取证****************************/

    /**
     * 侦测时间
     */
    @SerializedName("侦测时间")
    public String zcsj = "";

    /**
     * 侦测员Id
     */
    @SerializedName("侦测员Id")
    public String zcyid = "";

    /**
     * 侦测员姓名
     */
    @SerializedName("侦测员姓名")
    public String zcyxm = "";

    /**
     * 探头编号
     */
    @SerializedName("探头编号")
    public String ttbh = "";

    /**
     * 探头位置
     */
    @SerializedName("探头位置")
    public String ttwz = "";

    /**
     * 视频开始时间
     */
    @SerializedName("视频开始时间")
    public String spkssj = "";

    /**
     * 视频结束时间
     */
    @SerializedName("视频结束时间")
    public String spjssj = "";

    /**************************督办****************************/

    /**
     * 督办时间
     */
    @SerializedName("督办时间")
    public String dbsj = "";

    /**
     * 督办人Id
     */
    @SerializedName("督办人Id")
    public long dbrid = 0;

    /**
     * 督办人姓名
     */
    @SerializedName("督办人姓名")
    public String dbrxm = "";

    /**
     * 督办理由
     */
    @SerializedName("督办理由")
    public String dbly = "";

    /**
     * 是否已督办
     */
    @SerializedName("是否已督办")
    public boolean sfydb = false;

    /**************************挂起****************************/

    /**
     * 挂起时间
     */
    @SerializedName("挂起时间")
    public String gqsj = "";

    /**
     * 挂起人Id
     */
    @SerializedName("挂起人Id")
    public long gqrid = 0;

    /**
     * 挂起人姓名
     */
    @SerializedName("挂起人姓名")
    public String gqrxm = "";

    /**
     * 挂起理由
     */
    @SerializedName("挂起理由")
    public String gqly = "";

    /**
     * 是否已挂起
     */
    @SerializedName("是否已挂起")
    public boolean sfygq = false;

    /**************************作废****************************/

    /**
     * 作废时间
     */
    @SerializedName("作废时间")
    public String zfsj = "";

    /**
     * 作废人Id
     */
    @SerializedName("作废人Id")
    public long zfrid = 0;

    /**
     * 作废人姓名
     */
    @SerializedName("作废人姓名")
    public String zfrxm = "";

    /**
     * 作废理由
     */
    @SerializedName("作废理由")
    public String zfly = "";

    /**
     * 专业部门
     */
    @SerializedName("专业部门")
    public String zybm = "";

    /**
     * 流程定义Id
     */
    @SerializedName("flow_definition_id")
    public long flow_definition_id = 0;

    /**
     * 流程实例Id
     */
    @SerializedName("flow_instance_id")
    public long flow_instance_id = 0;

    /**
     * Returns EventClass unless it is null or empty, in which case CompClass is returned
     * unchanged, even if it is empty or null too. For example, EventClass "" with CompClass "A"
     * gives "A", while EventClass "B" gives "B" whatever CompClass holds.
     */
    public String getBigClass() {
        // TextUtils.isEmpty is true for both null and "". Null matters because a string field read
        // back from a Parcel can be null if null was written.
        return TextUtils.isEmpty(EventClass) ? CompClass : EventClass;
    }

    /**
     * Same fallback as getBigClass, but between EventType and CompType. EventType "" with CompType
     * "T" gives "T", and any non-empty EventType wins.
     */
    public String getSmallClass() {
        // Only EventType is tested here. A non-empty EventType is returned even when EventClass is
        // empty.
        return TextUtils.isEmpty(EventType) ? CompType : EventType;
    }

    /**
     * 大类、小类及种类（事件或部件），无事件类型时取部件信息
     */
    public String[] getClassInfo() {
        // The choice depends on EventType alone, while getBigClass tests EventClass. A form with
        // EventClass "B" but an empty EventType therefore gives "B" from getBigClass but
        // {CompClass, CompType, 部件} here, so callers mixing the two methods can see different big
        // classes.
        if (TextUtils.isEmpty(EventType)) {
            // Component branch: a new three-element array in the fixed order big class, small
            // class, kind label. Callers index it by position, so the order must not change.
            return new String[]{CompClass,CompType,"部件"};
        }
        // Event branch, reached whenever EventType is non-empty. It uses the same positional
        // layout as the component branch, with the literal 事件 as the kind label.
        return new String[]{EventClass,EventType,"事件"};
    }

    /**
     * Gson uses a no-argument constructor when one exists, so the field initializers run and any
     * key missing from the JSON keeps its default, for example LayerID stays -1 and strings stay
     * "".
     */
    public CaseForm() {
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel. Every read must match the type
     * and position of the corresponding write. Adding, removing or reordering a field on only one
     * side shifts every later read and corrupts or fails the rest of the object. It is protected
     * and is normally reached through CREATOR.
     */
    protected CaseForm(Parcel in) {
        reporterTime = in.readString();
        snCode = in.readString();
        // Booleans travel as one byte, and any non-zero byte reads as true, matching the 1/0
        // written by writeToParcel.
        RightNow = in.readByte() != 0;
        Title = in.readString();
        UserName = in.readString();
        UserTel = in.readString();
        EventClass = in.readString();
        EventType = in.readString();
        EventCode = in.readString();
        CompClass = in.readString();
        CompType = in.readString();
        CompCode = in.readString();
        // LayerID and GisCode are read as longs, so a -1 default written by the sender arrives as
        // -1.
        LayerID = in.readLong();
        GisCode = in.readLong();
        CaseType = in.readString();
        Level = in.readString();
        Source = in.readString();
        Addr = in.readString();
        NetSqure = in.readString();
        Desc = in.readString();
        Attachment = in.readString();
        Comment = in.readString();
        // Lat and Lon are read as doubles in the same position they were written, between Comment
        // and BeforeMedia.
        Lat = in.readDouble();
        Lon = in.readDouble();
        BeforeMedia = in.readString();
        // Person ids such as holderUserID are longs and are read with readLong. Each id is
        // followed by its name string, mirroring the write order.
        holderUserID = in.readLong();
        holderUserName = in.readString();
        createCaseUserID = in.readLong();
        createCaseUserName = in.readString();
        sureUserID = in.readLong();
        sureUserName = in.readString();
        sureRemark = in.readString();
        sureOk = in.readByte() != 0;
        sureTime = in.readString();
        sureLimitTime = in.readString();
        MiddleMedia = in.readString();
        checkUserID = in.readLong();
        checkUserName = in.readString();
        checkRemark = in.readString();
        checkFinish = in.readByte() != 0;
        checkOk = in.readByte() != 0;
        checkTime = in.readString();
        checkLimitTime = in.readString();
        AfterMedia = in.readString();
        xchcyq = in.readString();
        // The two timestamps are read as longs, back to back, in the same position as the writes.
        startTimeStamp = in.readLong();
        endTimeStamp = in.readLong();
        remark = in.readString();
        acceptTime = in.readString();
        // reporterID is a String, unlike most other ids, so it uses readString. Changing its type
        // requires changing both this read and the matching write.
        reporterID = in.readString();
        reporterName = in.readString();
        createLimitTime = in.readString();
        createCaseTime = in.readString();
        caseNo = in.readString();
        doCreate = in.readByte() != 0;
        assignLimitTime = in.readString();
        assignTime = in.readString();
        assignerID = in.readLong();
        assignerName = in.readString();
        zbdw = in.readString();
        xbdw = in.readString();
        czyq = in.readString();
        qrpq = in.readByte() != 0;
        czsx = in.readString();
        czsj = in.readString();
        czrid = in.readLong();
        czrxm = in.readString();
        czfk = in.readString();
        CzxcMedia = in.readString();
        qrczwb = in.readByte() != 0;
        fqpqthss = in.readByte() != 0;
        fqczyqss = in.readByte() != 0;
        thsqsj = in.readString();
        thsssprid = in.readLong();
        thsssprxm = in.readString();
        pqthss = in.readString();
        thssps = in.readString();
        thsstg = in.readByte() != 0;
        yqsssj = in.readString();
        yqczsx = in.readString();
        yqsssprid = in.readLong();
        yqsssprxm = in.readString();
        czyqss = in.readString();
        yqssps = in.readString();
        yqsstg = in.readByte() != 0;
        jasx = in.readString();
        jasj = in.readString();
        japj = in.readString();
        jafk = in.readString();
        jazj = in.readString();
        qryfk = in.readByte() != 0;
        qrkja = in.readByte() != 0;
        zcsj = in.readString();
        // zcyid is also a String id and is read with readString, unlike the long-valued dbrid,
        // gqrid and zfrid further down.
        zcyid = in.readString();
        zcyxm = in.readString();
        ttbh = in.readString();
        ttwz = in.readString();
        spkssj = in.readString();
        spjssj = in.readString();
        dbsj = in.readString();
        dbrid = in.readLong();
        dbrxm = in.readString();
        dbly = in.readString();
        sfydb = in.readByte() != 0;
        gqsj = in.readString();
        gqrid = in.readLong();
        gqrxm = in.readString();
        gqly = in.readString();
        sfygq = in.readByte() != 0;
        zfsj = in.readString();
        zfrid = in.readLong();
        zfrxm = in.readString();
        zfly = in.readString();
        zybm = in.readString();
        // The two flow ids are the last values written, so they must remain the last values read.
        // Any new field should be appended after them on both sides.
        flow_definition_id = in.readLong();
        flow_instance_id = in.readLong();
    }

    /**
     * No field holds a file descriptor; every value is a string or a primitive, so no special
     * content flags are reported.
     */
    @Override
    public int describeContents() {
        // 0 declares no special objects such as file descriptors in the marshalled data.
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them. The flags argument is not
     * consulted. Parcel.writeString accepts null and readString returns null for it, so null
     * strings set by callers survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first value written must be the first one read. reporterTime heads both sequences.
        dest.writeString(reporterTime);
        dest.writeString(snCode);
        // A boolean is stored as one byte, 1 for true and 0 for false. For example, RightNow true
        // writes 1, and the reader turns any non-zero byte back into true.
        dest.writeByte((byte) (RightNow ? 1 : 0));
        dest.writeString(Title);
        dest.writeString(UserName);
        dest.writeString(UserTel);
        dest.writeString(EventClass);
        dest.writeString(EventType);
        dest.writeString(EventCode);
        dest.writeString(CompClass);
        dest.writeString(CompType);
        dest.writeString(CompCode);
        // The layer and feature ids are written as longs to match the readLong calls on the other
        // side.
        dest.writeLong(LayerID);
        dest.writeLong(GisCode);
        dest.writeString(CaseType);
        dest.writeString(Level);
        dest.writeString(Source);
        dest.writeString(Addr);
        dest.writeString(NetSqure);
        dest.writeString(Desc);
        dest.writeString(Attachment);
        dest.writeString(Comment);
        // Latitude, then longitude, as doubles. Swapping these two lines without swapping the
        // reads would exchange the coordinates silently, because both have the same type.
        dest.writeDouble(Lat);
        dest.writeDouble(Lon);
        dest.writeString(BeforeMedia);
        dest.writeLong(holderUserID);
        dest.writeString(holderUserName);
        dest.writeLong(createCaseUserID);
        dest.writeString(createCaseUserName);
        dest.writeLong(sureUserID);
        dest.writeString(sureUserName);
        dest.writeString(sureRemark);
        dest.writeByte((byte) (sureOk ? 1 : 0));
        dest.writeString(sureTime);
        dest.writeString(sureLimitTime);
        dest.writeString(MiddleMedia);
        dest.writeLong(checkUserID);
        dest.writeString(checkUserName);
        dest.writeString(checkRemark);
        dest.writeByte((byte) (checkFinish ? 1 : 0));
        dest.writeByte((byte) (checkOk ? 1 : 0));
        dest.writeString(checkTime);
        dest.writeString(checkLimitTime);
        dest.writeString(AfterMedia);
        dest.writeString(xchcyq);
        dest.writeLong(startTimeStamp);
        dest.writeLong(endTimeStamp);
        dest.writeString(remark);
        dest.writeString(acceptTime);
        // Written as a string because reporterID is a String field. It pairs with readString at
        // the same position in the constructor.
        dest.writeString(reporterID);
        dest.writeString(reporterName);
        dest.writeString(createLimitTime);
        dest.writeString(createCaseTime);
        dest.writeString(caseNo);
        dest.writeByte((byte) (doCreate ? 1 : 0));
        dest.writeString(assignLimitTime);
        dest.writeString(assignTime);
        dest.writeLong(assignerID);
        dest.writeString(assignerName);
        dest.writeString(zbdw);
        dest.writeString(xbdw);
        dest.writeString(czyq);
        dest.writeByte((byte) (qrpq ? 1 : 0));
        dest.writeString(czsx);
        dest.writeString(czsj);
        dest.writeLong(czrid);
        dest.writeString(czrxm);
        dest.writeString(czfk);
        dest.writeString(CzxcMedia);
        dest.writeByte((byte) (qrczwb ? 1 : 0));
        // The three flags are written consecutively as bytes. Their relative order decides which
        // boolean each byte restores, so they must match the read order exactly.
        dest.writeByte((byte) (fqpqthss ? 1 : 0));
        dest.writeByte((byte) (fqczyqss ? 1 : 0));
        dest.writeString(thsqsj);
        dest.writeLong(thsssprid);
        dest.writeString(thsssprxm);
        dest.writeString(pqthss);
        dest.writeString(thssps);
        dest.writeByte((byte) (thsstg ? 1 : 0));
        dest.writeString(yqsssj);
        dest.writeString(yqczsx);
        dest.writeLong(yqsssprid);
        dest.writeString(yqsssprxm);
        dest.writeString(czyqss);
        dest.writeString(yqssps);
        dest.writeByte((byte) (yqsstg ? 1 : 0));
        dest.writeString(jasx);
        dest.writeString(jasj);
        dest.writeString(japj);
        dest.writeString(jafk);
        dest.writeString(jazj);
        dest.writeByte((byte) (qryfk ? 1 : 0));
        dest.writeByte((byte) (qrkja ? 1 : 0));
        dest.writeString(zcsj);
        // zcyid is written as a string to match its String type and the readString call in the
        // constructor.
        dest.writeString(zcyid);
        dest.writeString(zcyxm);
        dest.writeString(ttbh);
        dest.writeString(ttwz);
        dest.writeString(spkssj);
        dest.writeString(spjssj);
        dest.writeString(dbsj);
        dest.writeLong(dbrid);
        dest.writeString(dbrxm);
        dest.writeString(dbly);
        dest.writeByte((byte) (sfydb ? 1 : 0));
        dest.writeString(gqsj);
        dest.writeLong(gqrid);
        dest.writeString(gqrxm);
        dest.writeString(gqly);
        dest.writeByte((byte) (sfygq ? 1 : 0));
        dest.writeString(zfsj);
        dest.writeLong(zfrid);
        dest.writeString(zfrxm);
        dest.writeString(zfly);
        dest.writeString(zybm);
        // The flow ids are the last values in the stream. New fields added after them must also be
        // read after them.
        dest.writeLong(flow_definition_id);
        dest.writeLong(flow_instance_id);
    }

    /**
     * Android looks up a public static final field named CREATOR to unparcel Parcelable objects,
     * so renaming or removing it breaks reading CaseForm from Intents or Bundles.
     */
    public static final Creator<CaseForm> CREATOR = new Creator<CaseForm>() {
        @Override
        public CaseForm createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which consumes the values in the
            // order writeToParcel produced them.
            return new CaseForm(in);
        }

        @Override
        public CaseForm[] newArray(int size) {
            // Returns an array of the requested size with every slot null. Android fills it when
            // it reads typed arrays of CaseForm.
            return new CaseForm[size];
        }
    };
}
