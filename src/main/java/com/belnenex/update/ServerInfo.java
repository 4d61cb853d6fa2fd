/*
 * Holds one update-check response. Gson fills the @SerializedName fields from the server JSON,
 * while the transient packageName, filePath and downloadPath are set locally and ignored by Gson.
 * The object is Parcelable so it can travel between components. writeToParcel and the Parcel
 * constructor read and write the same fields, transient ones included, in the same order.
 * updateFlag is read through the is...Update predicates, and getDetailText and toString build text
 * for logs.
 */
package com.belnenex.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServerInfo implements Parcelable {
    /**
     * transient keeps this out of Gson, but it is still copied through the Parcel.
     */
    private transient String packageName;

    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("detail")
    private String detail;
    @SerializedName("needUpdate")
    private boolean needUpdate;

    @SerializedName("appKey")
    private String appKey;
    @SerializedName("appName")
    private String appName;
    @SerializedName("versionCode")
    private int versionCode;
    @SerializedName("versionName")
    private String versionName;

    @SerializedName("updateFlag")
    private int updateFlag;
    @SerializedName("packageUrl")
    private String packageUrl;
    @SerializedName("packageSize")
    private String packageSize;
    @SerializedName("md5Code")
    private String md5Code;
    @SerializedName("updateInfo")
    private String updateInfo;
    @SerializedName("updateTime")
    private String updateTime;
    /**
     * Starts as an empty list, so the Parcel constructor has a list to fill. Because Gson can
     * build the object through the no-arg constructor, the list also stays empty when the JSON has
     * no "exclusion" key.
     */
    @SerializedName("exclusion")
    private List<String> exclusions = new ArrayList<String>();

    private transient String filePath;
    private transient String downloadPath;

    public ServerInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a change on one side alone shifts and
     * corrupts every later field.
     */
    protected ServerInfo(Parcel in) {
        packageName = in.readString();
        filePath = in.readString();
        downloadPath = in.readString();

        code = in.readInt();
        message = in.readString();
        detail = in.readString();
        // The boolean travels as a byte, and any non-zero value reads as true.
        needUpdate = in.readByte() != 0;

        appKey = in.readString();
        appName = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();

        updateFlag = in.readInt();
        packageUrl = in.readString();
        packageSize = in.readString();
        md5Code = in.readString();
        updateInfo = in.readString();
        updateTime = in.readString();
        // Fills the already-created exclusions list in place rather than assigning a new one.
        in.readStringList(exclusions);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ServerInfo> CREATOR = new Creator<ServerInfo>() {
        @Override
        public ServerInfo createFromParcel(Parcel in) {
            return new ServerInfo(in);
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return new ServerInfo[size];
        }
    };

    public boolean isNeedUpdate() {
        return this.needUpdate;
    }

    public boolean isSoftUpdate() {
        // Flag 3 counts as both soft and hard: 1 gives soft only, 2 gives hard only, and 3 makes
        // both predicates true.
        return ((this.updateFlag == 1) || (this.updateFlag == 3));
    }

    public boolean isHardUpdate() {
        return ((this.updateFlag == 2) || (this.updateFlag == 3));
    }


    /**
     * Flags 4 and 5 are matched exactly and make neither isSoftUpdate nor isHardUpdate true.
     */
    public boolean isUpdateFlag4() {
        return this.updateFlag == 4;
    }

    public boolean isUpdateFlag5() {
        return this.updateFlag == 5;
    }

    void setAppName(String name) {
        this.appName = name;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDetailText() {
        // Appends detail, a closing quote, a comma and a newline, then a tab-indented exclusion
        // entry using the list's toString; for example, detail "x" with [a] gives
        // x',\n\texclusion='[a].
        StringBuilder detailText = new StringBuilder();
        detailText.append(detail).append("',\n")
                .append("\texclusion='").append(exclusions);
        return detailText.toString();
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getMd5Code() {
        return md5Code;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        // Covers every field except filePath and downloadPath.
        return "ServerInfo{" +
                "packageName='" + packageName + '\'' +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", detail='" + detail + '\'' +
                ", needUpdate=" + needUpdate +
                ", appKey='" + appKey + '\'' +
                ", appName='" + appName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", updateFlag=" + updateFlag +
                ", packageUrl='" + packageUrl + '\'' +
                ", packageSize='" + packageSize + '\'' +
                ", md5Code='" + md5Code + '\'' +
                ", updateInfo='" + updateInfo + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", exclusion=" + exclusions +
                '}';
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor; flags is not consulted.
        dest.writeString(packageName);
        dest.writeString(filePath);
        dest.writeString(downloadPath);

        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeByte((byte) (needUpdate ? 1 : 0));

        dest.writeString(appKey);
        dest.writeString(appName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);

        dest.writeInt(updateFlag);
        dest.writeString(packageUrl);
        dest.writeString(packageSize);
        dest.writeString(md5Code);
        dest.writeString(updateInfo);
        dest.writeString(updateTime);
        dest.writeStringList(exclusions);
    }

}
