/*
 * Plain holder pairing an integer code with its text, with no behavior.
 */
package com.bratetor.mei.entity;

public class CodeEntity {

	public int code;
	public String text;
	
}
