/*
 * Plain holder with no behavior and no serialization support; every field is a string except the
 * integer Id and Distance.
 */
package com.bratetor.mei.entity;

public class MyLoveEntity {
	public String Title;
	public String  Address;
	public int  Id;
	public String  Area;
	public String Coord;
	public int Distance;
	public String IsOrder;
	public String Mobilephone;
	public String Province;
	public String City;
	public String ShopPassword;
	public String Status;
	public String Telephone;
	
	
}
