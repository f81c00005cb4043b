/*
 * Tasks move through one path. addTask wraps the caller's listeners in a
 * DownloadMananerListenerProxy, drops ids that are already queued or running, and enqueues the
 * task. startTask then moves the queue head into uploadingTasks and executes it. When a running
 * task completes, fails or is cancelled, the proxy frees its slot and calls startTask, which is
 * what keeps the queue moving. The cancel, delete and stop methods take tasks out of either
 * collection and notify their listeners.
 */
package com.elnoren.upload;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerProxy;
import com.elnoren.upload.entity.UploadFileInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Runs queued uploads one at a time (MAX_UPLOAD_THREAD_COUNT) in FIFO order, with at most
 * MAX_TASK_COUNT queued plus running. The collections are static, so all instances share them.
 */
public class UploadManager {

	/**定义最多同时上传任务数*/
	private static final int MAX_UPLOAD_THREAD_COUNT=1;
	/**
	 * Once queued plus running reaches this, addTask shows a toast and drops the task without
	 * calling any of its listeners.
	 */
	private static final int MAX_TASK_COUNT=100;

	/**
	 * Tasks enter from the queue head in startTask and leave in the proxy callbacks, cancelTask,
	 * deleteTask or stopAllTask.
	 */
	private static List<UpLoadTask> uploadingTasks = new ArrayList<UpLoadTask>();
	private static Queue<UpLoadTask> taskQueue = new LinkedList<UpLoadTask>();

	private static String TAG=UploadManager.class.getName();
	private Context mContext;

	public UploadManager(Context mContext){
		this.mContext=mContext;
	}

