/*
 * Holds one scan outcome: the decoded text, a captured bitmap, the history id, a type tag and a
 * handler. The fields are public and the setters only assign, so both routes leave the same state.
 * historyId stays -1 and typeTag stays "text" until set. historyId is a long here, unlike the int
 * in ScanInfo.
 */
package app.model;

import android.graphics.Bitmap;

import app.result.ResultHandler;

import java.io.Serializable;

/** 扫描结果 */
public final class ScanResult implements Serializable {

    /** 结果文字 */
    public String resultInfo = "";

    /** 截图 */
    public Bitmap bitmap;

    /** 历史信息的id */
    public long historyId = -1;

    /** 类型 */
    public String typeTag = "text";

    /** 结果处理器 */
    public ResultHandler resultHandler;

    public void setResultInfo(String resultInfo) {
        this.resultInfo = resultInfo;
    }

    public void setTypeTag(String typeTag) {
        this.typeTag = typeTag;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setHistoryId(long historyId) {
        this.historyId = historyId;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Lists all five fields for logging, quoting the text and the type tag.
     */
    @Override
    public String toString() {
        return "ScanResult(" +
                "resultInfo='" + resultInfo + '\'' +
                ", bitmap=" + bitmap +
                ", historyId=" + historyId +
                ", typeTag='" + typeTag + '\'' +
                ", resultHandler=" + resultHandler +
                ')';
    }
}
