/*
 * Result type with no fields of its own beyond the inherited BaseBean code and operation fields.
 */
package com.sdk.bean;

public class CheckUserIdResult extends BaseBean {
    public CheckUserIdResult (){
        super();
    }
}
