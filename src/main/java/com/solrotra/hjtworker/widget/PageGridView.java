/*
 * Lays an adapter's items out as pages of rows by columns in a horizontal RecyclerView and moves
 * between whole pages. The inner PageAdapter turns the grid's column-by-column cells into
 * row-by-row item order and pads the last page with empty cells. onScrolled sums the offset into
 * mScrollX, which fling and onScrollStateChanged read to pick a page and scroll to its edge;
 * resting on an edge calls selectPage, which informs the indicator and listener.
 */
package com.solrotra.hjtworker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontally paged grid: the items of an adapter are laid out rows x columns per page, row by
 * row, and the grid snaps to whole pages. A PageIndicator shows the pages and an
 * OnPageChangeListener hears of the current one.
 */
public class PageGridView extends RecyclerView {
    /**
     * Also the span count of the horizontal GridLayoutManager, whose spans are rows.
     */
    private int mRows = 2;
    private int mColumns = 4;
    private PageIndicator mPageIndicator;
    private OnPageChangeListener mOnPageChangeListener;
    private PageAdapter mPageAdapter;
    /**
     * -1 means no page is selected yet, so the next selectPage(0) reports page 0 again unless
     * there are no pages.
     */
    private int mCurrentPage = -1;
    /** Horizontal scroll position, summed from onScrolled. */
    private int mScrollX;

    public PageGridView(@NonNull Context context) {
        this(context, null);
    }

    public PageGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setLayoutManager(new GridLayoutManager(context, mRows, HORIZONTAL, false));
    }

    /**
     * A new layout manager carries the new span count and starts at the first column, so the
     * summed offset restarts at 0.
     */
    public void setPageSize(int rows, int columns) {
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
        setLayoutManager(new GridLayoutManager(getContext(), mRows, HORIZONTAL, false));
        mScrollX = 0;
        if (mPageAdapter != null) {
            mPageAdapter.notifyDataSetChanged();
        }
        refreshIndicator();
    }

    public void setPageIndicator(PageIndicator indicator) {
        mPageIndicator = indicator;
        refreshIndicator();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /** The items' own adapter; it is wrapped so that items fill each page row by row. */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        mPageAdapter = adapter == null ? null : new PageAdapter(adapter);
        super.setAdapter(mPageAdapter);
        scrollToPosition(0);
        mScrollX = 0;
        refreshIndicator();
    }

    public int getPageCount() {
        int count = mPageAdapter == null ? 0 : mPageAdapter.mInner.getItemCount();
        int perPage = mRows * mColumns;
        // Ceiling division: 9 items at 2 x 4 per page give (9 + 7) / 8 = 2 pages, and no items
        // give 0.
        return (count + perPage - 1) / perPage;
    }

    public int getCurrentPage() {
        return Math.max(mCurrentPage, 0);
    }

    private void refreshIndicator() {
        // The old page is not unselected here; the indicator was just rebuilt.
        mCurrentPage = -1;
        if (mPageIndicator != null) {
            mPageIndicator.InitIndicatorItems(getPageCount());
        }
        selectPage(0);
    }

    private void selectPage(int page) {
        // Repeats and pages past the end are ignored, so with no pages nothing is selected.
        if (page == mCurrentPage || page >= getPageCount()) {
            return;
        }
        if (mPageIndicator != null) {
            if (mCurrentPage >= 0) {
                mPageIndicator.onPageUnSelected(mCurrentPage);
            }
            mPageIndicator.onPageSelected(page);
        }
        mCurrentPage = page;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(page);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cell widths follow the grid's width.
        if (w != oldw && mPageAdapter != null) {
            // Posted so the rebind, which resizes cells in onBindViewHolder, runs after the
            // current layout pass; the adapter may be cleared before then, hence the second check.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mPageAdapter != null) {
                        mPageAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /** Whole cells only, so a page is exactly columns cells wide. */
    private int pageWidth() {
        // Width 1081 with 4 columns gives 270 * 4 = 1080, matching the cell width; it is 0 before
        // layout.
        return getWidth() / mColumns * mColumns;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        mScrollX += dx;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (pageWidth() == 0) {
            return super.fling(velocityX, velocityY);
        }
        // Any nonzero velocity moves exactly one page from the current one, and zero settles back
        // on it; returning true keeps RecyclerView's own fling from running.
        int page = getCurrentPage() + (velocityX > 0 ? 1 : velocityX < 0 ? -1 : 0);
        scrollToPage(page);
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        int width = pageWidth();
        if (state == SCROLL_STATE_IDLE && width > 0) {
            // Offset 1700 on 1080-wide pages rounds to page 2; 2160 differs, so the grid scrolls
            // 460 px on, and the next idle state, now exact, selects page 2.
            int page = Math.round(mScrollX / (float) width);
            if (mScrollX != page * width) {
                // A drag left the grid between two pages: settle on the nearer one.
                scrollToPage(page);
            } else {
                selectPage(page);
            }
        }
    }

    private void scrollToPage(int page) {
        // With no pages, min gives -1 and max lifts it to 0.
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        smoothScrollBy(page * pageWidth() - mScrollX, 0);
    }

    /** Maps grid cells (filled column by column) to items (page by page, row by row). */
    private class PageAdapter extends Adapter<ViewHolder> {
        /**
         * Padding cells get a bare View and are never passed to the inner adapter.
         */
        private static final int TYPE_EMPTY = Integer.MIN_VALUE;
        final Adapter mInner;

        PageAdapter(Adapter inner) {
            mInner = inner;
            // Any change can move items across pages, so the whole grid is rebound.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                    refreshIndicator();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }
            });
        }

        private int itemIndex(int cell) {
            // Rows 2, columns 4: cell 3 is column 1, row 1, page 0, giving item 1 * 4 + 1 = 5;
            // cell 8 is column 4, page 1, giving item 8.
            int column = cell / mRows;
            int row = cell % mRows;
            int page = column / mColumns;
            return page * mRows * mColumns + row * mColumns + column % mColumns;
        }

        @Override
        public int getItemCount() {
            // Whole pages only: 9 items at 2 x 4 give 16 cells, the last 7 empty.
            return getPageCount() * mRows * mColumns;
        }

        @Override
        public int getItemViewType(int cell) {
            int index = itemIndex(cell);
            return index < mInner.getItemCount() ? mInner.getItemViewType(index) : TYPE_EMPTY;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                return new ViewHolder(new View(parent.getContext())) { };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int cell) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            // Every cell, empty ones too, gets one column's share of the view's width; its height
            // is left as it is.
            lp.width = getWidth() / mColumns;
            holder.itemView.setLayoutParams(lp);
            if (holder.getItemViewType() != TYPE_EMPTY) {
                // This holder came from the inner adapter's onCreateViewHolder, since its type is
                // not TYPE_EMPTY.
                mInner.onBindViewHolder(holder, itemIndex(cell));
            }
        }
    }

    public interface PageIndicator {
        void InitIndicatorItems(int pageCount);

        void onPageSelected(int position);

        /**
         * Called for the previous page just before onPageSelected for the new one, except on the
         * first selection after a recount.
         */
        void onPageUnSelected(int position);
    }

    public interface OnPageChangeListener {
        /**
         * Called after mCurrentPage is updated, including for page 0 after every recount.
         */
        void onPageChanged(int index);
    }
}
