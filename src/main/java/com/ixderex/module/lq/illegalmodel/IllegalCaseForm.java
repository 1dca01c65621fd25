/*
 * Holds one illegal-construction case record as a flat set of public fields that Gson maps to and
 * from JSON, and that Android can pass between components as a Parcelable. Fields with
 * @SerializedName use the Chinese JSON key given in the annotation; the rest use their Java names.
 * The Parcel constructor and writeToParcel must handle the fields in exactly the same order and
 * with the same primitive types, because a Parcel has no field names. CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package com.ixderex.module.lq.illegalmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Every stage of a case's life sits on this one object as plain fields, with no nested types. When
 * Gson fills the object, a field whose key is missing from the JSON keeps its Java default: 0 for
 * longs and doubles, false for booleans and null for strings. Gson can use the public no-arg
 * constructor for this, and that constructor assigns nothing. Because the fields are public and
 * mutable, any change made by one holder of the object is seen by every other code that holds the
 * same reference.
 */
public class IllegalCaseForm implements Parcelable {
    /// <summary>
    /// 矢量地物ID
    /// </summary>
    public long featureId;

    public long startTimeStamp;

    /**
     * This long is read and written third in the Parcel stream, so any field inserted before it
     * shifts every later value.
     */
    public long endTimeStamp;

    /// <summary>
    ///流水号
    /// </summary>
    @SerializedName("流水号")
    public String lsh;

    /// <summary>
    ///案件标题
    /// </summary>
    @SerializedName("案件标题")
    public String ajbt;

    /// <summary>
    ///违章主体
    /// </summary>
    @SerializedName("违章主体")
    public String wzzt;

    /// <summary>
    ///违章类型
    /// </summary>
    @SerializedName("违章类型")
    public String wzlx;

    /// <summary>
    ///违章来源
    /// </summary>
    @SerializedName("违章来源")
    public String wzly;

    /// <summary>
    ///违章建筑面积
    /// </summary>
    @SerializedName("违章建筑面积")
    public long wzjzmj;

    /// <summary>
    ///违章建筑结构
    /// </summary>
    @SerializedName("违章建筑结构")
    public String wzjzjg;

    /// <summary>
    ///违章建筑层数
    /// </summary>
    @SerializedName("违章建筑层数")
    public long wzjzcs;

    /// <summary>
    ///建筑时间
    /// </summary>
    @SerializedName("建筑时间")
    public String jzsj;

    /// <summary>
    ///所在位置
    /// </summary>
    @SerializedName("所在位置")
    public String szwz;

    /// <summary>
    ///所属人姓名
    /// </summary>
    @SerializedName("所属人姓名")
    public String ssrxm;

    /// <summary>
    ///所属人身份证号
    /// </summary>
    @SerializedName("所属人身份证号")
    public String ssrsfzh;

    /// <summary>
    ///所属人联系电话
    /// </summary>
    @SerializedName("所属人联系电话")
    public String ssrlxdh;

    /// <summary>
    ///所属人单位
    /// </summary>
    @SerializedName("所属人单位")
    public String ssrdw;

    /// <summary>
    ///所属人家庭情况
    /// </summary>
    @SerializedName("所属人家庭情况")
    public String ssrjtqk;

    /// <summary>
    ///领导批示
    /// </summary>
    @SerializedName("领导批示")
    public String ldps;

    /// <summary>
    ///备注
    /// </summary>
    @SerializedName("备注")
    public String bz;

    /// <summary>
    ///附件
    /// </summary>
    @SerializedName("附件")
    public String fj;

    /// <summary>
    ///所属省级
    /// </summary>
    @SerializedName("所属省级")
    public String sssj;

    /// <summary>
    ///所属地级
    /// </summary>
    @SerializedName("所属地级")
    public String ssdj;

    /// <summary>
    ///所属县级
    /// </summary>
    @SerializedName("所属县级")
    public String ssxj;

    /// <summary>
    ///所属街道
    /// </summary>
    @SerializedName("所属街道")
    public String ssjd;

    /// <summary>
    ///所属社区
    /// </summary>
    @SerializedName("所属社区")
    public String sssq;

    /// <summary>
    ///所属网格
    /// </summary>
    @SerializedName("所属网格")
    public String sswg;

    /// <summary>
    ///上报时间
    /// </summary>
    @SerializedName("上报时间")
    public String sbsj;

