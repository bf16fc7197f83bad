/*
 * Serializable message record; every field is a string except the integer Id, so the times and the
 * image reference are kept as text.
 */
package com.bratetor.mei.entity;

import java.io.Serializable;

public class MyMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Id;
	public String Content;
	public String Img;
	public String Mid;
	public String PhoneNo;
	public String ThirdTime;
	public String ThirdTitle;
	public String Title;
	public String Token;
	public String Time;
	public String Sourse;

}
