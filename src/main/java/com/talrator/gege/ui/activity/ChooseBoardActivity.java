/*
 * Lets the user pick a board: a default board supplied by the presenter, and a paged list of
 * nearby boards fetched through NetClient using the last known location and, while searching, a
 * keyword. Search, clearing the text, pull-to-refresh and load-more all share isSearching, keyword
 * and nextCursor. A load with an empty cursor replaces the list, and a load with a cursor appends
 * to it. Tapping a board stores its count in deliveryCount and asks the presenter to choose it.
 * showSelectedBoard then saves the board, posts a refresh event and finishes with RESULT_OK.
 */
package com.talrator.gege.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.mglibrary.network.MGNetworkRequest;
import com.android.mglibrary.network.MGNetworkResponse;
import com.android.mglibrary.network.MGResponseListener;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGToastUtil;
import com.talrator.gege.R;
import com.talrator.gege.enums.Event;
import com.talrator.gege.network.NetClient;
import com.talrator.gege.network.model.rsp.BoardNearbyModel;
import com.talrator.gege.presenter.ChooseBoardPresenter;
import com.talrator.gege.ui.BaseActivity;
import com.talrator.gege.ui.adapter.ChooseBoardAdapter;
import com.talrator.gege.ui.view.IChooseBoardView;
import com.talrator.gege.ui.widget.LoadMoreXListView;
import com.talrator.gege.util.InputMethodUtils;
import com.talrator.gege.util.LocateHelper;
import com.talrator.gege.util.PersistentData;
import com.talrator.gege.util.helper.UINavi;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class ChooseBoardActivity extends BaseActivity<IChooseBoardView, ChooseBoardPresenter> implements IChooseBoardView {
    private static final String TAG = "ChooseBoardActivity";
    /**
     * Count of the tapped board, from a list item or the default board. It is set just before
     * presenter.chooseBoard so that showSelectedBoard can save it.
     */
    private int deliveryCount;

    @Bind(R.id.edit_search)
    EditText editSearch;
    @Bind(R.id.btn_default_board)
    Button btnDefaultBoard;
    @Bind(R.id.list_view)
    LoadMoreXListView mListView;
    @Bind(R.id.txt_search)
    TextView mTxtSearch;
    @Bind(R.id.ll_default_root)
    LinearLayout llDefaultRoot;
    @Bind(R.id.fl_empty)
    FrameLayout flEmpty;
    @Bind(R.id.ptr)
    PtrFrameLayout mPtrFrameLayout;

    private ChooseBoardAdapter adapter;
    private LocateHelper locateHelper;
    /**
     * latitude and longitude stay 0.0 until LocateHelper reports a fix. Any request sent before
     * that carries 0,0.
     */
    private double latitude;
    private double longitude;

    /**
     * An empty cursor requests the first page. The field only advances when a page actually
     * contains boards, and responses compare against it to detect stale load-more results.
     */
    private String nextCursor = "";
    /**
     * True only between a successful doSearch and the moment the text becomes empty. Every request
     * sends it together with keyword.
     */
    private boolean isSearching = false;
    private String keyword = "";

    @OnClick(R.id.txt_search)
    public void doSearch() {
        // The keyboard is hidden before validation, so even the empty-keyword toast appears
        // without it.
        InputMethodUtils.hideKeyboard(this.getCurrentFocus(), this.activity);
        keyword = editSearch.getText().toString().trim();
        MGLogUtil.log(TAG, "key word://" + keyword);
        // Input of only spaces trims to "", so it shows the toast and leaves the current list and
        // search state unchanged.
        if(TextUtils.isEmpty(keyword)){
            MGToastUtil.show(R.string.empty_content);
            return;
        }

        // Resetting the cursor makes the response clear the list before adding the search results.
        isSearching = true;
        nextCursor = "";
        loadNearbyBoards(nextCursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_board);
        ButterKnife.bind(this);
        // The adapter and list must exist before the first load, because its response fills them.
        initViews();
        reloadBoards();
        // The location check runs after the first request is sent, so that request still uses 0,0
        // coordinates.
        checkCoarseLocationPermission();
    }

    private void reloadBoards() {
        // Offline, nothing is requested. onNetworkReload calls this again when the base activity
        // reloads.
        if (isNetworkConnected()) {
            presenter.loadDefaultBoard();
            nextCursor = "";
            // isSearching and keyword are not reset here, so a reload while searching fetches the
            // first page of the current search.
            loadNearbyBoards(nextCursor);
        }
    }

    @Override
    protected void onNetworkReload() {
        reloadBoards();
    }

    @Override
    public ChooseBoardPresenter createPresenter() {
        return new ChooseBoardPresenter(this);
    }

    @Override
    public IChooseBoardView createView() {
        return this;
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    private void initListView() {
        adapter = new ChooseBoardAdapter(activity);
        mListView.setAdapter(adapter);
        // Load-more stays off until showBoards sees a non-empty page.
        mListView.setLoadMoreEnabled(false);
        mListView.setLoadMoreListener(new LoadMoreXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isNetworkConnected()) {
                    // Continues from the cursor returned by the last non-empty page.
                    loadNearbyBoards(nextCursor);
                } else {
                    showConnectFirstToast();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isNetworkConnected()) {
                    BoardNearbyModel.DataEntity.BoardsEntity board = adapter.getItem(position);
                    String boardId = board.get_id();
                    String boardName = board.getName();
                    // deliveryCount must be captured before chooseBoard, because showSelectedBoard
                    // reads it.
                    deliveryCount = board.getDelivery_count();
                    presenter.chooseBoard(boardName, boardId);
                } else {
                    showConnectFirstToast();
                }
            }
        });

        mListView.setOnHideSofeInputListener(new LoadMoreXListView.OnHideSofeInputListener() {
            @Override
            public void onHideSoftInput() {
                InputMethodUtils.hideKeyboard(ChooseBoardActivity.this.getCurrentFocus(), activity);
            }
        });
    }

    private void initPullToRefresh() {
        setupPtrHeader(mPtrFrameLayout);
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (isNetworkConnected()) {
                    // When online, the refresh indicator is stopped by finishLoading once the
                    // load's response arrives.
                    reloadBoards();
                } else {
                    // Offline, no response will ever call finishLoading, so the indicator has to
                    // be closed here.
                    frame.refreshComplete();
                    showConnectFirstToast();
                }
            }
        });
    }

    /**
     * Stops both indicators whichever one started the load, which is harmless for the one not
     * running.
     */
    private void finishLoading() {
        mPtrFrameLayout.refreshComplete();
        mListView.stopLoadMore();
    }

    @Override
    public void hideDefaultBoard() {
        llDefaultRoot.setVisibility(View.GONE);
    }

    @Override
    public void showDefaultBoard(String boardName, String boardId, int boardPeopleCount) {
        llDefaultRoot.setVisibility(View.VISIBLE);
        btnDefaultBoard.setText(boardName);
        // Each call replaces the listener, so a tap always uses the name, id and count from the
        // latest call.
        btnDefaultBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkConnected()) {
                    deliveryCount = boardPeopleCount;
                    presenter.chooseBoard(boardName, boardId);
                } else {
                    showConnectFirstToast();
                }
            }
        });
    }

    @Override
    public void showSelectedBoard(String boardId, String boardName) {
        // The board is saved to PersistentData before the refresh event is posted and the screen
        // closes with the id and name.
        PersistentData.getInstance().setBoardPeopleCount(deliveryCount);
        PersistentData.getInstance().setBoardId(boardId);
        PersistentData.getInstance().setBoardName(boardName);
        EventBus.getDefault().post(new Event.RefreshIMEvent(true));
        UINavi.finishWithBoard(activity, Activity.RESULT_OK, boardId, boardName);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setHeaderTitleRes(R.string.choose_aboard);

        initListView();

        initPullToRefresh();

        editSearch.addTextChangedListener(textWatcher);

        // The callback only stores coordinates and starts no reload, so the new location takes
        // effect on the next request.
        locateHelper = new LocateHelper(activity, new LocateHelper.OnReceiveLocationInfoListener() {
            @Override
            public void onLocationReceived(String address, double latitude, double longitude) {
                ChooseBoardActivity.this.latitude = latitude;
                ChooseBoardActivity.this.longitude = longitude;
            }
        });
    }

    @Override
    protected void onEditableTextChanged(Editable s) {
        // The search button is enabled only while there is text.
        mTxtSearch.setEnabled(s.length() > 0);
        // Emptying the field leaves search mode and reloads the first page of nearby boards. No
        // network check is made here.
        if (s.length() == 0) {
            keyword = "";
            isSearching = false;
            nextCursor = "";
            loadNearbyBoards(nextCursor);
        }
    }

    @Override
    protected void goBack() {
        // Back cancels with an empty id and name.
        UINavi.finishWithBoard(activity, Activity.RESULT_CANCELED, "", "");
    }

    private void loadNearbyBoards(final String pageToken) {
        // pageToken is final so the callback can compare it with nextCursor. isSearching, keyword
        // and the coordinates are read when the request is sent, not when it answers.
        NetClient.getNearbyBoards(activity, isSearching, keyword, pageToken, latitude, longitude, new MGResponseListener() {
            @Override
            public void onResponse(MGNetworkRequest request, MGNetworkResponse response) {
                BoardNearbyModel boardNearbyModel = response.parse(BoardNearbyModel.class);
                // An unparsable response ends loading and leaves the list as it was.
                if (boardNearbyModel == null) {
                    finishLoading();
                    return;
                }
                // A load-more response whose cursor no longer matches the field belongs to a list
                // that has since been restarted, so it is dropped.
                if (!TextUtils.isEmpty(pageToken) && !pageToken.equals(nextCursor)) {
                    // Only load-more is stopped for a stale page, and the list keeps its newer
                    // content.
                    mListView.stopLoadMore();
                    return;
                }
                // A non-zero status skips the update but still reaches finishLoading below.
                if (boardNearbyModel.getStatus() == 0) {
                    BoardNearbyModel.DataEntity data = boardNearbyModel.getData();
                    // Every fresh load requests with an empty pageToken.
                    if (TextUtils.isEmpty(pageToken)) {
                        // Clearing before showBoards adds items makes a fresh load replace the
                        // list instead of appending to it.
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                    }

                    List<BoardNearbyModel.DataEntity.BoardsEntity> boards = data.getBoards();
                    // An empty page keeps the old cursor. For example, after a page ending at
                    // cursor "c1", a load-more returning no boards leaves nextCursor at "c1", and
                    // showBoards turns load-more off.
                    if (boards.size() > 0) {
                        nextCursor = data.getNext_cursor();
                    }

                    showBoards(boards);
                }
                finishLoading();
                MGLogUtil.log(TAG, "getBoardNear://" + response.getBody());
            }
        });
    }

    private void showBoards(List<BoardNearbyModel.DataEntity.BoardsEntity> boards) {
        adapter.addItems(boards);
        adapter.notifyDataSetChanged();

        // The empty view is attached only when nothing at all is listed after the add.
        if (adapter.isEmpty()) {
            mListView.setEmptyView(flEmpty);
        }

        // Load-more stays on only if the list has items and this page added some. For example, 20
        // listed and 10 added gives true, while 20 listed and 0 added gives false.
        mListView.setLoadMoreEnabled(!(adapter.isEmpty() || boards.isEmpty()));
    }

    @Override
    protected boolean shouldCheckNetwork() {
        return true;
    }

    @Override
    protected int getNetworkErrorTargetId() {
        return R.id.content_area;
    }

    @Override
    protected boolean useTranslucentStatusBar() {
        return true;
    }

    /**
     * Location updates start only once the permission is granted, and until then the coordinates
     * stay at 0.0.
     */
    @Override
    protected void onLocationPermissionGranted() {
        locateHelper.startLocation();
    }

    @Override
    protected void showLocationPermissionDialog() {
    }
}
