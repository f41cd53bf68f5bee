package app.folder

import app.callbacks.DispatchRunnable
import app.clean.CleanerItem
import app.clean.CleanerItem.ChildItem
import app.clean.CleanerItem.GroupItem
import app.common.DrawableUtils
import app.events.tasks.BatchNotifyTask
import app.executor.BackgroundExecutor
import app.files.isEffectivelyEmpty
import app.files.isEffectivelyEmptyWithDefault
import app.holder.SizeHolder
import app.hooks.StoreResetCallback
import app.records.FileRecord
import app.store.FileStore
import app.volume.Volume
import com.velvonor.file.explorer.tools.cleaner.items.AppCacheTrashItem
import com.velvonor.file.explorer.tools.cleaner.items.BaseFileTrashItem
import com.velvonor.file.explorer.tools.cleaner.items.TypedFileTrashItem

/**
 * Action 0 deletes every checked item. Any other action only calls g() on lottieAnimationFinish.
 */
class CleanerTask(val fragment: StorageCleanFragment, val action: Int) : Runnable {
	override fun run() {
		when (action) {
			0 -> {
				val startTime = System.currentTimeMillis()
				val result = SizeHolder()
				FileStore.openSession()
				// Groups are replaced by their children and other items are wrapped as one-element
				// lists. Only checked ChildItems holding a BaseFileTrashItem are processed.
				val collection: MutableCollection<Iterable<CleanerItem>> =
					ArrayList<Iterable<CleanerItem>>(fragment.items.size)
				for (clazz in fragment.items) {
					val cleanerItem = clazz
					if (cleanerItem is GroupItem) {
						collection.add(cleanerItem.children)
					} else {
						collection.add(DrawableUtils.singletonList(cleanerItem))
					}
				}
				val allItems: MutableCollection<CleanerItem> = ArrayList<CleanerItem>()
				val iterator = collection.iterator()
				while (iterator.hasNext()) {
					val iterable = iterator.next()
					allItems.addAll(iterable)
				}
				val checkedItems = allItems.filter { it.checked }
				for (item in checkedItems) {
					if (item is ChildItem) {
						val baseFileItem = item.data
						if (baseFileItem is BaseFileTrashItem) {
							// Checked before each item. Returning here skips resetStore and the
							// result update.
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
							// Size is counted before deletion, so items that then fail are still
							// included in the total.
							result.total += item.size()
							try {
								if (baseFileItem is TypedFileTrashItem
									&& baseFileItem.type == 3
								) {
									// Type 3 items pass true as the second argument.
									isEffectivelyEmpty(baseFileItem.file, true)
								} else {
									baseFileItem.file.isEffectivelyEmptyWithDefault()
								}
								if (baseFileItem is AppCacheTrashItem) {
									val record = FileRecord(baseFileItem.file2, false)
									val task = BatchNotifyTask(FileStore.dao, record, 0)
									FileStore.executor.execute(task)
								} else if (baseFileItem is BaseFileTrashItem) {
									val volume: Volume? = baseFileItem.volume
									if (volume != null) {
										volume.clean(0L, true)
									}
								}
							} catch (ignored: Exception) {
							}
						}
					}
				}
				FileStore.resetStore(StoreResetCallback.INSTANCE)
				val endTime = System.currentTimeMillis()
				// Enforces a minimum visible duration. A 500 ms run sleeps 2200 ms (about 2.7 s
				// total). A run of 2 to 4 s sleeps 1 s, and longer runs do not sleep.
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

				// The result update is posted only after the store reset and the delay.
				BackgroundExecutor.post(updateRunnable)
				return
			} else -> {
				val view = fragment.lottieAnimationFinish
				view.g()
				return
			}
		}
	}
}
