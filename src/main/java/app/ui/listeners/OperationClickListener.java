/*
 * Handles a dialog choice by mapping the chosen index to a MIME type with
 * ViewUtils.mimeTypeForCategory, building a view intent for the file and uri, and starting a
 * chooser from the activity.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velvonor.file.explorer.DocumentsActivity;

import model.DocumentInfo;
import app.util3.ViewUtils;

public final class OperationClickListener implements DialogInterface.OnClickListener{
  public final Uri uri;
  public final DocumentInfo file;
  public final DocumentsActivity activity;

  /**
   * The host argument is not kept; onClick uses the shared ViewUtils.instance instead.
   */
  public OperationClickListener(DocumentsActivity activity, ViewUtils host, DocumentInfo file, Uri uri) {
    this.activity = activity;
    this.file = file;
    this.uri = uri;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ViewUtils instance = ViewUtils.instance;
    Intent intent = instance.createViewIntent(activity.self, file, uri,
      instance.mimeTypeForCategory(which));
    instance.startFileRunnerChooser(activity.self, file, intent, true);
  }
}
