/*
 * Serializable wrapper holding a numeric code, a message and one LawsEntityData payload.
 */
package com.bratetor.mei.entity;

import java.io.Serializable;

public class LawsEntity implements  Serializable  {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	public LawsEntityData data;
}
