/*
 * Holds the views of one media cell in a RecyclerView: a local thumbnail view, a camera thumbnail
 * view, the selection check mark, play button, size label and stitched-image marker. It looks each
 * one up once by id at construction and stores the select listener; the two thumbnail views are
 * private, while the other views are public for outside code to set.
 */
package com.talrenor.medialibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.widget.ANImageView;
import com.talrenor.model.AsyncImageView;
import com.talrenor.wificamera.R;

public class CellViewHolder extends RecyclerView.ViewHolder {
    public View cellBaseView;
    private AsyncImageView mLocalThumbnailView;
    private ANImageView mCameraThumbnailView;
    public ImageView mCheckImage;
    public ImageView playBtn;
    public TextView mMediaSize;
    public ImageView mStichedImage;


    private OnCellSelectListener mListener;

    public CellViewHolder(View view, OnCellSelectListener listener) {
        super(view);
        cellBaseView = view;
        mLocalThumbnailView = (AsyncImageView) view.findViewById(R.id.local_cell_thumb);
        mCameraThumbnailView = (ANImageView) view.findViewById(R.id.camera_cell_thumb);
        mCheckImage = (ImageView) view.findViewById(R.id.cell_checkbox);
        playBtn = (ImageView) view.findViewById(R.id.cell_play);
        mMediaSize = (TextView) view.findViewById(R.id.cell_size);
        mStichedImage = (ImageView) view.findViewById(R.id.cell_stitched);
        this.mListener = listener;
    }

}
