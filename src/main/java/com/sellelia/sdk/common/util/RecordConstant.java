/*
 * Holds string constants that name recording start scenes: a default scene plus check and retry.
 */
package com.sellelia.sdk.common.util;

public class RecordConstant {
    public static final String SCENE_DEFAULT = "scene_default";
    public static final String START_SCENE_CHECK = "check";
    public static final String START_SCENE_RETRY = "retry";
}
