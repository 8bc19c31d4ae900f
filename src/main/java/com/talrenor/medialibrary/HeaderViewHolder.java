/*
 * Row holder for a date header in the media list; render puts the given title into its date text
 * view.
 */
package com.talrenor.medialibrary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrenor.wificamera.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText = null;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.category_date_title);
    }

    public void render(String title) {
        titleText.setText(title);
    }

}
