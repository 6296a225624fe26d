package com.sdk.bean;

/**
 * File upload failure notification (81009).
 */
public class FileUploadFailResult extends BaseBean {
}