    /// <summary>
    ///上报人ID
    /// </summary>
    @SerializedName("上报人Id")
    public long sbrid;

    /// <summary>
    ///上报人姓名
    /// </summary>
    @SerializedName("上报人姓名")
    public String sbrxm;

    /// <summary>
    ///违章描述
    /// </summary>
    @SerializedName("违章描述")
    public String wzms;

    /// <summary>
    ///经度
    /// </summary>
    public double lon;

    /// <summary>
    ///纬度
    /// </summary>
    public double lat;

    /// <summary>
    ///上报现场多媒体
    /// </summary>
    @SerializedName("上报现场多媒体")
    public String sbxcdmt;

    /// <summary>
    ///取证分派时间
    /// </summary>
    @SerializedName("取证分派时间")
    public String qzfpsj;

    /// <summary>
    ///取证分派人ID
    /// </summary>
    @SerializedName("取证分派人Id")
    public long qzfprid;

    /// <summary>
    ///取证分派人姓名
    /// </summary>
    @SerializedName("取证分派人姓名")
    public String qzfprxm;

    /// <summary>
    ///取证分派要求
    /// </summary>
    @SerializedName("取证分派要求")
    public String qzfpyq;

    /// <summary>
    ///取证时限
    /// </summary>
    @SerializedName("取证时限")
    public String qzsx;

    /// <summary>
    ///取证时间
    /// </summary>
    @SerializedName("取证时间")
    public String qzsj;

    /// <summary>
    ///取证人ID
    /// </summary>
    @SerializedName("取证人Id")
    public long qzrid;

    /// <summary>
    ///取证人姓名
    /// </summary>
    @SerializedName("取证人姓名")
    public String qzrxm;

    /// <summary>
    ///现场取证意见
    /// </summary>
    @SerializedName("现场取证意见")
    public String xcqzyj;

    /// <summary>
    ///取证现场多媒体
    /// </summary>
    @SerializedName("现场取证多媒体")
    public String qzxcdmt;

    /// <summary>
    ///确认现场取证
    /// </summary>
    @SerializedName("确认现场取证")
    public boolean qrxcqz;

    /// <summary>
    ///是否违章建筑0
    /// </summary>
    @SerializedName("是否违章建筑0")
    public boolean sfwzjz0;

    /// <summary>
    ///立案时限
    /// </summary>
    @SerializedName("立案时限")
    public String lasx;

    /// <summary>
    ///立案时间
    /// </summary>
    @SerializedName("立案时间")
    public String lasj;

    /// <summary>
    ///立案人ID
    /// </summary>
    @SerializedName("立案人Id")
    public long larid;

    /// <summary>
    ///立案人姓名
    /// </summary>
    @SerializedName("立案人姓名")
    public String larxm;

    /// <summary>
    ///案件编号
    /// </summary>
    @SerializedName("案件编号")
    public String ajbh;

    /// <summary>
    ///确认立案
    /// </summary>
    @SerializedName("确认立案")
    public boolean qrla;

    /// <summary>
    ///不立案处置办法
    /// </summary>
    @SerializedName("不立案处置办法")
    public String blaczbf;

    /// <summary>
    ///规划审批时限
    /// </summary>
    @SerializedName("规划审批时限")
    public String ghspsx;

    /// <summary>
    ///规划审批时间
    /// </summary>
    @SerializedName("规划审批时间")
    public String ghspsj;

    /// <summary>
    ///规划审批人ID
    /// </summary>
    @SerializedName("规划审批人Id")
    public long ghsprid;

    /// <summary>
    ///规划审批人姓名
    /// </summary>
    @SerializedName("规划审批人姓名")
    public String ghsprxm;

    /// <summary>
    ///规划审批处理意见
    /// </summary>
    @SerializedName("规划审批处理意见")
    public String ghspclyj;

    /// <summary>
    ///规划审批多媒体
    /// </summary>
    @SerializedName("规划审批多媒体")
    public String ghspdmt;

    /// <summary>
    ///确认规划审批
    /// </summary>
    @SerializedName("确认规划审批")
    public boolean qrghsp;

    /// <summary>
    ///是否违章建筑1
    /// </summary>
    @SerializedName("是否违章建筑1")
    public boolean sfwzjz1;

    /// <summary>
    ///处置派遣时间
    /// </summary>
    @SerializedName("处置派遣时间")
    public String czpqsj;

