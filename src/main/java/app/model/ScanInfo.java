/*
 * Carries one scanned item for listing: its content, time, type tag, favourite state, ids, icon
 * and ResultHandler. Unset values show as defaults: scanTime and historyId are -1, type is "text",
 * markId is 0 and isMark is false.
 */
package app.model;

import android.graphics.drawable.Drawable;

import app.result.ResultHandler;

/** 扫描出来的信息 */
public final class ScanInfo {

    /** 类型图标 */
    public Drawable typeIcon;

    /** 扫描出来的信息 */
    public String scanContent = "";

    /** 时间 */
    public long scanTime = -1;

    /** 类型标识 */
    public String type = "text";

    /** 是否是收藏的 */
    public boolean isMark;

    /** 收藏id */
    public int markId;

    /** 历史id */
    public int historyId = -1;

    /** 结果处理器 */
    public ResultHandler resultHandler;

    /**
     * Lists every field for logging, quoting the two strings. The icon and handler appear through
     * their own toString, or as "null".
     */
    @Override
    public String toString() {
        return "ScanInfo(" +
                "typeIcon=" + typeIcon +
                ", scanContent='" + scanContent + '\'' +
                ", scanTime=" + scanTime +
                ", type='" + type + '\'' +
                ", isMark=" + isMark +
                ", markId=" + markId +
                ", historyId=" + historyId +
                ",resultHandler=" + resultHandler +
                ')';
    }
}
