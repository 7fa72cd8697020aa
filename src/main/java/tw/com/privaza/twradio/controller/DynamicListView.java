/*
 * A ListView whose rows can be reordered by dragging. While the dragging flag is set, onTouchEvent
 * moves a floating bitmap of the row, built by createHoverDrawable and painted in dispatchDraw.
 * swapItemIfNeeded swaps that row with its neighbour in the favorites list once it crosses the
 * neighbour's top, and autoScroll scrolls when the bitmap reaches an edge. On release dropItem
 * animates the bitmap back into its slot and reset clears the drag state. The public fields are
 * shared with the listener and animator helpers, each of which is given this view.
 */
package tw.com.privaza.twradio.controller;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.n3_2;

import java.util.Collections;

import app.prefs.AppPreferences;

import app.ui.ListLongClickListener;
import app.ui.DragCallback;

import tw.com.privaza.twradio.R;
import tw.com.privaza.twradio.model.FavoriteChannelAdapter;

import app.audiofocus.RectEvaluator;
import app.audiofocus.DynamicListScrollListener;
import app.audiofocus.WorkerThread;
import app.audiofocus.PreDrawAnimator;
import app.audiofocus.AnimationRedrawListener;
import app.audiofocus.FavoriteDataListener;

import animation.DropAnimatorListener;

/**
 * 可以透過長按觸發拖曳事件而重新排列的列表
 */
public class DynamicListView extends ListView {

	public final Object lock = new Object();
	/**
	 * When set, the next ACTION_UP starts a WorkerThread before the drop, and the flag is cleared
	 * first so the thread is started once per request.
	 */
	public boolean autoScrollRequested = false;
	
	public BitmapDrawable hoverDrawable;// 懸浮的Bitmap
	public Rect originalBounds;// 設定Drawable固定的左邊界位置
	public Rect hoverBounds;// 儲存bounds的矩型,並設定bounds
	public static final RectEvaluator boundsEvaluator = new RectEvaluator();// 用來改變bounds的作動Class

	/**
	 * Touch coordinates in view pixels, with -1 before any touch. The drag offset is currentY
	 * minus downY.
	 */
	public int currentY = -1;
	public int downY = -1;
	public int downX = -1;
	/**
	 * 紀錄手指和元件移動的距離差
	 */
	public int scrollOffset = 0;
	/**
	 * 正在移動標記
	 */
	public boolean dragging = false;
	/**
	 * 正在自動滾動標記
	 */
	public boolean autoScrolling = false;
	/**
	 * UI每個滾動步長變數
	 */
	public int scrollStep = 0;

	/**
	 * Adapter IDs of the dragged row and its current neighbours, with -1 meaning none;
	 * updateNeighborIds refreshes the above and below IDs after every swap.
	 */
	public long itemIdAbove = -1;
	public long itemIdMoving = -1;
	public long itemIdBelow = -1;
	/**
	 * 目前拖曳中的觸碰點ID
	 */
	public int activePointerId = -1;

	/**
	 * Marks a drop that could not animate yet because pendingUpdates was nonzero; a later dropItem
	 * call sees it and tries the drop again.
	 */
	public boolean dropPending = false;
	
	public int pendingUpdates = 0;
	
	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Click, long-click and scroll listeners are built around this instance and installed
		// here.
		n3_2 itemClickListener = new n3_2(this,2);
		ListLongClickListener listLongClickListener = new ListLongClickListener(this,1);
		DynamicListScrollListener scrollListener = new DynamicListScrollListener(this);
		this.setOnItemLongClickListener(listLongClickListener);
		this.setOnItemClickListener(itemClickListener);
		this.setOnScrollListener(scrollListener);

