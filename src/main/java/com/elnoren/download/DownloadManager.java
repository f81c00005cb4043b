/*
 * Runs file downloads with a shared waiting queue and running list held in static fields, so every
 * DownloadManager instance sees the same tasks; the static synchronized methods and the
 * synchronized blocks lock on DownloadManager.class. addTask checks the SD card and the 100-task
 * limit, builds a DownloadTask whose listeners sit behind a DownloadMananerListenerProxy, stores
 * an id-and-url record through SqliteDownloadingDao and queues the task; startTask moves the queue
 * head into the running list while fewer than five run. When a task completes, fails or is
 * cancelled, the proxy drops it from the running list and starts the next queued one before
 * passing the event on.
 */
package com.elnoren.download;

import android.content.Context;
import android.widget.Toast;

import com.elnoren.download.dao.SqliteDownloadingDao;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.util.StorageUtils;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class DownloadManager {
	/**
	 * Limit on queued plus running tasks, compared with getTotalTaskCount in addTask.
	 */
	private static final int MAX_TASK_COUNT = 100;// 100
	/**
	 * With 5 running, a newly added task stays queued and its listener gets onPending instead.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 5;// 5
	// 任务队列
	private static Queue<DownloadTask> taskQueue = new LinkedList<DownloadTask>();
	// 任务链表
	private static List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();

	/**
	 * Used for the toasts, for each new DownloadTask and, through its application context, for the
	 * dao.
	 */
	private Context mContext;

	public DownloadManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 通过id获取下载的文件info
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static DownloadFileInfo getDownloadFileInfo(Context context,
			String id) {
		SqliteDownloadingDao downloadingDao = SqliteDownloadingDao
				.getInstance(context.getApplicationContext());
		return downloadingDao.get(id);
	}

	/**
	 * 添加一个下载任务
	 * 
	 * @param taskId
	 * @param url
	 * @param path
	 */
	public void addTask(String taskId, String url, String path,
			HttpClient client, Header[] header, DownloadListener... listeners) {
		// 检查sdcard
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_SHORT).show();
			return;
		}
		// 检查sdcard是否可写
		if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: 95 queued and 5 running make 100, so the task is refused with a toast.
		if (DownloadManager.getTotalTaskCount() >= MAX_TASK_COUNT) {
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			synchronized (DownloadManager.class) {
				// The task and its proxy are built before the duplicate check; if the id already
				// exists this task is dropped, no record is written and its listeners hear
				// nothing.
				DownloadTask downloadTask = newDownloadTask(taskId, url, path,
						listeners);
				if (client != null) {
					downloadTask.setClient(client);
				}
				if (header != null) {
					downloadTask.setHeader(header);
				}
				if (!hasTask(taskId)) {// 去除重复下载
					SqliteDownloadingDao downloadingDao = SqliteDownloadingDao
							.getInstance(mContext.getApplicationContext());
					DownloadFileInfo downloadingInfo = new DownloadFileInfo();
					downloadingInfo.setId(taskId);
					downloadingInfo.setUrl(url);
					// The stored record carries only the id and url, and is written before the
					// task is queued.
					downloadingDao.insertOrUpdate(downloadingInfo);// 插入新任务
					addTask(downloadTask);
				}
			}
		} catch (MalformedURLException e) {
			// A malformed url ends the call here with no toast, and nothing is queued or stored;
			// the listeners hear it as an error.
			e.printStackTrace();
			for (DownloadListener listener : listeners) {
				listener.onError(taskId, e);
			}
		}
	}

	/**
	 * 添加一个下载任务
	 * 
	 * @param taskId
	 * @param url
	 * @param path
	 * @param listeners
	 */
	public void addTask(String taskId, String url, String path,
			DownloadListener... listeners) {
		addTask(taskId, url, path, null, null, listeners);
	}

	/**
	 * 将任务加入队列，正在下载数未满时启动下一任务，否则通知等待
	 * 
	 * @param downloadTask
	 */
	private void addTask(DownloadTask downloadTask) {
		// The task joins the tail; startTask then polls the head, which is this task only when the
		// queue was empty. Example: 3 running and an empty queue means this task starts at once
		// and 4 run.
		taskQueue.offer(downloadTask);
		int downloadCount = getDownloadingTaskCount();
		if (downloadCount < MAX_DOWNLOAD_THREAD_COUNT) {
			startTask();
		} else {
			DownloadListener listener = downloadTask.getListeners();
			listener.onPending(downloadTask.getId());
		}
	}

	/**
	 * 该任务是否在队列里
	 * 
	 * @param taskId
	 * @return boolean
	 */
	public static boolean hasTask(String taskId) {
		// Looks in the waiting queue, then the running list; each lookup takes the class lock on
		// its own.
		return hasTask(taskQueue, taskId) || hasTask(downloadingTasks, taskId);
	}

	/**
	 * 该任务是否存在 DownloadTask getDownloadTask()方法以id为关键字
	 * 
	 * @param taskCol
	 * @param taskId
	 * @return
	 */
	private synchronized static boolean hasTask(
			Collection<DownloadTask> taskCol, String taskId) {
		return getDownloadTask(taskCol, taskId) != null;
	}

	public synchronized void startTask() {// 下载下一任务
		DownloadTask downTask = taskQueue.poll();
		// Added to the running list before execute so the proxy finds it there when the task
		// completes, fails or is cancelled; an empty queue gives null and nothing starts.
		if (downTask != null) {// 移到下载链表
			downloadingTasks.add(downTask);
			downTask.execute();
		}
	}

	/**
	 * 该任务是否正在下载 DownloadTask getDownloadTask()方法以id为关键字
	 * 
	 * @param taskId
	 * @return
	 */
	synchronized public static boolean hasRunningTask(String taskId) {
		return hasTask(downloadingTasks, taskId);
	}

	/**
	 * 该任务是否正在队列里等待下载 DownloadTask getDownloadTask()方法以id为关键字
	 */
	synchronized public static boolean hasPendingTask(String taskId) {
		return hasTask(taskQueue, taskId);
	}

	/**
	 * 取消任务。从队列和运行链表删除
	 * 
	 * @param taskId
	 */
	synchronized public static void cancelTask(String taskId) {
		// The running list is searched first, then the queue; an id in neither is ignored.
		// Listeners hear onCancel before they are removed, and the task leaves its collection
		// last.
		DownloadTask downloadTask = getDownloadTask(downloadingTasks, taskId);
		if (downloadTask != null) {
			downloadTask.onCancelled();
			downloadTask.getListeners().onCancel(taskId);
			downloadTask.removeAllListeners();
			downloadingTasks.remove(downloadTask);
		} else {
			downloadTask = getDownloadTask(taskQueue, taskId);
			if (downloadTask != null) {
				downloadTask.onCancelled();
				downloadTask.getListeners().onCancel(taskId);
				downloadTask.removeAllListeners();
				taskQueue.remove(downloadTask);
			}
		}
	}

	/**
	 * 删除任务。
	 * 
	 * @param taskId
	 */
	synchronized public static void deleteTask(String taskId) {
		// Takes the same steps as cancelTask; the record stored through SqliteDownloadingDao is
		// not touched here.
		DownloadTask downloadTask = getDownloadTask(downloadingTasks, taskId);
		if (downloadTask != null) {
			downloadTask.onCancelled();
			downloadTask.getListeners().onCancel(taskId);
			downloadTask.removeAllListeners();
			downloadingTasks.remove(downloadTask);
		} else {
			downloadTask = getDownloadTask(taskQueue, taskId);
			if (downloadTask != null) {
				downloadTask.onCancelled();
				downloadTask.getListeners().onCancel(taskId);
				downloadTask.removeAllListeners();
				taskQueue.remove(downloadTask);
			}
		}
	}

	/**
	 * 根据id获取下载任务
	 * 
	 * @param taskCollection
	 * @param taskId
	 * @return DownloadTask
	 */
	private static DownloadTask getDownloadTask(
			Collection<DownloadTask> taskCollection, String taskId) {
		// Linear scan returning the first task whose id equals taskId, or null; equals is called
		// on each task's id, so those ids must be non-null while taskId may be null.
		DownloadTask downloadTask = null;
		for (DownloadTask temp : taskCollection) {
			if (temp.getId().equals(taskId)) {
				downloadTask = temp;
				break;
			}
		}
		return downloadTask;
	}

	public synchronized static DownloadTask getDownloadTask(String fileId) {
		DownloadTask downloadTask = getDownloadTask(downloadingTasks, fileId);
		if (downloadTask == null) {
			downloadTask = getDownloadTask(taskQueue, fileId);
		}
		return downloadTask;
	}

	/**
	 * 等待任务个数
	 * 
	 * @return
	 */
	synchronized public static int getQueueTaskCount() {
		return taskQueue.size();
	}

	/**
	 * 正在下载任务个数
	 * 
	 * @return
	 */
	synchronized public static int getDownloadingTaskCount() {
		return downloadingTasks.size();
	}

	/**
	 * 任务总数（队列 + 正在下载）
	 * 
	 * @return
	 */
	public static int getTotalTaskCount() {
		// Sum of the two counts, e.g. 2 queued plus 5 running gives 7.
		return getQueueTaskCount() + getDownloadingTaskCount();
	}

	public DownloadTask newDownloadTask(String taskId, String url, String path,
			DownloadListener... listeners) throws MalformedURLException {
		// new 下载任务
		DownloadTask downloadTask = new DownloadTask(mContext, taskId, url,
				path);
		// 生成listener代理
		DownloadMananerListenerProxy proxy = new DownloadMananerListenerProxy();
		// A null varargs array gives a proxy with no listeners; otherwise each listener is added
		// in order, and the task gets the proxy as its one listener here.
		if (listeners != null) {
			for (DownloadListener listener : listeners) {
				proxy.add(listener);
			}
		}
		// 下载任务添加代理
		downloadTask.addListener(proxy);
		return downloadTask;
	}

	/**
	 * 添加listener
	 * 
	 * @param id
	 * @param listener
	 */
	synchronized public static void addListener(String id,
			DownloadListener listener) {
		DownloadTask downloadTask = getDownloadTask(downloadingTasks, id);
		if (downloadTask == null) {
			downloadTask = getDownloadTask(taskQueue, id);
		}
		if (downloadTask != null) {
			// The listener goes straight onto the task, not through its proxy; an unknown id is
			// ignored.
			downloadTask.addListener(listener);
		}
	}

	/**
	 * 删除listener
	 * 
	 * @param id
	 * @param listener
	 */
	synchronized public static void removeListener(String id,
			DownloadListener listener) {
		DownloadTask downloadTask = getDownloadTask(downloadingTasks, id);
		if (downloadTask == null) {
			downloadTask = getDownloadTask(taskQueue, id);
		}
		if (downloadTask != null) {
			downloadTask.removeListener(listener);
		}
	}

	/**
	 * Queued tasks only get onCancel through their listeners, running tasks only get onCancelled;
	 * both collections are then emptied and no next task is started.
	 */
	synchronized public static void stopAllTask() {
		if (!taskQueue.isEmpty() || !downloadingTasks.isEmpty()) {
			Iterator<DownloadTask> it = taskQueue.iterator();
			DownloadTask task;
			while (it.hasNext()) {
				task = it.next();
				if (task != null) {
					task.getListeners().onCancel(task.getId());
				}
			}
			taskQueue.clear();
			if (!downloadingTasks.isEmpty()) {
				it = downloadingTasks.iterator();
				while (it.hasNext()) {
					task = it.next();
					if (task != null) {
						task.onCancelled();
					}
				}
			}
			downloadingTasks.clear();
		}
	}

	/**
	 * Non-static inner class so its callbacks can call this manager's startTask; list changes
	 * happen under the class lock, and the event is forwarded to super after the lock is released.
	 */
	private class DownloadMananerListenerProxy extends DownloadListenerProxy {
		@Override
		public void onCompleted(String id) {
			synchronized (DownloadManager.class) {
				// 下载完毕从下载链表删除
				DownloadTask downloadTask = getDownloadTask(downloadingTasks,
						id);
				// Removed even if the lookup gave null, then the next queued task starts, so a
				// finished task frees its slot for the queue head.
				downloadingTasks.remove(downloadTask);
				startTask();
			}
			super.onCompleted(id);
		}

		@Override
		public void onError(String id, Throwable ex) {
			synchronized (DownloadManager.class) {
				// 下载出错从下载链表删除
				DownloadTask downloadTask = getDownloadTask(downloadingTasks,
						id);
				downloadingTasks.remove(downloadTask);
				startTask();
			}
			super.onError(id, ex);
		}

		@Override
		public void onCancel(String id) {
			synchronized (DownloadManager.class) {
				DownloadTask downloadTask = getDownloadTask(downloadingTasks,
						id);
				// Only a task found in the running list frees a slot, so cancelling a queued task
				// starts nothing new.
				if (downloadTask != null) {
					downloadingTasks.remove(downloadTask);
					startTask();
				}
			}
			super.onCancel(id);
		}
	}
}
