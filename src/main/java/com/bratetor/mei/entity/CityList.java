/*
 * Serializable data holder for a city: a name, a coordinate string, a positioning flag and an
 * integer id.
 */
package com.bratetor.mei.entity;

import java.io.Serializable;

public class CityList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String Name;
	public String Coord;
	public boolean IsPositioning;
	public int Id;

}
