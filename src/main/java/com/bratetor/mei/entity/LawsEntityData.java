/*
 * Serializable record with a type string, an integer id, a title and a pub_date kept as a string.
 */
package com.bratetor.mei.entity;

import java.io.Serializable;

public class LawsEntityData implements  Serializable   {
	private static final long serialVersionUID = 1L;
	public String type;
	public int id;
	public String title;
	public String pub_date;
	
	

}