		ImageView imageView = (ImageView) this.findViewById(R.id.imagebuttonDrop);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final float density = metrics.density;
		// Converts 15 density-independent pixels to device pixels, for example 15 * 2.0 = 30 px on
		// a density-2 screen.
		scrollStep = (int) (15 * density);
	}

	/**
	 * 產生拖曳物件並轉為懸浮狀態
	 *
	 * @param listView
	 *            所在的列表
	 * @param dragView
	 *            目前從ListView取得的View
	 */
	public static BitmapDrawable createHoverDrawable(DynamicListView listView, View dragView) {
		// Copies the row's current rendering into an ARGB bitmap and places the drawable exactly
		// over the row. As a side effect it sets listView.originalBounds and a separate copy in
		// hoverBounds, which the drag code then moves.
		int w = dragView.getWidth();
		int h = dragView.getHeight();
		int top = dragView.getTop();
		int left = dragView.getLeft();

		// 這裡利用bitmap和draw的canvas來畫圖
		Bitmap bitmap = Bitmap.createBitmap(dragView.getWidth(), dragView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		dragView.draw(canvas);

		// 增加畫布畫筆
		Canvas pencil = new Canvas(bitmap);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(12);

		// The 12-pixel border uses the night accent colour when night mode is on and the primary
		// colour otherwise; any error reading the preference falls back to the primary colour.
		int colorId = 0;
		try {
			boolean nightMode = AppPreferences.getNightMode(listView.getContext()) != 0;
			if (nightMode) {
				colorId = R.color.colorAccentNight;
			} else {
				colorId = R.color.colorPrimary;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			colorId = R.color.colorPrimary;
		}

		paint.setColor(listView.getResources().getColor(colorId));
		pencil.drawBitmap(bitmap, 0, 0, null);
		pencil.drawRect(rect, paint);

		// 將畫筆畫上去並移動到跟目前的View一樣的地方
		BitmapDrawable drawable = new BitmapDrawable(listView.getResources(), bitmap);

		listView.originalBounds = new Rect(left, top, left + w, top + h);
		listView.hoverBounds = new Rect(listView.originalBounds);
		drawable.setBounds(listView.hoverBounds);

		return drawable;
	}

	/**
	 * 尋找指定id目前所在的view
	 *
	 * @param itemId
	 *            指定元件ID
	 * @return 尋找到的元件
	 */
	public final View findViewForId(long itemId) {
		// Only visible children are searched, child i sitting at adapter position first + i, so an
		// ID scrolled off screen yields null, and an exception from the adapter is logged and also
		// yields null.
		View v = null;
		try {
			int first = getFirstVisiblePosition();

			for (int i = 0; i < getChildCount(); i++) {

				View _v = getChildAt(i);
				long id = getAdapter().getItemId(first + i);
				if (id == itemId) {
					v = _v;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return v;
	}

	public final void swapItemIfNeeded() {
		// checkTop is where the floating row's top now sits: its start top plus list scroll plus
		// finger travel. For example, an original top of 100, scrollOffset 0 and delta 60 give
		// 160; if the row below has top 150, next is true and the rows swap.
		int delta = currentY - downY;

		int checkTop = originalBounds.top + scrollOffset + delta;

		View targetBelow = findViewForId(itemIdBelow);
		View targetItem = findViewForId(itemIdMoving);
		View targetAbove = findViewForId(itemIdAbove);
		try {
			boolean next = targetBelow != null && (checkTop > targetBelow.getTop());
			boolean previous = targetAbove != null && (checkTop < targetAbove.getTop());

			if (next || previous) {
				long nextId = next ? itemIdBelow : itemIdAbove;
				View swapList = next ? targetBelow : targetAbove;
				int targetPosition = getPositionForView(targetItem);
				if (swapList == null) {
					updateNeighborIds(itemIdMoving);
					return;
				}

				// swap the items int the adapter
				FavoriteDataListener adapter = (FavoriteDataListener) getAdapter();
				int newPosition = getPositionForView(swapList);

				BaseAdapter swappable = ((FavoriteChannelAdapter) adapter);
				// The swap is done on FavoriteChannelAdapter's static favoriteChannels list at the
				// two on-screen positions, so the adapter must be that class; notifyDataSetChanged
				// then redraws the rows in their new order.
				Collections.swap(FavoriteChannelAdapter.favoriteChannels, targetPosition, newPosition);
				swappable.notifyDataSetChanged();

				// delta is reset as the ListView's items are swapped
				downY = currentY;

				// get the current top position of the item being swapped with
				int afterSwapTop = swapList.getTop();

				// restore the currently hidden item
				targetItem.setVisibility(View.VISIBLE);
				// hide the item being animated
				swapList.setVisibility(View.INVISIBLE);

				// save the id of the item being moved
				updateNeighborIds(itemIdMoving);

				// The rows only move on the next layout, so the slide animation is started from a
				// pre-draw listener that gets the swapped row's ID, the finger travel and its top
				// before the swap.
				final ViewTreeObserver observer = getViewTreeObserver();
				observer.addOnPreDrawListener(new PreDrawAnimator(this, observer, nextId, delta, afterSwapTop));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 檢查自動滾動狀態
	 */
	public final void autoScroll() {
		// Scrolls up one step while the floating row touches or passes the top edge and the list
		// is not at its start, or down one step while its bottom reaches the view height and
		// content remains below; otherwise autoScrolling is cleared. The computeVerticalScroll
		// values share one unit, so offset + extent < range means more content lies below.
		Rect bounds = hoverBounds;
		int offset = computeVerticalScrollOffset();
		int height = this.getHeight();
		int extent = computeVerticalScrollExtent();
		int range = computeVerticalScrollRange();
		int hoverViewTop = bounds.top;
		int hoverHeight = bounds.height();

		if (hoverViewTop <= 0 && offset > 0) {
			this.smoothScrollBy(-scrollStep, 0);
			autoScrolling = true;
		} else if (hoverViewTop + hoverHeight >= height && (offset + extent) < range) {
			this.smoothScrollBy(scrollStep, 0);
			autoScrolling = true;
		} else {
			autoScrolling = false;
		}
	}

	@Override
	public final void dispatchDraw(final Canvas canvas) {
		// The floating row is painted after the children so it stays on top of them.
		super.dispatchDraw(canvas);
		if (hoverDrawable != null) {
			hoverDrawable.draw(canvas);
		}
	}

	public final void reset() {
		// The view is looked up before the IDs are cleared so the hidden row can be shown again;
		// outside a drag only the flags and pointer ID are cleared.
		View targetItem = findViewForId(itemIdMoving);
		if (dragging) {
			itemIdAbove = -1;
			itemIdMoving = -1;
			itemIdBelow = -1;
			if (targetItem != null) targetItem.setVisibility(View.VISIBLE);
			hoverDrawable = null;
			invalidate();
		}
		dragging = false;

		autoScrolling = false;
		activePointerId = -1;
	}

	public final void dropItem() {
		try {
			View targetItem = findViewForId(itemIdMoving);
			// With no drag and no deferred drop this is only a reset. Otherwise the flags are
			// cleared first; if swap animations are still pending the drop is deferred, else the
			// floating bounds animate to the original left edge and the current top of the moved
			// row, with DropAnimatorListener attached to the animation.
			if (!dragging && !dropPending) {
				reset();
			} else {
				dragging = false;
				dropPending = false;
				autoScrolling = false;
				activePointerId = -1;
				if (pendingUpdates != 0) {
					dropPending = true;
				} else {
					hoverBounds.offsetTo(originalBounds.left, targetItem.getTop());
					ObjectAnimator hover = ObjectAnimator.ofObject(hoverDrawable, "bounds", boundsEvaluator, hoverBounds);

					hover.addUpdateListener(new AnimationRedrawListener(this));
					hover.addListener(new DropAnimatorListener(1, this, targetItem));
					hover.start();
				}
			}
		} catch (Exception ex) {
			// Any failure, for example the moved row being off screen, falls back to a reset so
			// the list is not left mid-drag.
			this.reset();
			ex.printStackTrace();
		}
	}

	public final void updateNeighborIds(long itemId) {
		try {
			View target = findViewForId(itemId);
			// A row that is not visible gives position -1, so the lookups use -2 and 0; an adapter
			// exception is logged and leaves unchanged whichever neighbour ID was not yet
			// assigned.
			int position = target == null ? -1 : getPositionForView(target);
			Adapter adapter = getAdapter();

			itemIdAbove = adapter.getItemId(position - 1);
			itemIdBelow = adapter.getItemId(position + 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			// Only the first pointer is tracked; its ID lets later moves find it even as other
			// fingers come and go.
			activePointerId = event.getPointerId(0);
			break;

		case MotionEvent.ACTION_MOVE:

			if (activePointerId == -1)
				break;
			int pointerIndex = event.findPointerIndex(activePointerId);
			currentY = (int) event.getY(pointerIndex);

			// While dragging, the floating row follows the finger from its start plus
			// scrollOffset, then a swap and auto-scroll are checked; returning false skips the
			// ListView's own handling, so the list does not scroll by touch.
			int deltaY = currentY - downY;
			if (dragging) {
				hoverBounds.offsetTo(originalBounds.left, originalBounds.top + deltaY + scrollOffset);
				hoverDrawable.setBounds(hoverBounds);
				invalidate();
				swapItemIfNeeded();

				autoScrolling = false;
				DynamicListView.this.autoScroll();
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (autoScrollRequested) {
				autoScrollRequested = false;
				WorkerThread thread = new WorkerThread(0,this);
				thread.start();
			}
			dropItem();
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// check to see if the "Active Pointer" is being released
			int pointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);

			if (pointerId == activePointerId) {
				dropItem();
			}
			break;
		default:
			break;
		}
		// Every case except a move during a drag reaches the normal ListView handling.
		return super.onTouchEvent(event);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter == null) {
			return;
		}
		// Stable IDs are required only below SDK level 20, and the adapter must implement
		// FavoriteDataListener; a null adapter skips both checks. The super call runs first, so a
		// rejected adapter is already installed when the exception is thrown.
		if (!adapter.hasStableIds() && Build.VERSION.SDK_INT < 20) {
			throw new IllegalArgumentException("adapter must have stable ids");
		}
		if (!(adapter instanceof FavoriteDataListener)) {
			throw new IllegalArgumentException("adapter must implement SwappableListAdapter");
		}
	}

	public void setCallback(DragCallback callback) {
	}

}
