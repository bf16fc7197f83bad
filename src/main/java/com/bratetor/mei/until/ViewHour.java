/*
 * Holder of public references to TextView, ImageView, Button, CheckBox and layout widgets. It has
 * no methods, so whoever creates it assigns and reads the fields directly.
 */
package com.bratetor.mei.until;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHour {

	public TextView  tvTitle;
	public TextView tvInfo;
	public TextView tvFrom;
	public ImageView  tvImage;
	public ImageView  tvImage1;
	public LinearLayout tvLinearlayout;
	public RelativeLayout tvRelativelayout;
	public TextView tvPhone;
	public TextView tvPrice;
	public TextView tvTime;
	public Button tvButton;
	public Button tvButton1;
	public TextView tvTop;
	public TextView tvTel;
	public TextView pinlun;
	public TextView zan;
	public CheckBox tvcheck;
	public RelativeLayout  tvRelative;
}
