/*
 * Both methods open the private preferences file named setting, and the editor from getSpEdit
 * saves nothing until commit or apply is called.
 */
package com.bratetor.mei.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SP
{

	public static SharedPreferences getSp(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("setting", c.MODE_PRIVATE);
		return sp;
	}

	public static SharedPreferences.Editor getSpEdit(Context c)
	{
		SharedPreferences sp = c.getSharedPreferences("setting", c.MODE_PRIVATE);
		return sp.edit();
	}

}
