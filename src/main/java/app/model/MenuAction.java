package app.model;

/**
 * Ordinals follow declaration order, so reordering entries changes them.
 */
public enum MenuAction {
    /** 打开相机 */
    CAMERA,

    /** 识别图片 */
    IMAGE,

    /** 生成二维码 */
    GENERATE,

    /** 最近识别 */
    RECENT,

    /** 我的收藏 */
    MARK,

    /** 我的 */
    MINE,

    /** 常用设置 */
    SETTINGS,

    /** 分享 */
    SHARE
}
