/*
 * Plain holder of an integer id with name and num strings.
 */
package com.bratetor.mei.entity;

public class SerachEntity {

	public int id;
	public String name;
	public String num;

}
