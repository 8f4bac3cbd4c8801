package app.model;

/** 解析好的结果, 直观地显示出来的数据 */
public abstract class ParsedResult {

    /**
     * 显示出来的文本
     */
    public abstract String getDisplayResult();

    /**
     * 格式化后结果的文本
     */
    public abstract String getResultString();
}
