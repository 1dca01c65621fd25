/*
 * Holds one simple-law case record. Gson fills its fields from JSON keyed by the Chinese names in
 * @SerializedName, and the record is copied through a Parcel field by field. Helper methods turn
 * the stored strings into display text: a party name chosen by case nature, dates rendered with 年,
 * 月 and 日, and the enforcement basis.
 */
package com.ixderex.module.lq.simplelaw;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ixderex.common.util.BaseClassUtil;

public class SimpleLawCaseInfo implements Parcelable {

    public SimpleLawCaseInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, including the long
     * featureId, int sl and float cfje; a new field must be added at the same position in both.
     */
    protected SimpleLawCaseInfo(Parcel in) {
        bt = in.readString();
        zfzt = in.readString();
        ay = in.readString();
        featureId = in.readLong();
        zfrxm = in.readString();
        ajfsdz = in.readString();
        ajdl = in.readString();
        ajxl = in.readString();
        ajxz = in.readString();
        flyj = in.readString();
        zfyj = in.readString();
        ajfssj = in.readString();
        sssj = in.readString();
        ssdj = in.readString();
        ssxj = in.readString();
        ssjd = in.readString();
        sssq = in.readString();
        sswg = in.readString();
        wpdmt = in.readString();
        dsrxm = in.readString();
        dsrsfzh = in.readString();
        dsrdw = in.readString();
        dsrjtzz = in.readString();
        dsrdh = in.readString();
        dbrxm = in.readString();
        dbrsfzh = in.readString();
        dwmc = in.readString();
        dwdz = in.readString();
        dbrdh = in.readString();
        sl = in.readInt();
        cfje = in.readFloat();
        zglsh = in.readString();
        dclsh = in.readString();
        zgfa = in.readString();
        zgyq = in.readString();
        zgjg = in.readString();
        ajczjg = in.readString();
    }

    public static final Creator<SimpleLawCaseInfo> CREATOR = new Creator<SimpleLawCaseInfo>() {
        @Override
        public SimpleLawCaseInfo createFromParcel(Parcel in) {
            return new SimpleLawCaseInfo(in);
        }

        @Override
        public SimpleLawCaseInfo[] newArray(int size) {
            return new SimpleLawCaseInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bt);
        dest.writeString(zfzt);
        dest.writeString(ay);
        dest.writeLong(featureId);
        dest.writeString(zfrxm);
        dest.writeString(ajfsdz);
        dest.writeString(ajdl);
        dest.writeString(ajxl);
        dest.writeString(ajxz);
        dest.writeString(flyj);
        dest.writeString(zfyj);
        dest.writeString(ajfssj);
        dest.writeString(sssj);
        dest.writeString(ssdj);
        dest.writeString(ssxj);
        dest.writeString(ssjd);
        dest.writeString(sssq);
        dest.writeString(sswg);
        dest.writeString(wpdmt);
        dest.writeString(dsrxm);
        dest.writeString(dsrsfzh);
        dest.writeString(dsrdw);
        dest.writeString(dsrjtzz);
        dest.writeString(dsrdh);
        dest.writeString(dbrxm);
        dest.writeString(dbrsfzh);
        dest.writeString(dwmc);
        dest.writeString(dwdz);
        dest.writeString(dbrdh);
        dest.writeInt(sl);
        dest.writeFloat(cfje);
        dest.writeString(zglsh);
        dest.writeString(dclsh);
        dest.writeString(zgfa);
        dest.writeString(zgyq);
        dest.writeString(zgjg);
        dest.writeString(ajczjg);
    }

    @SerializedName("标题")
    public String bt;
    @SerializedName("执法主体")
    public String zfzt;
    @SerializedName("案由")
    public String ay;
    public long featureId;
    @SerializedName("执法人员姓名")
    public String zfrxm;
    @SerializedName("案件发生地址")
    public String ajfsdz;
    @SerializedName("案件大类")
    public String ajdl;
    @SerializedName("案件小类")
    public String ajxl;
    @SerializedName("案件性质")
    public String ajxz;//个人、单位、经济个体
    @SerializedName("法律依据")
    public String flyj;
    @SerializedName("执法依据")
    public String zfyj;
    @SerializedName("案件发生时间")
    public String ajfssj;
    @SerializedName("所属省级")
    public String sssj;
    @SerializedName("所属地级")
    public String ssdj;
    @SerializedName("所属县级")
    public String ssxj;
    @SerializedName("所属街道")
    public String ssjd;
    @SerializedName("所属社区")
    public String sssq;
    @SerializedName("所属网格")
    public String sswg;
    @SerializedName("物品多媒体")
    public String wpdmt;
    @SerializedName("当事人姓名")
    public String dsrxm;
    @SerializedName("当事人身份证号")
    public String dsrsfzh;
    @SerializedName("当事人单位")
    public String dsrdw;
    @SerializedName("当事人家庭住址")
    public String dsrjtzz;
    @SerializedName("当事人电话")
    public String dsrdh;
    @SerializedName("代表人姓名")
    public String dbrxm;
    @SerializedName("代表人身份证号")
    public String dbrsfzh;
    @SerializedName("单位名称")
    public String dwmc;
    @SerializedName("单位地址")
    public String dwdz;
    @SerializedName("代表人电话")
    public String dbrdh;
    @SerializedName("数量")
    public int sl;
    @SerializedName("处罚金额")
    public float cfje;
    @SerializedName("整改流水号")
    public String zglsh;
    @SerializedName("登处流水号")
    public String dclsh;
    @SerializedName("整改方案")
    public String zgfa;
    @SerializedName("整改要求")
    public String zgyq;
    @SerializedName("整改结果")
    public String zgjg;
    @SerializedName("案件处理结果")
    public String ajczjg;

    /**
     * Picks the name by case nature: 个人 gives the party's name, 单位 gives the unit name, and any
     * other value, such as 经济个体, gives the unit name followed by (经营者:representative name). ajxz
     * must be non-null, or equalsIgnoreCase throws.
     */
    public String getUserName(){
        if(ajxz.equalsIgnoreCase("个人")){
            return dsrxm;
        } else if (ajxz.equalsIgnoreCase("单位")){
            return dwmc;
        }
        return dwmc+"(经营者:"+dbrxm+")";
    }

    public String getHappenDate(){
        // Takes the part before the first space and splits it on '-', so a value shaped yyyy-MM-dd
        // HH:mm becomes yyyy年MM月dd日 with leading zeros kept; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] date = ajfssj.split(" ")[0].split("-");
        return date[0]+"年"+date[1]+"月"+date[2]+"日";
    }

    public String getNowDate(){
        // Gives the same 年月日 rendering for BaseClassUtil.getSystemDate(), which this split expects
        // as dash-separated year, month and day.
        String[] date = BaseClassUtil.getSystemDate().split("-");
        return date[0]+"年"+date[1]+"月"+date[2]+"日";
    }

    public String getDaysLater(int days){
        // Gives the same rendering for BaseClassUtil.getSystemDate(days).
        String[] date = BaseClassUtil.getSystemDate(days).split("-");
        return date[0]+"年"+date[1]+"月"+date[2]+"日";
    }

    // 截取执法依据到第一个"项"为止
    public String getZFYJ(){
        // If zfyj has no 项, indexOf returns -1 and substring(0,0) yields an empty string; a null
        // zfyj throws.
        int itemEnd = zfyj.indexOf("项");
        return zfyj.substring(0,itemEnd+1);
    }
}
