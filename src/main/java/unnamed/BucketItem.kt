package unnamed

import model.RootInfo

/** One row of the bucket screen: a storage root and its bucket (null until one is saved for the root). */
class BucketItem(@JvmField val root: RootInfo, @JvmField var bucket: BackupBucket?)
