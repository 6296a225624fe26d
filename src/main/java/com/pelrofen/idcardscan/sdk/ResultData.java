package com.pelrofen.idcardscan.sdk;

/**
 * One recognized ID card (front side): id, name, sex, national, birthday and address, in the
 * driving-licence result's fields.
 */
public class ResultData extends com.pelrofen.dlcardscansdk.ResultData {
	private static final long serialVersionUID = 1L;
}
