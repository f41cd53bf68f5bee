/*
 * Runs one of two jobs for a StorageCleanFragment, chosen by action. For action 0 it opens a
 * FileStore session and flattens the fragment's items. For each checked ChildItem holding a
 * BaseFileItem, it posts a DispatchRunnable, adds the item's size to a SizeHolder, passes the file
 * to FileUtils.isEffectivelyEmpty and records the change in FileStore. It then resets the store,
 * pads the elapsed time with sleeps, and posts a JunkResultUpdater with the total plus a
 * RESULT_UPDATE scan event. Because it calls Thread.sleep, it blocks whichever thread runs it.
 */
package app.folder

import app.callbacks.DispatchRunnable
import app.clean.CleanItem
import app.clean.CleanItem.ChildItem
import app.clean.CleanItem.GroupItem
import app.concurrent.BackgroundExecutor
import app.events.tasks.BatchNotifyTask
import app.explorer.item.AppCacheItem
import app.explorer.item.BaseFileItem
import app.explorer.item.SpecialFileItem
import app.files.FileUtils
import app.ref.SizeHolder
import app.scan.FileEntry
import app.store.FileStore
import eventbus.ScanUtils
import events.ScanState
import file.info.FileInfo

/**
 * Action 0 deletes every checked item. Any other action plays lottieFinish.
 */
class CleanerTask(val fragment: StorageCleanFragment, val action: Int) : Runnable {
	override fun run() {
		when (action) {
			0 -> {
				val startTime = System.currentTimeMillis()
				// Holds the running total of processed item sizes, which is handed to
				// JunkResultUpdater at the end.
				val result = SizeHolder()
				FileStore.INSTANCE.openSession()
				// Groups are replaced by their children and other items are wrapped as one-element
				// lists; the children an expanded group shows after it are taken with their group
				// only. Only checked ChildItems holding a BaseFileItem are processed.
				val collection: MutableCollection<Iterable<CleanItem>> =
					ArrayList<Iterable<CleanItem>>(fragment.items.size)
				for (clazz in fragment.items) {
					val cleanerItem = clazz
					if (cleanerItem is GroupItem) {
						collection.add(cleanerItem.children)
					} else if (cleanerItem !is ChildItem) {
						collection.add(java.util.Collections.singletonList(cleanerItem))
					}
				}
				val allItems: MutableCollection<CleanItem> = ArrayList<CleanItem>()
				val iterator = collection.iterator()
				while (iterator.hasNext()) {
					val iterable = iterator.next()
					allItems.addAll(iterable)
				}
				val checkedItems = allItems.filter { it.checked }
				for (item in checkedItems) {
					if (item is ChildItem) {
						val baseFileItem = item.item
						if (baseFileItem is BaseFileItem) {
							// This is checked before every item. If the state is invalid the task
							// returns at once, so resetStore, the sleeps and both result posts are
							// skipped and the partial total is dropped.
							if (fragment.isStateInvalid) {
								return
							}
							BackgroundExecutor.post(
								DispatchRunnable(
									fragment,
									item,
									10
								)
							)
							// The size is added before the file work, so an item whose file step
							// throws still counts in the total.
							result.size += item.size()
							try {
								if (baseFileItem is SpecialFileItem
									&& baseFileItem.type == SpecialFileItem.TYPE_THUMBNAIL_FILE
								) {
									// Thumbnail folders keep their .nomedia marker.
									FileUtils.isEffectivelyEmpty(baseFileItem.file, true)
								} else {
									FileUtils.isEffectivelyEmpty(baseFileItem.file)
								}
								if (baseFileItem is AppCacheItem) {
									// App cache entries are reported through a BatchNotifyTask on
									// the store's executor using file2; other file items mark
									// their volume entry deleted instead, and only when a volume
									// is present.
									val record = FileInfo(baseFileItem.file2, false)
									val task = BatchNotifyTask(FileStore.INSTANCE.txHelper, record, 0)
									FileStore.INSTANCE.executor.execute(task)
								} else if (baseFileItem is BaseFileItem) {
									val volume: FileEntry? = baseFileItem.volume
									if (volume != null) {
										volume.markDeleted(0L, true)
									}
								}
							} catch (ignored: Exception) {
							}
						}
					}
				}
				FileStore.INSTANCE.resetStore {}
				val endTime = System.currentTimeMillis()
				// Example: a run of 500 ms sleeps 2200 ms more and one of 3000 ms sleeps 1000 ms,
				// while one of 4000 ms or more does not sleep. The second branch rereads the
				// clock.
				if (endTime - startTime < 2000L) {
					Thread.sleep(2200L)
				} else if (System.currentTimeMillis() - startTime < 4000L) {
					Thread.sleep(1000L)
				}
				val updateRunnable = JunkResultUpdater(
					fragment,
					result,
					0
				)

				// This is posted only after the padding sleeps, so the result update never arrives
				// sooner than the delays above allow.
				BackgroundExecutor.post(updateRunnable)
				ScanUtils.post(ScanState.RESULT_UPDATE, System.currentTimeMillis())
				return
			} else -> {
				val view = fragment.lottieFinish
				view.playAnimation()
				return
			}
		}
	}
}
