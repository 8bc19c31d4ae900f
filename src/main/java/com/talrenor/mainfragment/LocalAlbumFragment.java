/*
 * Shows the local album as a vertical list in which date headers and media cells share one
 * position space supplied by an IMediaDataSource, and lets the user open, select and delete items.
 * setDataSource must be called before the list is shown, because the adapter and the click
 * handlers read mDataSource directly. The source reports back through notifyDataChanged and
 * loadDataFailed, which refresh the adapter, the title line and the loading bar. A tap on a cell
 * opens LocalMediaBrowser, or in edit mode toggles the cell in the source's edit pool; a long
 * press enters edit mode, and the delete button hands the pool to a DeleteOperation after a
 * confirm dialog. A scroll listener sets the adapter's lock flag while the list moves and clears
 * it when the list stops.
 */
package com.talrenor.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrenor.device.DeleteOperation;
import com.talrenor.medialibrary.HeaderViewHolder;
import com.talrenor.medialibrary.IMediaDataSource;
import com.talrenor.medialibrary.ListCellViewHolder;
import com.talrenor.medialibrary.LocalMediaBrowser;
import com.talrenor.medialibrary.LocalMediaManager;
import com.talrenor.medialibrary.OnCellSelectListener;
import com.talrenor.medialibrary.OnDataOperationListener;
import com.talrenor.medialibrary.OnDataSourceChange;
import com.talrenor.model.MediaStuff;
import com.talrenor.util.Tools;
import com.talrenor.wificamera.AppBase;
import com.talrenor.wificamera.BaseActivity;
import com.talrenor.wificamera.BaseFragment;
import com.talrenor.wificamera.R;

import java.io.File;

/**
 * The fragment is both the data source's change listener, registered in setDataSource, and the
 * cell listener passed to the adapter, so callbacks from both arrive on one instance and share
 * isEditMode.
 */
public class LocalAlbumFragment extends BaseFragment implements OnDataSourceChange, OnCellSelectListener
{
    private static final String TAG = "LocalAlbumFragment";
    /**
     * True between setEditMode(true) and setEditMode(false); it routes taps in onCellClick and is
     * reported by isEditing and isAllowedChange, which answers false while it is set.
     */
    private boolean isEditMode;

    private ProgressBar mLoadingBar;//进度显示
    private RecyclerView mRecyclerView;
    private LinearLayoutAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefresh;

    private TextView mTitleLable; //上面说明

    private IMediaDataSource mDataSource;//数据源

    private FrameLayout mBottomBar;//底部工具
    private FrameLayout mTopBar;//顶部工具
    private ImageView mDeleBtn;//删除
    private TextView countLabel;//计数
    private ImageView doBatchBtn;//全选图标


    /**
     * Optional; it is told the new state at the end of each setEditMode call, and a null value
     * just means nobody is told.
     */
    private OnListEditListener mEditEventListenr;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onUpdate()
    {
        super.onUpdate();

        // A reload is requested only when the edit pool is empty, so onUpdate does not reload
        // underneath a selection in progress.
        if (mDataSource != null && mDataSource.getEditPool().isEmpty())
        {
            // The bar stays hidden when items are already listed and shows only for an empty list,
            // which the reload is expected to fill.
            if (mDataSource.getMediaCount() > 0)
                mLoadingBar.setVisibility(View.GONE);
            else
                mLoadingBar.setVisibility(View.VISIBLE);

            mDataSource.reloadData(true);
        }

        // Builds three label:value pairs separated by two spaces; with 3 videos and 7 photos it
        // reads label:3  label:7  label:path.
        if (mDataSource != null)
            mTitleLable.setText(
                    String.format("%s:%d  %s:%d  %s:%s", getString(R.string.video_str), mDataSource.getVideoCount(), getString(R.string.photo_str), mDataSource.getPhotoCount(), getString(R.string.path_str), AppBase.getInstance().getAppPath())
            );
    }

    public void setOnListEditListener(OnListEditListener listener){mEditEventListenr = listener;}

    public IMediaDataSource getDataSource(){return mDataSource;}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the XML root's layout_ attributes are not applied here.
        View view = inflater.inflate(R.layout.local_album_fragment, null);

