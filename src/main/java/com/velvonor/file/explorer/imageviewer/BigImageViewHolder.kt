/*
 * Wraps a BigImageView as the RecyclerView holder for one full-size image page.
 */
package com.velvonor.file.explorer.imageviewer

class BigImageViewHolder(itemView: com.github.piasy.biv.view.BigImageView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)
