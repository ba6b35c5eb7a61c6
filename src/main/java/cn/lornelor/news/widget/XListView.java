/*
 * ListView with a pull-down header and a load-more footer driven by two flags. onTouchEvent turns
 * finger travel into header height while the top row is shown. On release it either starts a
 * refresh, holding the header at PULL_HEIGHT, or collapses the header. A footer tap or an idle
 * scroll that reaches the last row starts a load. The listener ends either state with stopRefresh
 * or stopLoadMore, which clear the flag and reset the header or footer.
 */
package cn.lornelor.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView. It adds one header of its own: pulling it down further than
 * PULL_HEIGHT and letting go calls onRefresh. Its footer calls onLoadMore when tapped, or when a
 * scroll comes to rest on it, while load-more is on.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Header height in pixels beyond which a release triggers a refresh.
     */
    private static final int PULL_HEIGHT = 60;
    /**
     * Finger travel is divided by this, so the header grows slower than the finger: a 90 px move
     * adds 50 px.
     */
    private static final float PULL_RATE = 1.8f;
    /**
     * Raw y of the previous touch event, or -1 between gestures.
     */
    private float lastY = -1;
    private IXListViewListener listener;
    private LinearLayout headerContent;
    private TextView headerHint, headerTime, footerHint;
    /**
     * pullRefreshing and pullLoading stay true until stopRefresh or stopLoadMore, and while set
     * they block a second refresh or load.
     */
    private boolean pullRefreshing, pullLoading, enablePullLoad;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The outer layout wraps headerContent, whose height follows the pull.
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTime = new TextView(context);
        headerContent.addView(headerHint);
        headerContent.addView(headerTime);
        // The header content starts at height 0, so it is hidden until pulled.
        header.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as the first row and not selectable, so every entry's list position is one more
        // than its adapter index, as See's item click allows for.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setPadding(0, 20, 0, 20);
        footerHint.setVisibility(View.GONE);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // The list listens to itself; a caller that sets another scroll listener replaces this one
        // and so stops load-on-scroll.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * 显示或隐藏"查看更多"
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Also forgets any load in progress and resets the footer text, so re-enabling never shows
        // a stale loading hint.
        pullLoading = false;
        footerHint.setText("查看更多");
        footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            // Collapses the header fully once the listener is done.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Clamped at 0, so an upward push cannot make the height negative; the hint below still
        // uses the unclamped value.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
        // Example: while not refreshing, height 61 shows the release hint and 60 the pull hint,
        // matching the > test on release.
        headerHint.setText(pullRefreshing ? "正在刷新……" : height > PULL_HEIGHT ? "松开刷新" : "下拉刷新");
    }

    private void startLoadMore() {
        // Prevents a second onLoadMore while one is pending, and does nothing while load-more is
        // off.
        if (enablePullLoad && !pullLoading && listener != null) {
            pullLoading = true;
            footerHint.setText("正在加载……");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A move comes without its down when the list takes the gesture over from a child.
            float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // The header only grows while the top row is shown and no refresh runs; once it is
            // open, upward moves shrink it even though deltaY is negative.
            if (getFirstVisiblePosition() == 0 && !pullRefreshing && (getHeaderHeight() > 0 || deltaY > 0)) {
                setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATE));
            }
            break;
        default:
            // Every other action, up and cancel among them, ends the gesture.
            lastY = -1;
            if (!pullRefreshing && getHeaderHeight() > PULL_HEIGHT && listener != null) {
                pullRefreshing = true;
                // The header stays at PULL_HEIGHT with the refreshing hint until stopRefresh.
                setHeaderHeight(PULL_HEIGHT);
                listener.onRefresh();
            } else if (!pullRefreshing) {
                setHeaderHeight(0);
            }
            break;
        }
        // The list still scrolls and handles item clicks as usual alongside the header changes.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when scrolling stops with the
        // footer row in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 刷新与加载更多的监听
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
