/*
 * Runs queued fetcher tasks one at a time for a single caller, taking each from the head of the
 * list. Pausing holds back a task that has not started yet, and resume runs it. Once a task has
 * started, addTask and addTasks(List) refuse new tasks while one is current.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import java.util.ArrayList;
import java.util.List;

public class ContentFetcherTaskManager {
	List<ContentFetcherTask> tasks = new ArrayList<ContentFetcherTask>();
	ContentFetcherTask currentTask;
	final CallerInfo callerInfo;
	private Boolean pause = Boolean.FALSE;

	public ContentFetcherTaskManager(CallerInfo callerInfo) {
		this.callerInfo = callerInfo;
	}

	public  void addTask(ContentFetcherTask task) {
		if (currentTask != null) {
			// A non-null current task means the queue has started running.
			throw new RuntimeException("try to add task after run");
		}
		tasks.add(task);
	}

	public void addTasks(List<ContentFetcherTask> taskList) {
		if (currentTask != null) {
			throw new RuntimeException("try to add task after run");
		}
		tasks.addAll(taskList);
	}

	public void startNextTask() {
		synchronized (tasks) {
			if (tasks.size() == 0) {
				// all task's done!
				return;
			}
			// The head is taken, not the highest priority; any ordering must happen before tasks
			// are added.
			startTask(tasks.get(0));
		}
	}

	/**
	 * Makes the task current and runs it unless paused.
	 * 
	 * @param task
	 *            the task to start
	 */
	private void startTask(ContentFetcherTask task) {
		synchronized (pause) {
			currentTask = task;
			// The task leaves the queue as soon as it becomes current, even if pause holds it back
			// from running.
			tasks.remove(currentTask);
			if (!pause) {
				currentTask.execute(callerInfo);
			}
		}
	}

	public void pause() {
		synchronized (pause) {
			pause = true;
			// Clearing the current task means resume never executes an already started AsyncTask
			// again, which would throw; a task that is already running is not stopped.
			currentTask = null;
		}
	}

	public void resume() {
		synchronized (pause) {
			pause = false;
			if (currentTask != null) {
				// Runs only a task made current while paused.
				currentTask.execute(callerInfo);
			}
		}
	}

	/**
	 * @return true if paused
	 */
	public boolean isPaused() {
		synchronized (pause) {
			return pause;
		}
	}

	public void addTasks(Object[] tasks) {
		for (Object o : tasks) {
			if (o instanceof ContentFetcherTask)
				this.tasks.add( (ContentFetcherTask) o);
		}
	}

	public void addToFront(RefreshUiTask task) {
		synchronized (tasks) {
			// Puts the UI refresh ahead of the remaining fetchers, so the next startNextTask runs
			// it.
			tasks.add(0, task);
		}
	}
}
