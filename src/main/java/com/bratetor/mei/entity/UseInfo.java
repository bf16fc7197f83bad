/*
 * Serializable user profile record; every field is a string except the integer Id and Img, which
 * is typed as Object, so anything assigned to Img must itself be serializable or Java
 * serialization of the record fails.
 */
package com.bratetor.mei.entity;

import java.io.Serializable;

public class UseInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int Id;
	public String MobileId;
	public String LoginTime;
	public String ParentName;
	public String BabyName;
	public String Sex;
	public String Birthday;
	public String PhoneNo;
	public String Token;
	public String Consignee;
	public String Province;
	public String City;
	public String Address;
	public String Password;
	public Object Img;




}
