/*
 * Serializable record holding a name, an integer id and an integer laws_count.
 */
package com.bratetor.mei.entity;

import java.io.Serializable;

public class LayTypesEntityDate implements Serializable{

	private static final long serialVersionUID = 1L;
	public String name;
	public int id;
	public int laws_count;
	
}
