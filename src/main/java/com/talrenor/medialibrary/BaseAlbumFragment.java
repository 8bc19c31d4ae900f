/*
 * Shows an album of media from an IMediaDataSource in a RecyclerView that mixes date header rows
 * with media cells, and adds pull-to-refresh, an empty view and a multi-select edit mode.
 * onCreateView builds the list, adapter and refresh control. setDataSource registers this fragment
 * as the source's listener, so the source calls back into notifyDataChanged, loadDataFailed and
 * isAllowedChange. Cell taps come back through onCellClick: outside edit mode they go to the
 * subclass's onItemClick, and inside it they toggle the item in the source's edit pool.
 * setDataSource must be called before the list is laid out or refreshed, because the span lookup,
 * adapter and refresh handler all read mDataSource without a null check.
 */
package com.talrenor.medialibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrenor.device.DownloadOperation;
import com.talrenor.model.MediaStuff;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.R;

public abstract class BaseAlbumFragment extends BaseFragment
        implements OnDataSourceChange, OnCellSelectListener {

    protected static final String TAG = "BaseAlbumFragment";

    protected static final int INFOTM_ALBUM = 0;

    protected static final int ICATCH_ALBUM = 1;

    protected static final int LOCAL_ALBUM = 2;

    protected RecyclerView mRecyclerView;

    protected LinearLayoutAdapter mAdapter;

    protected IMediaDataSource mDataSource;

    protected SwipeRefreshLayout mSwipeRefresh;

    protected View mEmptyView;

    /**
     * Cleared in onResume and set in onHidden; isAllowedChange reads it while editing.
     */
    protected boolean isHidden;

    /**
     * A value above 1 gives a grid with that many columns; 1 or less gives a single-column list.
     * Cell sizing in the adapter also reads it.
     */
    protected int columnNum = 2;

    protected boolean isEditMode;

    protected int iAlbumType = INFOTM_ALBUM;

    protected OnAlbumEventListener mEventListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        isHidden = false;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();

        if (mDataSource != null) {
            mDataSource.getEditPool().isEmpty();
        }
    }

    public void setOnAlbumEventListener(OnAlbumEventListener listener) {
        this.mEventListener = listener;
    }

    public IMediaDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.album_fragment, null);
        mRecyclerView = contentView.findViewById(R.id.album_recyclerview);
        // The listener field is already set by its initializer by the time onCreateView runs, so
        // it is non-null here.
        mRecyclerView.addOnScrollListener(onRecyclerScrollListener);
        // This needs mRecyclerView assigned first, and it sets the layout manager before the
        // adapter is attached.
        configRecyclerView();

        // Passing this fragment as the cell listener routes cell taps and long presses back to
        // onCellClick and onCellLongClick.
        mAdapter = new LinearLayoutAdapter(getActivity(), BaseAlbumFragment.this);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefresh = contentView.findViewById(R.id.album_swipe_refresh);
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_theme_dark_color));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The empty view is hidden while a refresh runs; notifyDataChanged shows it again
                // if the reload yields no items.
                mEmptyView.setVisibility(View.GONE);
                mSwipeRefresh.setRefreshing(true);

                // The source is flagged as changed before the subclass is asked to reload through
                // onRefreshData.
                mDataSource.setDataHasChanged(true);
                onRefreshData();
            }
        });
        mEmptyView = contentView.findViewById(R.id.empty_view);

        return contentView;
    }

    abstract void onRefreshData();

    public void configRecyclerView() {
        if (columnNum > 1) {
            final GridLayoutManager mGridLayoutMgr = new GridLayoutManager(getActivity(), columnNum);
            mRecyclerView.setLayoutManager(mGridLayoutMgr);
            mGridLayoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A media position takes one column and a header takes the whole row. For
                    // example, with 3 columns a header spans 3 and each media cell spans 1.
                    return mDataSource.isMediaByPosition(position) ? 1 : mGridLayoutMgr.getSpanCount();
                }
            });
        } else {
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each row gets 3 px above and below, so adjacent rows sit 6 px apart.
                    outRect.set(0, 3, 0, 3);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(manager);
        }
    }

    public void setDataSource(IMediaDataSource dataSource) {
        this.mDataSource = dataSource;
        // Registering here is what makes the source call notifyDataChanged and the other callbacks
        // on this fragment.
        this.mDataSource.setOnDataChangeListener(this);
        this.mDataSource.setDataHasChanged(true);
    }

    @Override
    public boolean isAllowedChange() {
        // Outside edit mode this is always true. While editing, it is true only while the fragment
        // is not hidden.
        return isEditMode ? !isHidden : true;
    }

    @Override
    public void loadDataFailed(int status) {
        // Only status 0 raises the directory-creation alert; any other status is ignored here.
        if (status == 0) {
            ((BaseActivity) getActivity()).showAlertDialog("", getString(R.string.create_directory_failed), null, false);
        }
    }

    @Override
    public void notifyDataChanged() {
        // This is where a pull-to-refresh ends: the spinner stops and the adapter is unlocked
        // before the rebind.
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
            mAdapter.setLocked(false);
        }
        mAdapter.notifyDataSetChanged();
        // The empty view is visible exactly when the adapter reports zero rows, headers included.
        mEmptyView.setVisibility(mAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        if (mEventListener != null) {
            mEventListener.onDatasetChanged();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        isHidden = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // While detached the adapter stays locked, so any later bind passes the locked state to
        // the cells.
        mAdapter.setLocked(true);
    }

    @Override
    public boolean isEditing() {
        return isEditMode;
    }

    @Override
    public void onCellClick(MediaStuff medioStuff) {
        if (!isEditMode) {
            onItemClick(medioStuff);
        } else {
            // changeEditPool returns the current selection count. The total excludes group rows,
            // so 12 positions with 2 groups report 10 selectable items.
            int count = mDataSource.changeEditPool(medioStuff);
            int totalCount = mDataSource.getMediaCount() - mDataSource.getGroupCount();
            if (mEventListener != null) {
                mEventListener.onEditCountChange(count, totalCount);
            }
        }
    }

    abstract void onItemClick(MediaStuff medioStuff);

    @Override
    public void onCellLongClick(MediaStuff medioStuff) {
        // In edit mode a long press behaves as a tap. Otherwise it first enters edit mode, then
        // toggles the pressed item so it becomes selected.
        if (isEditMode) {
            onCellClick(medioStuff);
        } else {
            setEditMode(true);
            onCellClick(medioStuff);
        }
    }

    public void setEditMode(boolean isEdit) {
        // Refresh is disabled while editing. Leaving edit mode clears every selection and
        // re-enables refresh.
        if (isEdit) {
            mSwipeRefresh.setEnabled(false);
        } else {
            mDataSource.setAllSelected(false);
            mSwipeRefresh.setEnabled(true);
        }

        isEditMode = isEdit;

        // Every row is rebound so the cells reflect the new edit state.
        mAdapter.notifyDataSetChanged();
        if (mEventListener != null) {
            mEventListener.onEditStateChange(isEditMode);
        }
    }

    public void handleDownloadAction(String message) {
        // The total is captured when the dialog opens, so the result dialog reports the pool size
        // at the time of the request.
        final int totalNum = mDataSource.getEditPool().size();
        ((BaseActivity) getActivity()).showConfirmDialog("", message, new BaseActivity.OnDialogFeedback() {
            @Override
            public void onClickAction(boolean confirm) {
                if (confirm) {
                    DownloadOperation downloadOper = new DownloadOperation(getActivity(), mDataSource.getEditPool());
                    downloadOper.setOnDataOperationListener(new OnDataOperationListener() {
                        @Override
                        public void onOperationState(int successNum) {
                            // The fragment leaves edit mode before showing the result, then marks
                            // the local media data as changed.
                            setEditMode(false);
                            showDownloadResultDialog(totalNum, successNum);

                            LocalMediaManager.getInstance().setDataHasChanged(true);
                        }

                        @Override
                        public void onOperationCanceled() {
                            setEditMode(false);
                        }
                    });
                    downloadOper.startDowload();
                }
            }
        }, true);
    }

    private void showDownloadResultDialog(int totalNum, int successNum) {
        // The failed count is derived as total minus successes; for example, a total of 5 with 3
        // successes reports 2 failed.
        StringBuffer sb = new StringBuffer();
        sb.append(getString(R.string.total_num))
                .append(totalNum)
                .append("\n");
        sb.append(getString(R.string.success_num))
                .append(successNum)
                .append("\n");
        sb.append(getString(R.string.failed_num))
                .append(totalNum - successNum)
                .append("\n");

        ((BaseActivity) getActivity()).showAlertDialog(getString(R.string.download_tips),
                sb.toString(), null, true);
    }

    public void handleDeleteAction(String message) {
    }

    public interface OnAlbumEventListener {
        void onEditStateChange(boolean isEdit);

        void onEditCountChange(int currentSize, int total);

        void onDatasetChanged();
    }

    class LinearLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater mInflater;
        private OnCellSelectListener mListener;
        private boolean isLocked;

        /**
         * getItemViewType chooses between these two types using isMediaByPosition.
         */
        private static final int TIME_LABEL_TYPE = -1;

        private static final int CELL_ITEM_TYPE = -2;

        public LinearLayoutAdapter(Context context, OnCellSelectListener listener) {
            this.mInflater = LayoutInflater.from(context);
            this.mListener = listener;
        }

        public void setLocked(boolean lock) {
            this.isLocked = lock;
        }

        @Override
        public int getItemViewType(int position) {
            return mDataSource.isMediaByPosition(position) ? CELL_ITEM_TYPE : TIME_LABEL_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == CELL_ITEM_TYPE) {
                View contentView = mInflater.inflate(R.layout.list_cell_item_layout, null);
                // In a single column a cell is full width and half the screen width tall. In a
                // grid it is (screenWidth - 10) / columnNum wide and screenWidth / (2 * columnNum)
                // + 50 tall, so 1080 px with 2 columns gives 535 by 320.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, AppBase.getInstance().iScreenWidth / 2);
                if (columnNum > 1) {
                    params = new LinearLayout.LayoutParams(
                            (AppBase.getInstance().iScreenWidth - 10) / columnNum,
                            AppBase.getInstance().iScreenWidth / (2 * columnNum) + 50);
                }
                contentView.setLayoutParams(params);
                holder = new ListCellViewHolder(contentView, mListener);
            } else {
                View contentView = mInflater.inflate(R.layout.date_category_view, null);
                holder = new HeaderViewHolder(contentView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The item is looked up before the type check; a null item leaves the holder as it
            // was.
            MediaStuff medioStuff = mDataSource.getMediaByPosition(position);
            if (getItemViewType(position) == TIME_LABEL_TYPE) {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                if (medioStuff != null) {
                    headerHolder.render(medioStuff.getName());
                }

            } else {
                if (medioStuff != null) {
                    ((ListCellViewHolder) holder).setCellData(medioStuff, isLocked);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the source and covers both header and media positions.
            return mDataSource.getMediaCount();
        }
    }

    private RecyclerView.OnScrollListener onRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Dragging or settling locks the adapter. Going idle unlocks it and rebinds every row,
            // so cells bound while locked get rebound unlocked.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    mAdapter.setLocked(true);
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    mAdapter.setLocked(false);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
