/*
 * Binds one media item into a list cell. setCellData fills the thumbnail, duration, size, check
 * mark and play icon from a MediaStuff, and picks local or remote thumbnail loading by
 * isLocalFile. It also wires click and long-click handlers that toggle the item's isSelected flag
 * and pass the item to the OnCellSelectListener given at construction. Child views are looked up
 * once in the constructor and reused on every bind.
 */
package com.talrenor.medialibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrenor.model.AsyncImageView;
import com.talrenor.model.MediaStuff;
import com.talrenor.model.MediaType;
import com.talrenor.util.BitmapLoader;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.R;

public class ListCellViewHolder extends RecyclerView.ViewHolder {

	public View cellBaseView;

	private AsyncImageView mThumbnailView;

	public ImageView mCheckImage;

	public ImageView playBtn;

	public TextView mMediaSize;

	public ImageView mStichedImage;

	public TextView mMediaName;

	public TextView mDuration;

	/**
	 * Supplies the editing state at bind time and receives the click callbacks. setCellData calls
	 * isEditing on it before any null check, so it must be set when binding.
	 */
	private OnCellSelectListener mListener;

	public ListCellViewHolder(View itemView, OnCellSelectListener listener) {
		super(itemView);
		cellBaseView = itemView;
		mThumbnailView = (AsyncImageView) itemView.findViewById(R.id.list_cell_thumb);
		mCheckImage = (ImageView) itemView.findViewById(R.id.list_cell_checkbox);
		playBtn = (ImageView) itemView.findViewById(R.id.list_cell_play);
		mMediaSize = (TextView) itemView.findViewById(R.id.list_cell_size);
		mStichedImage = (ImageView) itemView.findViewById(R.id.list_cell_stitched);
		mMediaName = (TextView) itemView.findViewById(R.id.list_cell_name);
		mDuration = (TextView) itemView.findViewById(R.id.list_cell_duration);
		mListener = listener;
	}

	/**
	 * Must run on every bind, because a recycled holder keeps the previous item's listeners and
	 * visibility. reload is passed unchanged to BitmapLoader.
	 */
	public void setCellData(final MediaStuff media, boolean reload) {

		if (media.isLocalFile()) {
			mThumbnailView.setVisibility(View.VISIBLE);
			BitmapLoader.getInstance().loadBitmap(mThumbnailView, media, reload);

			if (media.iType == MediaType.LOCAL_VIDEO) {
				mDuration.setVisibility(View.VISIBLE);
				// The duration is divided by 1000 and floored at 1, so 400 becomes 0 and shows as
				// 1, while 65000 shows as 65.
				mDuration.setText(Tools.timeFormat(Math.max(1, media.vDuration / 1000)));
			} else {
				mDuration.setVisibility(View.INVISIBLE);
			}

			// Converts bytes to mebibytes as a double, so 5242880 bytes gives 5.0, shown as 5.00MB
			// here and as 5.0M in the remote branch.
			double length = media.getFileSize() / 1024.0 / 1024.0;

			mMediaSize.setText(String.format("%.2fMB", length));
		} else {
			mThumbnailView.setVisibility(View.VISIBLE);
			BitmapLoader.getInstance().loadRemoteBitmap(mThumbnailView, media, reload);
			mDuration.setVisibility(View.INVISIBLE);
			mMediaSize.setVisibility(View.VISIBLE);
			double length = media.getFileSize() / 1024.0 / 1024.0;
			mMediaSize.setText(String.format("%.1fM", length));
		}

		// Read once here. The click handler keeps this bind-time value, so a change of mode only
		// takes effect after the cell is bound again.
		final boolean isEditing = mListener.isEditing();

		mStichedImage.setVisibility(View.GONE);

		mCheckImage.setVisibility(isEditing ? View.VISIBLE : View.GONE);
		// Level 1 means selected and 0 means not selected. Both handlers below set the same levels
		// when they toggle the item.
		mCheckImage.setImageLevel(media.isSelected ? 1 : 0);

		// The play icon appears only for the two video types.
		playBtn.setVisibility(media.iType == MediaType.LOCAL_VIDEO || media.iType == MediaType.ICATCH_VIDEO ? View.VISIBLE : View.GONE);

		cellBaseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEditing) {
					media.isSelected = !media.isSelected;
					mCheckImage.setImageLevel(media.isSelected ? 1 : 0);
				}
				if (mListener != null) {
					mListener.onCellClick(media);
				}
			}
		});

		cellBaseView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press toggles selection even outside editing mode.
				media.isSelected = !media.isSelected;
				mCheckImage.setImageLevel(media.isSelected ? 1 : 0);
				if (mListener != null) {
					mListener.onCellLongClick(media);
				}
				// Returning true consumes the press, so the click listener does not also fire and
				// toggle the selection back.
				return true;
			}
		});
	}

	/**
	 * @return 960P,2.7K,4K之类的, 未知分辨率返回空字符串
	 */
	String getMediaResolution(int width, int height) {
		// Only exact width and height pairs match. Swapped or nearby sizes, such as 960 by 1920,
		// fall through to the empty string.
		if (width == 1920 && height == 960) {
			return "960P";
		} else if (width == 2880 && height == 1440) {
			return "2.7K";
		} else if (width == 3456 && height == 1728) {
			return "3.5K";
		} else if (width == 3840 && height == 1920) {
			return "4K";
		} else {
			return "";
		}
	}

}
