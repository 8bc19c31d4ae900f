package com.talrenor.customgl.glutil;

/**
 * @ClassName: ModelType
 */
public enum  ModelType {

    /**
     * 星球
     */
    MODEL_PLANET_TYPE,

    /**
     * 穹顶
     */
    MODEL_DOME_TYPE,

    /**
     * 鱼眼
     */
    MODEL_FISHEYE_TYPE,

    /**
     * VR
     */
    MODEL_VR_TYPE,

    /**
     * none,单画面
     */
    MODEL_NONE_TYPE,

    /**
     * 世界地图
     */
    MODEL_WORLD_MAP_TYPE,
}
