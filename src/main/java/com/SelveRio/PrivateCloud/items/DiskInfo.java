/*
 * Row view describing one disk. The caller sets the public label and size strings, then
 * setViewContent copies them into the item_disk_info layout inflated onto this view.
 */
package com.SelveRio.PrivateCloud.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SelveRio.PrivateCloud.App;
import com.SelveRio.PrivateCloud.R;

public class DiskInfo extends LinearLayout {
	private LinearLayout view;
	private TextView viewDescription;
	private ImageView viewIcon;
	private TextView viewName;
	public String label = "";
	public String total = "";
	public String used = "";
	public String available = "";

	public DiskInfo() {
		super(App.instance().getApplicationContext());
		setView();
	}

	public void setViewContent() {
		viewName.setText(label);
		// Sizes are appended as given, so total 100, used 40 and available 60 show Total:100mb,
		// used:40mb, available:60mb.
		viewDescription.setText("Total:" + total + "mb, used:" + used
				+ "mb, available:" + available + "mb");
	}

	protected void setView() {
		LayoutInflater inflater = (LayoutInflater) App.instance()
				.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = (LinearLayout) inflater.inflate(R.layout.item_disk_info, this);
		viewName = (TextView) view.findViewById(R.id.name);
		viewDescription = (TextView) view.findViewById(R.id.description);
	}
}