    /// <summary>
    ///处置派遣人ID
    /// </summary>
    @SerializedName("处置派遣人Id")
    public long czpqrid;

    /// <summary>
    ///处置派遣人姓名
    /// </summary>
    @SerializedName("处置派遣人姓名")
    public String czpqrxm;

    /// <summary>
    ///处置派遣要求
    /// </summary>
    @SerializedName("处置派遣要求")
    public String czpqyq;

    /// <summary>
    ///处置时限
    /// </summary>
    @SerializedName("处置时限")
    public String czsx;

    /// <summary>
    ///处置时间
    /// </summary>
    @SerializedName("处置时间")
    public String czsj;

    /// <summary>
    ///处置人ID
    /// </summary>
    @SerializedName("处置人Id")
    public long czrid;

    /// <summary>
    ///处置人姓名
    /// </summary>
    @SerializedName("处置人姓名")
    public String czrxm;

    /// <summary>
    ///处置意见
    /// </summary>
    @SerializedName("处置意见")
    public String czyj;

    /// <summary>
    ///确认处置完毕
    /// </summary>
    @SerializedName("确认处置完毕")
    public boolean qrczwb;

    /// <summary>
    ///处置现场多媒体
    /// </summary>
    @SerializedName("处置现场多媒体")
    public String czxcdmt;

    /// <summary>
    ///不予处置原因
    /// </summary>
    @SerializedName("不予处置原因")
    public String byczyy;

    /// <summary>
    ///核查分派时间
    /// </summary>
    @SerializedName("核查分派时间")
    public String hcfpsj;

    /// <summary>
    ///核查分派人ID
    /// </summary>
    @SerializedName("核查分派人Id")
    public long hcfprid;

    /// <summary>
    ///核查分派人姓名
    /// </summary>
    @SerializedName("核查分派人姓名")
    public String hcfprxm;

    /// <summary>
    ///现场核查要求
    /// </summary>
    @SerializedName("现场核查要求")
    public String xchcyq;

    /// <summary>
    ///确认核查分派
    /// </summary>
    @SerializedName("确认核查分派")
    public boolean qrhcfp;

    /// <summary>
    ///现场核查时限
    /// </summary>
    @SerializedName("现场核查时限")
    public String xchcsx;

    /// <summary>
    ///现场核查时间
    /// </summary>
    @SerializedName("现场核查时间")
    public String xchcsj;

    /// <summary>
    ///现场核查人ID
    /// </summary>
    @SerializedName("现场核查人Id")
    public long xchcrid;

    /// <summary>
    ///现场核查人姓名
    /// </summary>
    @SerializedName("现场核查人姓名")
    public String xchcrxm;

    /// <summary>
    ///现场核查意见
    /// </summary>
    @SerializedName("现场核查意见")
    public String xchcyj;

    /// <summary>
    ///核查现场多媒体
    /// </summary>
    @SerializedName("核查现场多媒体")
    public String hcxcdmt;

    /// <summary>
    ///是否已处置
    /// </summary>
    @SerializedName("是否已处置")
    public boolean sfycz;

    /// <summary>
    ///确认已核查
    /// </summary>
    @SerializedName("确认已核查")
    public boolean qryhc;

    /// <summary>
    ///核查未通过原因
    /// </summary>
    @SerializedName("核查未通过原因")
    public String hcwtgyy;

    /// <summary>
    ///结案时限
    /// </summary>
    @SerializedName("结案时限")
    public String jasx;

    /// <summary>
    ///结案时间
    /// </summary>
    @SerializedName("结案时间")
    public String jasj;

    /// <summary>
    ///结案人ID
    /// </summary>
    @SerializedName("结案人Id")
    public long jarid;

    /// <summary>
    ///结案人姓名
    /// </summary>
    @SerializedName("结案人姓名")
    public String jarxm;

    /// <summary>
    ///结案意见
    /// </summary>
    @SerializedName("结案意见")
    public String jayj;

    /// <summary>
    ///确认可结案
    /// </summary>
    @SerializedName("确认可结案")
    public boolean qrkja;

    /// <summary>
    ///不结案处置办法
    /// </summary>
    @SerializedName("不结案处置办法")
    public String bjaczbf;

    /// <summary>
    ///评价时间
    /// </summary>
    @SerializedName("评价时间")
    public String pjsj;