        mLoadingBar = view.findViewById(com.facebook.R.id.progress_bar);

        mRecyclerView = view.findViewById(R.id.list_album_recyclerview);

        mRecyclerView.addOnScrollListener(onRecyclerScrollListener);
        // Tells the RecyclerView that adapter changes never resize the view itself, so updates can
        // skip a full layout of the parent.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
            {
                // Adds 3 px above and below every row, so two neighbouring rows end up 6 px apart.
                outRect.set(0, 3, 0, 3);
            }
        });

        // Passing the fragment as the OnCellSelectListener routes every cell tap and long press
        // back to onCellClick and onCellLongClick.
        mAdapter = new LinearLayoutAdapter(getActivity(), this);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefresh = view.findViewById(R.id.list_album_swipe_refresh);
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_theme_dark_color));
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // The spinner is switched off again in notifyDataChanged once the reloaded data
                // arrives.
                mSwipeRefresh.setRefreshing(true);
                mDataSource.reloadData(true);
            }
        });

        mTitleLable = view.findViewById(R.id.list_album_title);

        mBottomBar = view.findViewById(R.id.list_album_bottom_layout);

        mDeleBtn = view.findViewById(R.id.list_album_delete_btn);
        mDeleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With nothing selected, the button shows a prompt to choose files instead of the
                // confirm dialog.
                if (!mDataSource.getEditPool().isEmpty())
                    handleDeleteAction();
                else
                    ((BaseActivity)getActivity()).showAlertDialog("",
                            getString(R.string.please_choose_files), null, true);
            }
        });

        mTopBar = view.findViewById(R.id.list_album_top_layout);
        countLabel = view.findViewById(R.id.list_album_count_label);
        countLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Leaving edit mode this way also clears the whole selection through setEditMode.
                setEditMode(false);
            }
        });

        doBatchBtn = view.findViewById(R.id.list_album_chooser);
        doBatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                doBatchAction();
            }
        });

        return view;
    }

    /**
     * Registers this fragment on the source, which then calls notifyDataChanged, loadDataFailed
     * and isAllowedChange on it.
     */
    public void setDataSource(@NonNull IMediaDataSource source)
    {
        mDataSource = source;
        mDataSource.setOnDataChangeListener(this);
    }

    @Override
    public boolean isAllowedChange()
    {
        return !isEditMode;
    }

    @Override
    public void loadDataFailed(int code)
    {
        // Only code 0 is handled: it shows the create-directory-failed alert and hides the loading
        // bar; any other code is ignored here.
        if (code == 0)
        {
            ((BaseActivity)getActivity()).showAlertDialog("", getString(R.string.create_directory_failed), null, false);
            mLoadingBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void notifyDataChanged()
    {
        // Ends a pull-to-refresh started in onRefresh, then rebinds the whole list because the
        // source may have changed anywhere.
        if (mSwipeRefresh.isRefreshing())
            mSwipeRefresh.setRefreshing(false);

        mAdapter.notifyDataSetChanged();
        mLoadingBar.setVisibility(View.GONE);

        // Same title as in onUpdate, but read through AppBase resources instead of the fragment's
        // getString, which needs the fragment to be attached to a context.
        mTitleLable.setText(
                String.format("%s:%d  %s:%d  %s:%s",
                        AppBase.getInstance().getResources().getString(R.string.video_str),
                        mDataSource.getVideoCount(),
                        AppBase.getInstance().getResources().getString(R.string.photo_str),
                        mDataSource.getPhotoCount(),
                        AppBase.getInstance().getResources().getString(R.string.path_str),
                        AppBase.getInstance().getAppPath())
        );
    }

    /**
     * List positions map one to one onto data source positions; isMediaByPosition decides whether
     * a position is a media cell or a date header.
     */
    class LinearLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private static final int TIME_LABEL_TYPE = -1;//时间戳
        private static final int CELL_ITEM_TYPE = -2;//单元

        private LayoutInflater mInflater;
        private OnCellSelectListener mListener;
        /**
         * Handed to every cell's setCellData; set while the list scrolls and by onDetach, cleared
         * when scrolling stops.
         */
        private boolean isLocked;

        public LinearLayoutAdapter(Context context, OnCellSelectListener listener)
        {
            mInflater = LayoutInflater.from(context);
            mListener = listener;
        }

        public void setLocked(boolean lock){isLocked = lock;}

        @Override
        public int getItemViewType(int position)
        {
            return mDataSource.isMediaByPosition(position) ? CELL_ITEM_TYPE : TIME_LABEL_TYPE;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder;
            View itemView;
            if (viewType == CELL_ITEM_TYPE)
            {
                // Row height is half the screen width, e.g. 540 px rows on a 1080 px wide screen;
                // set explicitly because the null-parent inflate drops the XML layout params.
                itemView = mInflater.inflate(R.layout.list_cell_item_layout, null);
                itemView.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, AppBase.getInstance().iScreenWidth / 2
                        )
                );
                holder = new ListCellViewHolder(itemView, mListener);
            }
            else
            {
                itemView = mInflater.inflate(R.layout.date_category_view, null);
                holder = new HeaderViewHolder(itemView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            // Header positions also yield a MediaStuff, whose name is shown as the header text.
            MediaStuff stuff = mDataSource.getMediaByPosition(position);
            if (getItemViewType(position) == TIME_LABEL_TYPE)
            {
                HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
                if (stuff != null)
                    viewHolder.render(stuff.getName());

            }
            else
            {
                ListCellViewHolder viewHolder = (ListCellViewHolder) holder;
                if (stuff != null)
                    viewHolder.setCellData(stuff, isLocked);
            }

        }

        @Override
        public int getItemCount()
        {
            // This count includes header positions, which is why the selectable total elsewhere is
            // getMediaCount minus getGroupCount.
            return mDataSource.getMediaCount();
        }
    }


    @Override
    public void onDetach()
    {
        super.onDetach();

        // The adapter stays locked after detaching; only the scroll listener's idle state unlocks
        // it again.
        mAdapter.setLocked(true);

    }

    @Override
    public boolean isEditing(){return isEditMode;}

    @Override
    public void onCellClick(MediaStuff stuff)
    {
        Tools.LogD(TAG, "call onCellClick");

        if (!isEditMode)
        {
            // A file removed outside the app is caught here: the user gets a toast and the list
            // reloads instead of opening the browser.
            String filePath = stuff.getPath();
            if (!new File(filePath).exists())
            {
                Tools.showShortToast(this.getContext(), "File was removed!");
                mDataSource.reloadData(true);
                return;
            }

            Intent intent = new Intent(getActivity(), LocalMediaBrowser.class);
            // The chosen item travels through the LocalMediaManager singleton, not through the
            // intent, so it must be set before startActivity.
            LocalMediaManager.getInstance().setCurrentSelectedMedia(stuff);
            Tools.LogD(TAG, "startActivity:LocalMediaBrowser 1");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.zoom_in, android.R.anim.fade_out);
        }
        else
        {
            // changeEditPool returns the pool size after the toggle. Example: 12 positions with 2
            // date headers leave 10 selectable items; choosing the tenth shows 10/10 and moves the
            // select-all icon to level 1.
            int poolCount = mDataSource.changeEditPool(stuff);
            int remainCount = mDataSource.getMediaCount() - mDataSource.getGroupCount();
            countLabel.setText(String.format("%d/%d", poolCount, remainCount));
            if (poolCount < remainCount)
                doBatchBtn.setImageLevel(0);
            else
                doBatchBtn.setImageLevel(1);
        }
    }

    @Override
    public void onCellLongClick(MediaStuff stuff)
    {
        // Either way the pressed cell goes through onCellClick once.
        if (isEditMode)
        {
            onCellClick(stuff);
        }
        else
        {
            // Edit mode must be on before the click, so onCellClick takes the edit branch and
            // selects the pressed cell instead of opening it.
            setEditMode(true);
            onCellClick(stuff);
        }
    }

    public void setEditMode(boolean isEdit)
    {
        if (isEdit)
        {
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            mBottomBar.setAnimation(fadeIn);
            mBottomBar.setVisibility(View.VISIBLE);
            mTopBar.setVisibility(View.VISIBLE);

            doBatchBtn.setImageLevel(0);

            // Pull-to-refresh is disabled in edit mode so a reload can't be started by a swipe
            // during selection.
            mSwipeRefresh.setEnabled(false);
        }
        else
        {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            mBottomBar.setAnimation(fadeOut);
            mBottomBar.setVisibility(View.GONE);
            mTopBar.setVisibility(View.GONE);

            // Leaving edit mode drops every selection from the pool.
            mDataSource.setAllSelected(false);
            mSwipeRefresh.setEnabled(true);
        }

        // The flag changes after the bars but before the rebind and the listener call, so both
        // already see the new state.
        isEditMode = isEdit;
        mAdapter.notifyDataSetChanged();

        if (mEditEventListenr != null)
            mEditEventListenr.onEditStateChange(isEditMode);
    }

    private void doBatchAction()
    {
        int totalCount = mDataSource.getMediaCount() - mDataSource.getGroupCount();
        // The icon's drawable level stores the select-all state: 0 means not all selected, 1 means
        // all. With 10 selectable items, a tap at level 0 selects all and shows 10/10; the next
        // tap clears them and shows 0/10.
        if (doBatchBtn.getDrawable().getLevel() == 0)
        {
            doBatchBtn.setImageLevel(1);
            mDataSource.setAllSelected(true);
            countLabel.setText(String.format("%d/%d", totalCount, totalCount));
        }
        else
        {
            doBatchBtn.setImageLevel(0);
            mDataSource.setAllSelected(false);
            countLabel.setText(String.format("0/%d", totalCount));
        }
        // Rebinds every cell so their selection marks match the new pool.
        mAdapter.notifyDataSetChanged();
    }

    private void handleDeleteAction()
    {
        ((BaseActivity)getActivity()).showConfirmDialog(
                getString(R.string.delete_tips),
                getString(R.string.confirm_delete_format_str),
                new BaseActivity.OnDialogFeedback(){
                    @Override
                    public void onClickAction(boolean confirm)
                    {
                        if (confirm)
                        {
                            // The current edit pool is what gets deleted; progress comes back
                            // through the listener set below.
                            DeleteOperation operation = new DeleteOperation(getActivity(), mDataSource.getEditPool());
                            operation.setOnDataOperationListener(new OnDataOperationListener() {
                                @Override
                                public void onOperationState(int state)
                                {
                                    // A state of 1 is taken as completion. Leaving edit
                                    // mode first clears the selection, then the list is reloaded
                                    // without the deleted files.
                                    if (state == 1)
                                    {
                                        setEditMode(false);
                                        mDataSource.reloadData(true);
                                    }
                                }

                                @Override
                                public void onOperationCanceled()
                                {
                                    // Cancelling resets edit mode, the selection, the select-all
                                    // icon and the counter to 0/total, then reloads the list.
                                    setEditMode(false);
                                    mDataSource.setAllSelected(false);
                                    doBatchBtn.setImageLevel(0);

                                    int totalCount = mDataSource.getMediaCount() - mDataSource.getGroupCount();
                                    countLabel.setText(String.format("0/%d", totalCount));

                                    mDataSource.reloadData(true);
                                }
                            });

                            operation.startDeleteLocal();
                        }

                    }
                },
                false
        );

    }

    /**
     * Receives the new edit state after each setEditMode call.
     */
    public interface OnListEditListener
    {
        void onEditStateChange(boolean isEditMode);
    }

    /**
     * While the list is dragged or flinging, cells bind with the locked flag; once it is idle the
     * lock is lifted and the whole list is rebound, so visible cells get setCellData again with
     * the unlocked flag.
     */
    private RecyclerView.OnScrollListener onRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            switch (newState)
            {
                case RecyclerView.SCROLL_STATE_IDLE:
                    mAdapter.setLocked(false);
                    mAdapter.notifyDataSetChanged();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    mAdapter.setLocked(true);
                    break;
            }
        }
    };
}
