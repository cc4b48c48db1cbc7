/*
 * Caches one TextView, tv_item_city; the adapters' inner ViewHolder classes shadow it inside those
 * classes.
 */
package com.pribeto.ProApp.userservice.adapter;

import android.widget.TextView;

class ViewHolder {
	TextView tv_item_city;

}