    /// <summary>
    ///评价人ID
    /// </summary>
    @SerializedName("评价人Id")
    public long pjrid;

    /// <summary>
    ///评价人姓名
    /// </summary>
    @SerializedName("评价人姓名")
    public String pjrxm;

    /// <summary>
    ///案件评分
    /// </summary>
    @SerializedName("案件评分")
    public long ajpf;

    /// <summary>
    ///评价意见
    /// </summary>
    @SerializedName("评价意见")
    public String pjyj;

    /// <summary>
    ///确认已评价
    /// </summary>
    @SerializedName("确认已评价")
    public boolean qrypj;

    /// <summary>
    ///作废时间
    /// </summary>
    @SerializedName("作废时间")
    public String zfsj;

    /// <summary>
    ///作废人ID
    /// </summary>
    @SerializedName("作废人Id")
    public long zfrid;

    /// <summary>
    ///作废人姓名
    /// </summary>
    @SerializedName("作废人姓名")
    public String zfrxm;

    /// <summary>
    ///作废理由
    /// </summary>
    @SerializedName("作废理由")
    public String zfly;

    /// <summary>
    ///确认已作废
    /// </summary>
    @SerializedName("确认已作废")
    public boolean qryzf;

    /// <summary>
    ///流程定义ID
    /// </summary>
    public long flow_definition_id;

    /// <summary>
    ///流程实例ID
    /// </summary>
    public long flow_instance_id;


    /**
     * Rebuilds an object from a Parcel by reading each field in the exact order writeToParcel
     * wrote it. Parcel data carries no field names or type tags. If one read is moved, removed or
     * given a different type, every later field takes bytes meant for another field. For example,
     * reading a long where a string was written corrupts the rest of the stream. The constructor
     * is protected so that outside code builds instances through CREATOR.
     */
    protected IllegalCaseForm(Parcel in) {
        // The three unannotated longs come first; writeToParcel writes featureId, startTimeStamp
        // and endTimeStamp in this same order.
        featureId = in.readLong();
        startTimeStamp = in.readLong();
        endTimeStamp = in.readLong();
        // readString returns null when writeString was given null, so strings that are absent stay
        // null after a round trip instead of becoming empty.
        lsh = in.readString();
        ajbt = in.readString();
        wzzt = in.readString();
        wzlx = in.readString();
        wzly = in.readString();
        // wzjzmj is a long in both JSON and the Parcel, so a fractional value cannot be kept here.
        // readLong must match the writeLong at the same position in writeToParcel.
        wzjzmj = in.readLong();
        wzjzjg = in.readString();
        wzjzcs = in.readLong();
        jzsj = in.readString();
        szwz = in.readString();
        ssrxm = in.readString();
        ssrsfzh = in.readString();
        ssrlxdh = in.readString();
        ssrdw = in.readString();
        ssrjtqk = in.readString();
        ldps = in.readString();
        bz = in.readString();
        fj = in.readString();
        sssj = in.readString();
        ssdj = in.readString();
        ssxj = in.readString();
        ssjd = in.readString();
        sssq = in.readString();
        sswg = in.readString();
        sbsj = in.readString();
        sbrid = in.readLong();
        sbrxm = in.readString();
        wzms = in.readString();
        // lon and lat are read as doubles in that order, matching writeDouble in writeToParcel, so
        // the coordinates come back bit-for-bit unchanged.
        lon = in.readDouble();
        lat = in.readDouble();
        sbxcdmt = in.readString();
        qzfpsj = in.readString();
        qzfprid = in.readLong();
        qzfprxm = in.readString();
        qzfpyq = in.readString();
        qzsx = in.readString();
        qzsj = in.readString();
        qzrid = in.readLong();
        qzrxm = in.readString();
        xcqzyj = in.readString();
        qzxcdmt = in.readString();
        // Each boolean travels as one byte. Any nonzero byte reads as true, and writeToParcel only
        // ever writes 1 for true and 0 for false.
        qrxcqz = in.readByte() != 0;
        sfwzjz0 = in.readByte() != 0;
        lasx = in.readString();
        lasj = in.readString();
        larid = in.readLong();
        larxm = in.readString();
        ajbh = in.readString();
        // qrla sits between ajbh and blaczbf in both methods, so reordering either side breaks all
        // the string fields that follow.
        qrla = in.readByte() != 0;
        blaczbf = in.readString();
        ghspsx = in.readString();
        ghspsj = in.readString();
        ghsprid = in.readLong();
        ghsprxm = in.readString();
        ghspclyj = in.readString();
        ghspdmt = in.readString();
        qrghsp = in.readByte() != 0;
        sfwzjz1 = in.readByte() != 0;
        czpqsj = in.readString();
        czpqrid = in.readLong();
        czpqrxm = in.readString();
        czpqyq = in.readString();
        czsx = in.readString();
        czsj = in.readString();
        czrid = in.readLong();
        czrxm = in.readString();
        czyj = in.readString();
        qrczwb = in.readByte() != 0;
        czxcdmt = in.readString();
        byczyy = in.readString();
        hcfpsj = in.readString();
        hcfprid = in.readLong();
        hcfprxm = in.readString();
        xchcyq = in.readString();
        qrhcfp = in.readByte() != 0;
        xchcsx = in.readString();
        xchcsj = in.readString();
        xchcrid = in.readLong();
        xchcrxm = in.readString();
        xchcyj = in.readString();
        hcxcdmt = in.readString();
        // Two boolean bytes in a row, sfycz then qryhc, mirror the two writeByte calls at the same
        // place in writeToParcel; swapping them would silently swap the two flags.
        sfycz = in.readByte() != 0;
        qryhc = in.readByte() != 0;
        hcwtgyy = in.readString();
        jasx = in.readString();
        jasj = in.readString();
        jarid = in.readLong();
        jarxm = in.readString();
        jayj = in.readString();
        qrkja = in.readByte() != 0;
        bjaczbf = in.readString();
        pjsj = in.readString();
        pjrid = in.readLong();
        pjrxm = in.readString();
        // ajpf is read as a long, so a score is a whole number, and it lies between two strings in
        // the stream.
        ajpf = in.readLong();
        pjyj = in.readString();
        qrypj = in.readByte() != 0;
        zfsj = in.readString();
        zfrid = in.readLong();
        zfrxm = in.readString();
        zfly = in.readString();
        qryzf = in.readByte() != 0;
        // The two flow ids without @SerializedName are the last values in the stream. They use
        // their Java names, flow_definition_id and flow_instance_id, as JSON keys.
        flow_definition_id = in.readLong();
        flow_instance_id = in.readLong();
    }

