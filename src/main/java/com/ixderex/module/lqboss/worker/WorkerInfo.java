/*
 * Holds one worker's position and profile and carries it between components as a Parcelable:
 * writeToParcel writes the fields in a fixed order, the Parcel constructor reads them back in that
 * same order, and CREATOR uses that constructor to rebuild instances. setRoleID derives roleName
 * from a small fixed table of codes. getStateDrawable, getPoint and invalidXY turn the fields into
 * a list icon, a map point and a check for a missing position.
 */
package com.ixderex.module.lqboss.worker;

import android.os.Parcel;
import android.os.Parcelable;

import com.esri.core.geometry.Point;
import com.ixderex.R;

import java.util.HashMap;

/**
 * 巡检人员位置信息
 */
public class WorkerInfo implements Parcelable {
    public int index;
    public String name;
    public double x;
    public double y;
    public String code;
    public String tel;
    public String lastTime;
    public boolean isOnline = false;
    public long userId;
    public String roleID;//角色id
    public String roleName;//角色名
    public String hkVideoArgs;//所搭载的视频信息

    public WorkerInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or reordering a
     * field on one side only shifts every later read on the other.
     */
    protected WorkerInfo(Parcel in) {
        index = in.readInt();
        name = in.readString();
        x = in.readDouble();
        y = in.readDouble();
        code = in.readString();
        tel = in.readString();
        lastTime = in.readString();
        // The boolean travels as a single byte, where any nonzero value means online.
        isOnline = in.readByte() != 0;
        userId = in.readLong();
        roleID = in.readString();
        roleName = in.readString();
        hkVideoArgs = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeString(code);
        dest.writeString(tel);
        dest.writeString(lastTime);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeLong(userId);
        dest.writeString(roleID);
        dest.writeString(roleName);
        dest.writeString(hkVideoArgs);
    }

    public static final Creator<WorkerInfo> CREATOR = new Creator<WorkerInfo>() {
        @Override
        public WorkerInfo createFromParcel(Parcel in) {
            return new WorkerInfo(in);
        }

        @Override
        public WorkerInfo[] newArray(int size) {
            return new WorkerInfo[size];
        }
    };

    /**
     * Sets roleID and looks the code up in a fixed table of three codes; any other code, null
     * included, sets roleName to the empty string, and such a worker then matches no tab in
     * WorkerListActivity.
     */
    public void setRoleID(String roleID) {
        this.roleID = roleID;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("1004", "监督员");
        hashMap.put("1007", "执法员");
        hashMap.put("1006", "职能部门");
        if (hashMap.containsKey(roleID))
            this.roleName = hashMap.get(roleID);
        else
            this.roleName = "";
    }

    /**
     * A role name containing the camera text gets the camera icon whatever isOnline says; every
     * other worker gets the patrol icon in its online or offline form.
     */
    public int getStateDrawable() {
        if (roleName.contains("摄像头")) {
            return R.drawable.camera_on;
        } else {
            return isOnline ? R.drawable.patrol_on : R.drawable.patrol_off;
        }
    }

    public Point getPoint() {
        return new Point(this.x, this.y);
    }

    /**
     * Treats the point (0, 0) as having no position, which is how the list's locate button decides
     * to refuse.
     */
    public boolean invalidXY() {
        return x == 0 && y == 0;
    }
}