	/**
	 * The task is built before the duplicate check, so a MalformedURLException from its
	 * constructor reaches each passed listener's onError with the upid. A task whose id is already
	 * queued or running is built and then dropped with no callback.
	 */
	public void addTask(UploadFileInfo uploadFileInfo,DownloadListener ... listeners){

		if(getTotalTaskCount()>=MAX_TASK_COUNT){
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_SHORT).show();
		} else{
			try {
				// The class lock covers the duplicate check and the enqueue together, so two calls
				// with the same upid cannot both add a task.
				synchronized(UploadManager.class){
					UpLoadTask task=newUploadTask(uploadFileInfo, listeners);
					if (!hasTask(uploadFileInfo.getUpid())) {
						addTask(task);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				for (DownloadListener listener : listeners) {
					listener.onError(uploadFileInfo.getUpid(), e);
				}
			}
		}
	}

	/**
	 * Enqueues at the tail and starts the head at once when fewer than MAX_UPLOAD_THREAD_COUNT
	 * tasks run. Example: with 1 running and a limit of 1, 1 < 1 is false, so the new task only
	 * gets onPending and waits.
	 */
	private void addTask(UpLoadTask task) {
		taskQueue.offer(task);
		Log.i(TAG,"taskid"+task.getId());
		if (getUploadingTaskCount() < MAX_UPLOAD_THREAD_COUNT) {
			startTask();
		} else {
			DownloadListener listener=task.getListeners();
			listener.onPending(task.getId());
		}
	}


	public static boolean hasTask(String taskId) {
		Log.i("UploadManager", "hasTask taskid=" + taskId);
		return hasTask(taskQueue, taskId) || hasTask(uploadingTasks, taskId);
	}

	private static synchronized boolean hasTask(Collection<UpLoadTask> tasks, String taskId) {
		return getUploadTask(tasks, taskId) != null;
	}

	/**
	 * The task goes into uploadingTasks before execute so that its completion callbacks can find
	 * it there; an empty queue makes this a no-op. It holds the instance lock, not the class lock,
	 * and addTask and the proxy call it from inside a UploadManager.class block.
	 */
	public synchronized void startTask() {
		UpLoadTask task = taskQueue.poll();

		if (task != null) {
			uploadingTasks.add(task);
			Log.i(TAG, "startTask uploadingTasks.size"+uploadingTasks.size());
			task.execute();
		}
	}

	public static synchronized boolean hasRunningTask(String taskId) {
		return hasTask(uploadingTasks, taskId);
	}

	public static synchronized boolean hasPendingTask(String taskId) {
		return hasTask(taskQueue, taskId);
	}

	/**
	 * Searches running tasks first, then the queue, and ignores an unknown id. onCancel is sent
	 * while the task is still in uploadingTasks, which DownloadMananerListenerProxy.onCancel needs
	 * in order to find it and start the next queued task.
	 */
	public static synchronized void cancelTask(String taskId){
		UpLoadTask task=getUploadTask(uploadingTasks, taskId);
		if (task != null) {
			task.onCancelled();
			task.getListeners().onCancel(taskId);
			task.removeAllListeners();
			uploadingTasks.remove(task);
			Log.i(TAG, "cancelTask  uploadingTasks size=" + uploadingTasks.size());
		} else {
			task=getUploadTask(taskQueue, taskId);
			if(task!=null){
				task.onCancelled();
				task.getListeners().onCancel(taskId);
				task.removeAllListeners();
				taskQueue.remove(task);
			}
		}
	}


	/**
	 * Takes the same steps as cancelTask, in the same order.
	 */
	public static synchronized void deleteTask(String taskId){
		UpLoadTask task=getUploadTask(uploadingTasks, taskId);
		if (task != null) {
			task.onCancelled();
			task.getListeners().onCancel(taskId);
			task.removeAllListeners();
			uploadingTasks.remove(task);
			Log.i(TAG, "deleteTask  uploadingTasks size=" + uploadingTasks.size());
		} else {
			task=getUploadTask(taskQueue, taskId);
			if(task!=null){
				task.onCancelled();
				task.getListeners().onCancel(taskId);
				task.removeAllListeners();
				taskQueue.remove(task);
			}
		}
	}

	/**
	 * Linear scan by id equality in which the first match wins; null comes back when nothing
	 * matches, including for a null taskId.
	 */
	private static UpLoadTask getUploadTask(Collection<UpLoadTask> tasks, String taskId) {
		UpLoadTask task = null;
		for (Iterator<UpLoadTask> iterator = tasks.iterator(); iterator.hasNext();) {
			task = iterator.next();
			if (task.getId().equals(taskId)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Running tasks are searched before queued ones.
	 */
	public static UpLoadTask getUploadTask(String taskId) {


		UpLoadTask task=getUploadTask(uploadingTasks, taskId);
		if(task==null){
			task=getUploadTask(taskQueue, taskId);
		}
		return task;
	}

	public static synchronized  int getQueueTaskCount() {
		return taskQueue.size();
	}

	public static synchronized int getUploadingTaskCount() {
		return uploadingTasks.size();
	}


	/**
	 * Adds two counts that are each read under their own lock.
	 */
	public static int getTotalTaskCount() {
		return getQueueTaskCount() + getUploadingTaskCount();
	}

	/**
	 * Every listener passed is wrapped in one proxy, so the manager handles each completion, error
	 * and cancel before passing it on to the base proxy. A null listeners array gives a proxy with
	 * no listeners.
	 */
	public UpLoadTask newUploadTask(UploadFileInfo uploadFileInfo,DownloadListener ... listeners) throws MalformedURLException {
		UpLoadTask task = new UpLoadTask(mContext,uploadFileInfo,null);
		DownloadMananerListenerProxy proxy = new DownloadMananerListenerProxy();
		if (listeners != null) {
			for (DownloadListener dl : listeners) {
				proxy.add(dl);
			}
		}
		task.addListener(proxy);
		return task;
	}

	/**
	 * Attaches the listener to the task found in uploadingTasks, or else in taskQueue; an unknown
	 * id is ignored.
	 */
	public static synchronized void addListener(String taskId ,DownloadListener listener) {
		UpLoadTask task= getUploadTask(uploadingTasks, taskId);
		if(task==null){
			task= getUploadTask(taskQueue, taskId);
		}
		if(task!=null){
			task.addListener(listener);
		}
	}

	public static synchronized void removeListener(String taskId ,DownloadListener listener) {
		UpLoadTask task= getUploadTask(uploadingTasks, taskId);
		if(task==null){
			task= getUploadTask(taskQueue, taskId);
		}
		if(task!=null){
			task.removeListener(listener);
		}
	}

	/**
	 * Queued tasks get onCancel through their listeners and are discarded without starting, while
	 * running tasks only get onCancelled, with no listener event. The queue is cleared before the
	 * running tasks are cancelled, so any startTask reached during that step finds nothing to
	 * start.
	 */
	public static synchronized void stopAllTask(){
		Log.i(TAG, "stopAllTask  uploadingTasks size=" + uploadingTasks.size());
		if (!taskQueue.isEmpty() || !uploadingTasks.isEmpty()) {
			for (Iterator<UpLoadTask> iterator = taskQueue.iterator(); iterator.hasNext();) {
				UpLoadTask task = iterator.next();
				if (task != null) {
					task.getListeners().onCancel(task.getId());
				}
			}
			taskQueue.clear();
			if (!uploadingTasks.isEmpty()) {
				for (Iterator<UpLoadTask> iterator = uploadingTasks.iterator(); iterator.hasNext();) {
					UpLoadTask task = iterator.next();
					if (task != null) {
						task.onCancelled();
					}
				}
			}
			uploadingTasks.clear();
		}
	}

	/**
	 * Being an inner class, its startTask calls run on the UploadManager that created the task.
	 * Each callback frees the task's running slot and starts the next queued task under the class
	 * lock, then passes the event on outside that lock.
	 */
	private class DownloadMananerListenerProxy extends DownloadListenerProxy {

		@Override
		public void onCompleted(String id) {
			synchronized (UploadManager.class) {
				UpLoadTask task = getUploadTask(uploadingTasks, id);
				uploadingTasks.remove(task);
				Log.i(TAG, "onCompleted  uploadingTasks size=" + uploadingTasks.size());
				startTask();
			}
			super.onCompleted(id);
		}

		@Override
		public void onError(String id, Throwable error) {
			synchronized (UploadManager.class) {
				UpLoadTask task = getUploadTask(uploadingTasks, id);
				uploadingTasks.remove(task);
				Log.i(TAG, "onError  uploadingTasks size=" + uploadingTasks.size());
				startTask();
			}
			super.onError(id, error);
		}

		@Override
		public void onCancel(String id) {
			// Starts another task only when the cancelled one was running, because cancelling a
			// queued task leaves the running slot untouched.
			synchronized (UploadManager.class) {
				UpLoadTask task = getUploadTask(uploadingTasks, id);
				if (task != null) {
					uploadingTasks.remove(task);
					Log.i(TAG, "onCancel  uploadingTasks size=" + uploadingTasks.size());
					startTask();
				}
			}
			super.onCancel(id);
		}
	}

}
