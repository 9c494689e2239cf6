/*
 * Tracks a batch of items until every expected item is marked succeeded or failed, or until the
 * timeout fires, then posts Callback.onAllDone on the main handler exactly once. Marks are keyed
 * by the object itself in a map guarded by its own lock, while add fills the list that the getters
 * classify. Call setExpectedCount, setCallback and add before marking or scheduleTimeout. Once
 * done is set it never clears, later marks are ignored, and the getters start returning results.
 */
package com.iflytek.uvoice.common.batch;

import com.iflytek.uvoice.common.task.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有的item是否执行成功了, 通过超时机制进行判断, 然后发布回调
 *
 */
public class BatchTracker<T> {

	private int timeoutMs = 5000; // 默认5秒超时

	/**
	 * The batch finishes when the number of distinct marked objects reaches this value, not the
	 * size of items; with 3, the third distinct mark finishes it.
	 */
	private int expectedCount;

	private volatile boolean done;

	// item -> 是否成功, 没有记录的item仍在等待中
	private final Map<Object, Boolean> states = new HashMap<>();

	private final List<T> items = new ArrayList<>();

	private Callback callback;

	public void setExpectedCount(int expectedCount) {
		this.expectedCount = expectedCount;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void add(T o) {
		if (o != null) {
			items.add(o);
		}
	}

	public void scheduleTimeout() {
		TaskRunner.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onTimeout();
			}
		}, timeoutMs);
	}

	public void markSucceeded(Object o) {
		if (o != null && !done) {
			synchronized (states) {
				// Only the first mark for an object counts, so a later success or failure for the
				// same object is ignored.
				if (states.get(o) == null) {
					states.put(o, true);
					checkAllDone();
				}
			}
		}
	}

	public void markFailed(Object o) {
		if (o != null && !done) {
			synchronized (states) {
				if (states.get(o) == null) {
					states.put(o, false);
					checkAllDone();
				}
			}
		}
	}

	public List<T> getSucceeded() {
		List<T> list = new ArrayList<>();
		if (done) {
			for (T o : items) {
				Boolean success = states.get(o);
				if (success != null && success) {
					list.add(o);
				}
			}
		}
		return list;
	}

	public List<T> getFailed() {
		List<T> list = new ArrayList<>();
		if (done) {
			for (T o : items) {
				Boolean success = states.get(o);
				if (success != null && !success) {
					list.add(o);
				}
			}
		}
		return list;
	}

	/**
	 * Before done, every getter returns an empty list; after a timeout, items that were never
	 * marked end up here.
	 */
	public List<T> getPending() {
		List<T> list = new ArrayList<>();
		if (done) {
			for (T o : items) {
				Boolean success = states.get(o);
				if (success == null) {
					list.add(o);
				}
			}
		}
		return list;
	}

	private void checkAllDone() {
		boolean finished = false;
		synchronized (states) {
			if (!done && states.keySet().size() == expectedCount) {
				done = true;
				finished = true;
			}
		}
		if (finished && callback != null) {
			TaskRunner.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onAllDone();
				}
			});
		}
	}

	private void onTimeout() {
		boolean finished;
		synchronized (states) {
			// Whichever of the timeout or the last mark sets done first reports; the other sees
			// done already set and does nothing.
			finished = !done;
			done = true;
		}
		if (finished) {
			if (callback != null) {
				TaskRunner.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						callback.onAllDone();
					}
				});
			}
		}
	}

	public interface Callback {
		void onAllDone();
	}
}
