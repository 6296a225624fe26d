/*
 * Reply to a user-id check that carries nothing beyond the inherited error and command fields.
 */
package com.sellelia.sdk.common.entity;

/**
 * 绑定的用户id验证 只需要返回errCode
 */
public class CheckUserIdResult extends BaseBean {

    public CheckUserIdResult() {
    }

}
