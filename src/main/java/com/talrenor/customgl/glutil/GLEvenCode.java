package com.talrenor.customgl.glutil;

/**
 * Opengl相关的事件代码，标识为int值。类似 Activity 或 Service 的 生命周期回调传ID值一样。
 */
public class GLEvenCode {

    /**
     * 创建
     */
    public static final int GL_CREATED = 0;
    /**
     * 状态改变
     */
    public static final int GL_CHANGED = 1;

    /**
     * 销毁
     */
    public static final int GL_DESTORY = 2;

    /**
     * 截屏
     */
    public static final int GL_SCREENSHOT = 3;

    /**
     * Negative, so it never collides with the non-negative event codes above.
     */
    public static final int GL_ERROR = -1;


}