    /**
     * The class also declares a Parcel constructor, so without this explicit constructor Java
     * would generate no default one. It leaves every field at its default value and is used by
     * code that creates a blank form, and it gives Gson a constructor to call.
     */
    public IllegalCaseForm() {

    }

    /**
     * Flattens the object into the Parcel field by field. The flags argument is ignored, so the
     * output is the same whatever flags are passed. The order and types here define the layout
     * that the Parcel constructor reads, and the two methods must be kept in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing starts with the three unannotated longs; the Parcel constructor reads them back
        // first.
        dest.writeLong(featureId);
        dest.writeLong(startTimeStamp);
        dest.writeLong(endTimeStamp);
        // writeString accepts null, so string fields that were never filled need no check before
        // this call.
        dest.writeString(lsh);
        dest.writeString(ajbt);
        dest.writeString(wzzt);
        dest.writeString(wzlx);
        dest.writeString(wzly);
        // wzjzmj and wzjzcs are written as longs between strings; the reader uses readLong at the
        // same two positions.
        dest.writeLong(wzjzmj);
        dest.writeString(wzjzjg);
        dest.writeLong(wzjzcs);
        dest.writeString(jzsj);
        dest.writeString(szwz);
        dest.writeString(ssrxm);
        dest.writeString(ssrsfzh);
        dest.writeString(ssrlxdh);
        dest.writeString(ssrdw);
        dest.writeString(ssrjtqk);
        dest.writeString(ldps);
        dest.writeString(bz);
        dest.writeString(fj);
        dest.writeString(sssj);
        dest.writeString(ssdj);
        dest.writeString(ssxj);
        dest.writeString(ssjd);
        dest.writeString(sssq);
        dest.writeString(sswg);
        dest.writeString(sbsj);
        dest.writeLong(sbrid);
        dest.writeString(sbrxm);
        dest.writeString(wzms);
        // Coordinates are written as full doubles rather than strings, so there is no formatting
        // or rounding step.
        dest.writeDouble(lon);
        dest.writeDouble(lat);
        dest.writeString(sbxcdmt);
        dest.writeString(qzfpsj);
        dest.writeLong(qzfprid);
        dest.writeString(qzfprxm);
        dest.writeString(qzfpyq);
        dest.writeString(qzsx);
        dest.writeString(qzsj);
        dest.writeLong(qzrid);
        dest.writeString(qzrxm);
        dest.writeString(xcqzyj);
        dest.writeString(qzxcdmt);
        // A boolean becomes one byte: true writes 1 and false writes 0. For example, qrxcqz = true
        // puts byte 1 here, and the reader turns it back into true with != 0.
        dest.writeByte((byte) (qrxcqz ? 1 : 0));
        dest.writeByte((byte) (sfwzjz0 ? 1 : 0));
        dest.writeString(lasx);
        dest.writeString(lasj);
        dest.writeLong(larid);
        dest.writeString(larxm);
        dest.writeString(ajbh);
        dest.writeByte((byte) (qrla ? 1 : 0));
        dest.writeString(blaczbf);
        dest.writeString(ghspsx);
        dest.writeString(ghspsj);
        dest.writeLong(ghsprid);
        dest.writeString(ghsprxm);
        dest.writeString(ghspclyj);
        dest.writeString(ghspdmt);
        dest.writeByte((byte) (qrghsp ? 1 : 0));
        // sfwzjz1 immediately follows qrghsp here, as in the reader; the two flags are
        // distinguished only by position.
        dest.writeByte((byte) (sfwzjz1 ? 1 : 0));
        dest.writeString(czpqsj);
        dest.writeLong(czpqrid);
        dest.writeString(czpqrxm);
        dest.writeString(czpqyq);
        dest.writeString(czsx);
        dest.writeString(czsj);
        dest.writeLong(czrid);
        dest.writeString(czrxm);
        dest.writeString(czyj);
        dest.writeByte((byte) (qrczwb ? 1 : 0));
        dest.writeString(czxcdmt);
        dest.writeString(byczyy);
        dest.writeString(hcfpsj);
        dest.writeLong(hcfprid);
        dest.writeString(hcfprxm);
        dest.writeString(xchcyq);
        dest.writeByte((byte) (qrhcfp ? 1 : 0));
        dest.writeString(xchcsx);
        dest.writeString(xchcsj);
        dest.writeLong(xchcrid);
        dest.writeString(xchcrxm);
        dest.writeString(xchcyj);
        dest.writeString(hcxcdmt);
        dest.writeByte((byte) (sfycz ? 1 : 0));
        dest.writeByte((byte) (qryhc ? 1 : 0));
        dest.writeString(hcwtgyy);
        dest.writeString(jasx);
        dest.writeString(jasj);
        dest.writeLong(jarid);
        dest.writeString(jarxm);
        dest.writeString(jayj);
        dest.writeByte((byte) (qrkja ? 1 : 0));
        dest.writeString(bjaczbf);
        dest.writeString(pjsj);
        dest.writeLong(pjrid);
        dest.writeString(pjrxm);
        // ajpf goes out as a long between pjrxm and pjyj, matching readLong in the same place in
        // the constructor.
        dest.writeLong(ajpf);
        dest.writeString(pjyj);
        dest.writeByte((byte) (qrypj ? 1 : 0));
        dest.writeString(zfsj);
        dest.writeLong(zfrid);
        dest.writeString(zfrxm);
        dest.writeString(zfly);
        dest.writeByte((byte) (qryzf ? 1 : 0));
        // These two longs are written last. Any new field appended to the layout goes after them
        // in both methods.
        dest.writeLong(flow_definition_id);
        dest.writeLong(flow_instance_id);
    }

    /**
     * Returns 0 because every field is a primitive or a String, so the parcelled content holds no
     * file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field named CREATOR by reflection when it unparcels an
     * IllegalCaseForm, so the name and modifiers must stay as they are.
     */
    public static final Creator<IllegalCaseForm> CREATOR = new Creator<IllegalCaseForm>() {
        @Override
        public IllegalCaseForm createFromParcel(Parcel in) {
            // Passes the Parcel to the constructor, which consumes it in writeToParcel's order
            // starting at the current read position.
            return new IllegalCaseForm(in);
        }

        @Override
        public IllegalCaseForm[] newArray(int size) {
            // Returns an array of the requested length with every slot null; Android fills the
            // slots when it unparcels a typed array of these forms.
            return new IllegalCaseForm[size];
        }
    };
}
