package com.velvonor.file.explorer.tools.downloader.ui

/** The downloader that DownloaderActionReceiver hands the notification actions to. */
typealias Downloader = unnamed.DownloaderManager
