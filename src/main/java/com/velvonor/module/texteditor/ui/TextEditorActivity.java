/*
 * Runs a tabbed text editor in which each tab's editing surface is driven by JavaScript calls such
 * as callJs and sendMessage. onCreate first checks that a WebView can be built; if not, it hands
 * the intent to an older editor and finishes. Otherwise it either starts the privacy flow or calls
 * initViews, which binds the views, fills the toolbar, creates the TabManager, restores recent
 * files and then handles the launch intent. Toolbar and drawer choices go through handleMenuItem,
 * which opens dialogs or turns choices into EditAction objects. An action goes to the current tab
 * through handleEvent, or to every tab through queueEditorAction. Most methods need tabManager and
 * the bindings, and they throw Kotlin's uninitialized-property error if called before initViews
 * has set them.
 */
package com.velvonor.module.texteditor.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonor.file.explorer.FileApp;
import com.velvonor.file.explorer.R;
import com.velvonor.module.texteditor.ui.settings.TextEditorSettingsActivity;
import com.velvonor.module.texteditor.view.EditorsContainer;
import com.velvonor.module.texteditor.widget.SymbolBarLayout;
import com.velvonor.module.texteditor.widget.text.EditAreaView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import unnamed.ActivityCharListener;
import contracts.AppResultContract;
import unnamed.ActivityRunnable;
import androidx.lifecycle.LifecycleCoroutineScope;
import unnamed.AppPrefs;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcherKt;
import unnamed.BackPressHandler;
import app.concurrent.BackgroundExecutor;
import app.ui.BaseActivity;
import unnamed.BindingErrors;
import unnamed.ChoiceConfirmListener;
import unnamed.ChoiceListener;
import kotlin.jvm.internal.Reflection;
import unnamed.ClickConsumer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import kotlinx.coroutines.BuildersKt;
import unnamed.DbRunnable;
import unnamed.DialogActionListener;
import unnamed.DialogBuilder;
import unnamed.DialogTheming;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineDispatcher;
import unnamed.DocumentSaver;
import unnamed.DrawerBinding;
import unnamed.DrawerMenuClickListener;
import unnamed.DrawerToggleHelper;
import unnamed.EditAction;
import unnamed.EditActionBatch;
import unnamed.EditActionType;
import kotlinx.coroutines.CoroutineStart;
import unnamed.EditorBinding;
import unnamed.EditorColors;
import unnamed.EditorDocument;
import unnamed.EditorMessage;
import unnamed.EditorTab;
import unnamed.EditorTheme;
import unnamed.EditorThemes;
import unnamed.EditorViewModel;
import unnamed.EncodingChoice;
import unnamed.EncodingDialogContent;
import app.util3.ViewUtils;
import unnamed.FocusRunnable;
import unnamed.HighlightMode;
import unnamed.InputBinding;
import kotlin.jvm.internal.Ref;
import unnamed.IntentActions;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MenuAction;
import unnamed.MenuListAdapter;
import unnamed.MenuPosition;
import unnamed.MenuRegistry;
import unnamed.MessageDialogs;
import androidx.compose.runtime.MutableState;
import unnamed.OpenUriTask;
import unnamed.PathUtils;
import unnamed.PendingSearchTask;
import app.prefs.AppSettings;
import unnamed.PrivacyManager;
import unnamed.RecentFile;
import unnamed.RecentFilesDb;
import androidx.activity.result.ActivityResultLauncher;
import unnamed.SaveAllCallback;
import unnamed.SaveRecentFileTask;
import unnamed.SearchBarContent;
import unnamed.SearchMoveCallback;
import unnamed.SearchState;
import androidx.compose.runtime.SnapshotStateKt;
import unnamed.StringJoins;
import unnamed.TabManager;
import unnamed.ThemeChoice;
import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.Pair;
import unnamed.ViewLookup;
import androidx.lifecycle.LifecycleOwnerKt;

/**
 * Toolbar items report clicks through onMenuItemClick, which forwards the item id to
 * handleMenuItem. onSharedPreferenceChanged reacts to only two keys, the highlight switch and
 * read-only mode.
 */
public final class TextEditorActivity extends BaseActivity
  implements MenuItem.OnMenuItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * Set only in initViews after every required view is found; getViewBinding throws while it is
   * still null.
   */
  public EditorBinding viewBinding;
  /**
   * Holds the same object as viewBinding.drawer, copied in initViews so drawer code can reach it
   * directly.
   */
  public DrawerBinding drawerBinding;
  /**
   * The tab that the running search targets; null means no search target yet, so clearSearch and
   * moveSearchResult fall back to the tab currently shown.
   */
  public EditorTab currentEditor;
  public final AppPrefs settings = AppPrefs.INSTANCE;
  /**
   * Bound to the main looper, so backPressTimeout and pendingRunnable always run on the UI thread
   * and can be removed again before they fire.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Assigned near the end of initViews; queueEditorAction, getCurrentEditor, openFile and the
   * other methods that read it throw until then.
   */
  public TabManager tabManager;
  /**
   * A search step waiting on the handler. cancelPending drops it, and moveSearchResult runs it at
   * once instead of starting a new move.
   */
  public PendingSearchTask pendingRunnable;
  /**
   * The batch most recently started by queueEditorAction; handleEvent clears it before it
   * dispatches a single-tab action.
   */
  public EditActionBatch pendingAction;
  /**
   * Only the bottom inset is kept; applyInsets always sends zero for left, top and right.
   */
  public int bottomInset;

  /**
   * The search state starts as null, so the search bar stays hidden until a search sets a value.
   */
  public TextEditorActivity() {
    this.backPressTimeout = new ActivityRunnable(this, 1);
    Reflection.getOrCreateKotlinClass(EditorViewModel.class);
    this.searchState = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());
  }

  /**
   * Safe to call when nothing is pending; after it returns, moveSearchResult takes its normal
   * JavaScript path again.
   */
  public final void cancelPending() {
    Runnable local = this.pendingRunnable;
    if (local != null)
      this.handler.removeCallbacks(local);

    this.pendingRunnable = null;
  }

  /**
   * The batch gets a new ArrayList copied from the container's editor list, so it keeps the tabs
   * that existed when the action was queued even if tabs open or close later.
   */
  public final void queueEditorAction(EditAction paramEditAction) {
    TabManager tabManager = this.tabManager;
    if (tabManager == null) {
      Intrinsics.throwUninitializedPropertyAccessException("tabManager");
      throw null;
    }
    EditActionBatch pendingAction = new EditActionBatch(new ArrayList(((EditorsContainer)tabManager.container).editors));
    pendingAction.action = paramEditAction;
    pendingAction.start();

    this.pendingAction = pendingAction;
  }

  /**
   * Sends the action only to the tab on screen; with no current tab the action is dropped.
   * pendingAction is cleared first, even when nothing gets dispatched.
   */
  public final void handleEvent(EditAction paramEditAction) {
    this.pendingAction = null;
    EditorTab currentEditor = this.getCurrentEditor();
    if (currentEditor != null) {
      currentEditor.dispatch(paramEditAction);
      // After a mode change the status bar label is refreshed from the edit area; a tab without an
      // edit area shows "Text".
      if ((EditActionType)paramEditAction.type == EditActionType.CHANGE_MODE) {
        TextView textView = this.getViewBinding().modeText;
        EditAreaView editArea = currentEditor.editArea;
        String name;
        if (editArea == null) {
          name = "Text";
        } else {
          name = editArea.getModeName();
        }
        textView.setText(name);
      }
    }
  }

  /**
   * With true it also asks the tab's script to remove its search highlights; with false only the
   * activity side is reset. The pending step, the target tab and the search state are cleared in
   * every case.
   */
  public final void clearSearch(boolean paramBoolean) {
    this.cancelPending();
    if (paramBoolean) {
      EditorTab container = this.currentEditor;
      if (container == null)
        container = this.getCurrentEditor();
      if (container != null) {
        EditAreaView editArea = container.editArea;
        if (editArea != null) {
          HashMap map = new HashMap();
          editArea.callJs("clearSearchResult", map, null);
        }
      }
    }

    this.currentEditor = null;
    this.setSearchState(null);

    // The binding check lets this run before initViews has bound the views, where getViewBinding
    // would throw.
    if (this.viewBinding != null) {
      this.updateSearchBarVisibility();
    }
  }

  /**
   * Returns null when the container has no current tab; throws if tabManager is not set yet.
   */
  @Nullable
  public final EditorTab getCurrentEditor()
  {
    TabManager tabManager = this.tabManager;
    if (tabManager == null) {
      Intrinsics.throwUninitializedPropertyAccessException("tabManager");
      throw null;
    }
    return ((EditorsContainer)tabManager.container).getCurrentEditor();
  }

  @NonNull
  public final DrawerBinding getDrawerBinding() {
    DrawerBinding binding = this.drawerBinding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("drawerBinding");
      throw null;
    }

    return binding;
  }

  /**
   * A Compose MutableState, so the search bar's composed content can observe the value; it holds a
   * SearchState or null.
   */
  public final MutableState searchState;

  @Nullable
  public final SearchState getSearchState() {
    return (SearchState)this.searchState.getValue();
  }

  @NonNull
  public final EditorBinding getViewBinding() {
    EditorBinding binding = this.viewBinding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewBinding");
      throw null;
    }

    return binding;
  }

  /**
   * If a step is waiting on the handler, pressing move runs that step now instead of asking the
   * script for another move. Otherwise it calls moveSearchResult in the target tab with the
   * direction, asks the script not to focus the editor, and lets SearchMoveCallback handle the
   * reply.
   */
  public final void moveSearchResult(boolean paramBoolean) {
    Runnable localRunnable = this.pendingRunnable;
    if (localRunnable == null) {
      EditorTab container = this.currentEditor;
      if (container == null)
        container = this.getCurrentEditor();
      // With no tab, or a tab whose edit area is not built, the request is ignored.
      if (container == null)
        return;
      EditAreaView editArea = container.editArea;
      if (editArea == null)
        return;
      SearchMoveCallback callback = new SearchMoveCallback(11, this, container);
      HashMap map = new HashMap();
      map.put("forward", paramBoolean);
      map.put("focusEditor", Boolean.FALSE);
      editArea.callJs("moveSearchResult", map, callback);
    } else {
      this.handler.removeCallbacks(localRunnable);
      this.pendingRunnable = null;
      localRunnable.run();
    }
  }

  /**
   * Each item first calls cancelBackPress and closes the drawer, so a menu action never leaves a
   * back-press countdown or an open drawer behind.
   */
  public final void handleMenuItem(int paramInt) {
    cancelBackPress();
    getViewBinding().drawerLayout.closeDrawer(false);

    // The new tab is numbered from the tab count plus one; with two tabs open the format argument
    // is 3.
    if (paramInt == R.id.m_new) {
      TabManager tabManager = this.tabManager;
      if (tabManager != null) {
        Object[] formatArgs = new Object[1];
        EditorsContainer container = (EditorsContainer)tabManager.container;
        Context context = (TextEditorActivity)tabManager.activity;

        formatArgs[0] = (container.getCount() + 1);
        String newTitle = context.getString(R.string.te_new_filename, formatArgs);

        container.newEditor(newTitle);
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("tabManager");
        throw null;
      }
    } else if (paramInt == R.id.m_open) {
      // Asks the file picker inside this app's own package for a text file and for its path back;
      // onActivityResult handles request code 1 by opening that path.
      Intent localIntent = new Intent(IntentActions.PICK_FILE);
      localIntent.putExtra("key.return_path", true);

      FileApp app = FileApp.instance;

      localIntent.setPackage(app.getPackageName());
      localIntent.setType("text/*");

      startActivityForResult(localIntent, 1);
    } else if (paramInt == R.id.m_goto_line) {
      View view = getLayoutInflater().inflate(R.layout.dialog_input, null, false);

      AppCompatEditText lineNo = (AppCompatEditText) ViewLookup.find(R.id.input, view);
      // If the layout lacks the input view, the error is reported and no dialog is shown.
      if (lineNo == null) {
        String find = "Missing required view with ID: ";
        BindingErrors.missingView(find.concat(view.getResources().getResourceName(R.id.input)));
        return;
      }

      FrameLayout rootView = (FrameLayout)view;
      Object sharedBinding = InputBinding.SHARED;
      InputBinding binding = new InputBinding();

      // The listener and the focus runnable both read the field from this binding.
      binding.input = lineNo;
      DialogTheming.tintInput(EditorColors.CURRENT, lineNo);
      // Only digits can be typed for the line number.
      lineNo.setInputType(InputType.TYPE_CLASS_NUMBER);


      DialogBuilder builder = new DialogBuilder(this);
      builder.title(R.string.te_goto_line);
      builder.view(rootView);
      // The OK listener gets the binding so it can read the typed line number when pressed.
      DialogActionListener gotoListener = new DialogActionListener(12, binding, this);
      builder.positiveButton(R.string.te_ok, gotoListener);
      builder.negativeButton(R.string.te_cancel, null);

      Dialog dialog = builder.show();
      dialog.setCanceledOnTouchOutside(false);
      DialogTheming.tintDialog(dialog, EditorColors.CURRENT);

      // Posting defers the focus request until the input's queue reaches it, which is after show()
      // has run.
      lineNo.post(new FocusRunnable(10, binding));

    } else if (paramInt == R.id.m_wrap) {
      // The holder starts at -1 so that nothing is selected. ChoiceListener stores the row the
      // user taps and ChoiceConfirmListener reads it on OK.
      Ref.IntRef holder = new Ref.IntRef();

      holder.element = -1;
      DialogBuilder builder = new DialogBuilder(this);
      builder.title(R.string.te_convert_wrap_char);
      builder.singleChoiceItemsFromArray(R.array.te_wrap_char_list, -1, new ChoiceListener(holder, 2));
      builder.positiveButton(R.string.te_ok, new ChoiceConfirmListener(holder, this, 1));
      builder.negativeButton(R.string.te_cancel, null);

      Dialog dialog = builder.show();
      dialog.setCanceledOnTouchOutside(false);
      DialogTheming.tintDialog(dialog, EditorColors.CURRENT);
    } else if (paramInt == R.id.m_highlight) {
      // m stays null when no tab is open, so no row is checked; a tab without an edit area counts
      // as mode "Text".
      EditorTab container = this.getCurrentEditor();
      String m = null;

      if (container != null) {
        EditAreaView editAreaView = container.editArea;
        if (editAreaView == null) {
          m = "Text";
        } else {
          m = editAreaView.getModeName();
        }
      }

      // Fills the dialog labels from the first 141 entries of HighlightMode.ALL and notes the
      // index whose name equals the current mode; for example, if m equals ALL[5].name then
      // checkedItem is 5, and with no match it stays -1.
      String[] names = new String[141];
      int checkedItem = -1;
      for (int j = 0; j < 141; j++) {
        String name = HighlightMode.ALL[j].name;
        names[j] = name;
        if (m != null && m.equals(name)) {
          checkedItem = j;
        }
      }

      Ref.IntRef holder = new Ref.IntRef();
      holder.element = checkedItem;
      // Alert Builder
      DialogBuilder builder = new DialogBuilder(this);
      builder.title(R.string.te_select_lang_to_highlight);
      builder.singleChoiceItems((CharSequence[]) names, checkedItem, new ChoiceListener(holder, 0));
      builder.positiveButton(R.string.te_ok, new ChoiceConfirmListener(holder, this, 0));
      builder.negativeButton(R.string.te_cancel, null);

      Dialog dialog = builder.show();
      dialog.setCanceledOnTouchOutside(false);
      DialogTheming.tintDialog(dialog, EditorColors.CURRENT);
    } else if (paramInt == R.id.m_menu) {
      // Hides the soft keyboard twice: through an event to the current tab and through the tab's
      // keyboard helper.
      EditAction editAction = new EditAction(EditActionType.HIDE_SOFT_INPUT);
      this.handleEvent(editAction);

      TabManager tabmgr = this.tabManager;
      if (tabmgr != null) {
        EditorsContainer container = (EditorsContainer)tabmgr.container;
        EditorTab currentEditor = container.getCurrentEditor();
        if (currentEditor != null) {
          currentEditor.keyboardHelper.hideKeyboard();
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("tabManager");
        throw null;
      }

      // ActivityRunnable 0 runs 200 ms later on the drawer layout, after the hide requests above
      // have been sent.
      this.getViewBinding().drawerLayout.postDelayed(new ActivityRunnable(this, 0), 200L);
    } else if (paramInt == R.id.m_save_all) {
      // is_cluster marks this save as part of a save-all, and SaveAllCallback is carried as the
      // payload to every tab in the batch.
      EditAction editAction = new EditAction(EditActionType.SAVE);
      editAction.extras.putBoolean("is_cluster", true);
      editAction.payload = new SaveAllCallback(this);
      this.queueEditorAction(editAction);
    } else if (paramInt == R.id.m_theme) {
      ThemeChoice themeHolder = new ThemeChoice(25);
      // current checked item
      AppPrefs appPrefs = AppPrefs.INSTANCE;
      // The stored theme index is the checked row; -1 when nothing is stored, so no row is
      // checked.
      int i = appPrefs.preferences.getInt("pref_current_theme", -1);

      EditorTheme[] themes = EditorThemes.LIST;
      int size = themes.length;
      ArrayList descs = new ArrayList(size);
      for (EditorTheme theme : themes) {
        String name = (String)theme.name;
        // Dark themes get the localized dark word in brackets; a dark theme named N shows as "N ("
        // + te_dark + ")", a light one as N alone.
        String desc = name.concat(theme.dark ? StringJoins.concat(" (", getString(R.string.te_dark), ")") : "");
        descs.add(desc);
      }
      // options
      String[] s = (String[]) descs.toArray(new String[0]);
      // Alert Builder
      DialogBuilder builder = new DialogBuilder(this);
      builder.title(R.string.te_change_theme);
      // There is no OK button: DialogActionListener 3 handles the choice as soon as a row is
      // tapped.
      builder.singleChoiceItems((CharSequence[]) s, i, new DialogActionListener(3, themeHolder, this));
      builder.negativeButton(R.string.te_cancel, null);

      builder.show().setCanceledOnTouchOutside(false);
    } else if (paramInt == R.id.m_readonly) {
      AppPrefs appPrefs = this.settings;
      // Flips the stored read-only flag and then tells every tab through a READONLY_MODE batch.
      boolean readonly = !appPrefs.isReadonly();

      appPrefs.preferences.edit().putBoolean("readonly_mode", readonly).apply();

      EditAction editAction = new EditAction(EditActionType.READONLY_MODE);
      this.queueEditorAction(editAction);
    } else if (paramInt != R.id.m_encoding) {
      if (paramInt == R.id.m_settings) {
        Intent intent = new Intent(this, TextEditorSettingsActivity.class);
        startActivity(intent);
      } else {
        // Any other id is looked up in MenuRegistry.allActions; the first action with that id
        // gives the event type. An id with no match keeps NONE and does nothing.
        EditActionType evTyp = EditActionType.NONE;
        MenuRegistry subject = MenuRegistry.INSTANCE;
        for (Object o : subject.allActions) {
          MenuAction item = (MenuAction) o;
          if (item.itemId == paramInt) {
            evTyp = item.actionType;
            break;
          }
        }

        if (evTyp != EditActionType.NONE) {
          EditAction editAction = new EditAction(evTyp);
          this.handleEvent(editAction);
        }
      }
    } else {
      // The composed content gets dialogHolder before the dialog exists; the holder is filled
      // right after show() so the content can reach the shown dialog.
      EncodingChoice encodingHolder = new EncodingChoice(9);
      Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
      // Alert Builder
      DialogBuilder builder = new DialogBuilder(this);
      builder.title(R.string.te_reopen_with_encoding);

      ComposeView composeView = new ComposeView(this, null, 6);
      EncodingDialogContent content = new EncodingDialogContent(encodingHolder, dialogHolder, this, 5);
      composeView.setContent((kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambdaInstance(-595617937, true, content));

      builder.view(composeView);
      builder.negativeButton(R.string.te_cancel, null);

      Dialog dialog = builder.show();
      dialogHolder.element = dialog;
      dialog.setCanceledOnTouchOutside(false);
      DialogTheming.tintDialog((Dialog)dialogHolder.element, EditorColors.CURRENT);

      Window dialogWindow = ((AlertDialog)dialogHolder.element).getWindow();
      if (dialogWindow != null) {
        // let the dialog take focus so the soft keyboard can show
        dialogWindow.clearFlags(131080);
      }
    }

  }

  /**
   * A blank path does nothing. If a tab already has this path, compared with the File form of it,
   * that tab is selected and nothing is recorded. Otherwise a new tab is appended with the given
   * line and column, and the path is saved to the recent-files database on a background thread.
   */
  public final void openFile(@NonNull String paramPath, final int lineno, int column) {
    if (!StringsKt.isBlank(paramPath)) {
      if (this.tabManager != null) {
        EditorsContainer container = (EditorsContainer) this.tabManager.container;
        File nf = new File(paramPath);
        int size = container.getCount();
        for (int i = 0; i < size; i++) {
          EditorTab editor = (EditorTab) container.editors.get(i);
          if (editor.getFilePath() != null && Intrinsics.areEqual(editor.getFilePath(), nf.getPath())) {
            container.setCurrentPosition(i);
            return;
          }
        }
        // The new tab's index is the list size, placing it after every existing tab.
        container.addEditor(new EditorTab(container.editors.size(), nf, lineno, column, null), true);

        RecentFilesDb recentDb = RecentFilesDb.getInstance(this);
        if (!TextUtils.isEmpty(paramPath)) {
          BackgroundExecutor.execute(new SaveRecentFileTask(paramPath, lineno, column, 0, recentDb));
        }
        return;
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("tabManager");
        throw null;
      }
    }
  }

  /**
   * A false result from handleViewIntent means the intent could not be used; the message names the
   * data URI, or "null intent", or "null data:" followed by the intent text. Any exception is
   * reported to Firebase and shown with the intent text and the exception message.
   */
  public final void handleIntent() {
    Intent intent = getIntent();
    try {
      if (!handleViewIntent(intent)) {
        String what;
        
        if (intent == null)
          what = "null intent";
        else {
          Uri data = intent.getData();
          if ((data == null) || ((what = data.toString()) == null))
            what = "null data: " + intent;
        }
        MessageDialogs.show(this, getString(R.string.te_cannt_handle_intent_x, what));
      }
    } catch (Throwable throwable) {
      ViewUtils.recordFirebaseException(throwable);
      String msg = getString(R.string.te_handle_intent_x_error,
                             intent == null ? "null" : StringJoins.join(intent.toString(), "\n", throwable.getMessage()));
      MessageDialogs.show(this, msg);
    }
  }

  /**
   * Returns true when there is nothing to open: a null intent, a null action or MAIN. VIEW and
   * EDIT intents with a data URI start OpenUriTask on the IO dispatcher in the activity's
   * lifecycle scope and return true before the file is read. Any other action, or a missing URI,
   * returns false.
   */
  public final boolean handleViewIntent(Intent intent) {
    StackTraceElement stackTraceElement = new Exception().getStackTrace()[1];
    Objects.toString(intent);
    Objects.toString(stackTraceElement);
    boolean handled = true;
    if (intent != null) {
      String action = intent.getAction();

      if (action != null && !"android.intent.action.MAIN".equals(action)) {
        Uri uri = intent.getData();
        if (uri == null || !"android.intent.action.VIEW".equals(action) && !"android.intent.action.EDIT".equals(action))
          handled = false;
        else {
          LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
          CoroutineDispatcher dispatcher = Dispatchers.getDefault();
          BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new OpenUriTask(uri, this, null, 6));
        }
      }
    }

    return handled;
  }

  /**
   * Finds each required view in turn. missingId always holds the id being checked, so when a
   * lookup fails, control falls to the end and the message names that first missing view. Missing
   * drawer child views are reported and return at once. When everything is found, it builds the
   * bindings, sets up the UI and restores tabs.
   */
  public final void initViews() {
    View root = this.getLayoutInflater().inflate(R.layout.te_editor_activity, null, false);
    int missingId = R.id.content_container;
    if ((LinearLayout)ViewLookup.find(R.id.content_container, root) != null) {
      TeDrawerLayout drawerRoot = (TeDrawerLayout)root;
      missingId = R.id.info_bar;
      if ((LinearLayout)ViewLookup.find(R.id.info_bar, root) != null) {
        missingId = R.id.main_tab_layout;
        View mainTabView = ViewLookup.find(R.id.main_tab_layout, root);
        if (mainTabView != null) {
          int childId = R.id.drawer_header;
          // Drawer children are looked up inside main_tab_layout, not the root, and each failure
          // reports its own id through childId.
          ConstraintLayout drawerHeader = (ConstraintLayout)ViewLookup.find(R.id.drawer_header, mainTabView);
          if (drawerHeader == null) {
            BindingErrors.missingView("Missing required view with ID: ".concat(mainTabView.getResources().getResourceName(childId)));
            return;
          }
          LinearLayout mainTabLayout = (LinearLayout)mainTabView;
          childId = R.id.menu_new;
          TextView menuNew = (TextView)ViewLookup.find(R.id.menu_new, mainTabView);
          if (menuNew == null) {
            BindingErrors.missingView("Missing required view with ID: ".concat(mainTabView.getResources().getResourceName(childId)));
            return;
          }
          childId = R.id.menu_open;
          TextView menuOpen = (TextView)ViewLookup.find(R.id.menu_open, mainTabView);
          if (menuOpen == null) {
            BindingErrors.missingView("Missing required view with ID: ".concat(mainTabView.getResources().getResourceName(childId)));
            return;
          }
          childId = R.id.tabRecyclerView;
          RecyclerView tabRecyclerView = (RecyclerView)ViewLookup.find(R.id.tabRecyclerView, mainTabView);
          if (tabRecyclerView == null) {
            BindingErrors.missingView("Missing required view with ID: ".concat(mainTabView.getResources().getResourceName(childId)));
            return;
          }
          childId = R.id.tv_drawer_title;
          TextView tvDrawerTitle = (TextView)ViewLookup.find(R.id.tv_drawer_title, mainTabView);
          if (tvDrawerTitle == null) {
            BindingErrors.missingView("Missing required view with ID: ".concat(mainTabView.getResources().getResourceName(childId)));
            return;
          }
          DrawerBinding drawerViews = new DrawerBinding(mainTabLayout, drawerHeader, menuNew, menuOpen, tabRecyclerView, tvDrawerTitle, 28);

          missingId = R.id.menuRecyclerView;
          RecyclerView menuRecyclerView = (RecyclerView)ViewLookup.find(R.id.menuRecyclerView, root);
          if (menuRecyclerView != null) {
            missingId = R.id.pager_container;
            if ((FrameLayout)ViewLookup.find(R.id.pager_container, root) != null) {
              missingId = R.id.search_action_bar;
              ComposeView searchActionBar = (ComposeView)ViewLookup.find(R.id.search_action_bar, root);
              if (searchActionBar != null) {
                missingId = R.id.symbolBarLayout;
                SymbolBarLayout symbolBarLayout = (SymbolBarLayout)ViewLookup.find(R.id.symbolBarLayout, root);
                if (symbolBarLayout != null) {
                  missingId = R.id.tab_pager;
                  EditorsContainer tabPager = (EditorsContainer)ViewLookup.find(R.id.tab_pager, root);
                  if (tabPager != null) {
                    missingId = R.id.toolbar;
                    Toolbar toolbar = (Toolbar)ViewLookup.find(R.id.toolbar, root);
                    if (toolbar != null) {
                      missingId = R.id.tv_cursor_info;
                      TextView tvCursorInfo = (TextView)ViewLookup.find(R.id.tv_cursor_info, root);
                      if (tvCursorInfo != null) {
                        missingId = R.id.tv_encoding;
                        TextView tvEncoding = (TextView)ViewLookup.find(R.id.tv_encoding, root);
                        if (tvEncoding != null) {
                          missingId = R.id.tv_file_name;
                          TextView tvFileName = (TextView)ViewLookup.find(R.id.tv_file_name, root);
                          if (tvFileName != null) {
                            missingId = R.id.tv_mode;
                            TextView tvMode = (TextView)ViewLookup.find(R.id.tv_mode, root);
                            if (tvMode != null) {
                              // The root view is passed twice because the drawer layout is itself
                              // the binding's root.
                              this.viewBinding =
                                  new EditorBinding(drawerRoot, drawerRoot, drawerViews, menuRecyclerView, searchActionBar, symbolBarLayout, tabPager, toolbar, tvCursorInfo, tvEncoding, tvFileName, tvMode);
                              this.drawerBinding = this.getViewBinding().drawer;
                              this.setContentView(this.getViewBinding().root);
                              // searchActionBar
                              this.getViewBinding().searchActionBar.setContent((kotlin.jvm.functions.Function2) ComposableLambdaKt.composableLambdaInstance(-1530283663, true, new SearchBarContent(this, 0)));
                              // The bar starts hidden because the search state is still null.
                              this.updateSearchBarVisibility();
                              // symbolBarLayout
                              this.getViewBinding().symbolBar.setOnSymbolCharClickListener(new ActivityCharListener(this));
                              EditorBinding viewBinding = this.getViewBinding();
                              LinearLayout drawerLayout = viewBinding.drawer.root;
                              TeDrawerLayout teDrawerLayout = viewBinding.drawerLayout;

                              new DrawerToggleHelper(this, viewBinding.toolbar, drawerLayout, Objects.requireNonNull(teDrawerLayout));

                              View symbolBar = this.getViewBinding().symbolBar;
                              AppPrefs appSettings = this.settings;
                              appSettings.isReadonly();
                              // View.GONE (8) while read-only, VISIBLE (0) otherwise;
                              // onSharedPreferenceChanged repeats this when readonly_mode changes.
                              symbolBar.setVisibility(appSettings.isReadonly() ? 8 : 0);

                              // Registers this activity in AppPrefs.listeners under the map's own
                              // lock; onDestroy removes it under the same lock.
                              synchronized (appSettings.listeners) {
                                appSettings.listeners.put(this, Unit.INSTANCE);
                              }
                              // The drawer layout stays disabled while the menu adapter and click
                              // handlers are set, and is enabled again below.
                              this.getViewBinding().drawerLayout.setEnabled(false);
                              // menu list
                              RecyclerView menuList = this.getViewBinding().menuRecyclerView;
                              MenuListAdapter adapter = new MenuListAdapter(this);
                              adapter.itemClickListener = this;
                              menuList.setAdapter(adapter);
                              // drawer panel consumes clicks
                              this.getDrawerBinding().root.setOnClickListener(new ClickConsumer(3));
                              this.getViewBinding().drawerLayout.setEnabled(true);
                              // The end-side drawer is locked closed, so it can't be swiped open.
                              this.getViewBinding().drawerLayout.setLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                              // navigation button description
                              this.getViewBinding().toolbar
                                .setNavigationContentDescription(R.string.te_tab);
                              // add top menu items.
                              Menu menu = this.getViewBinding().toolbar.getMenu();
                              for (MenuAction item : (List<MenuAction>)MenuRegistry.INSTANCE.actionsByPosition.get(MenuPosition.TOP)) {
                                // Top-position actions are always shown on the toolbar
                                // and routed through onMenuItemClick.
                                MenuItem menuItem = menu.add(1, item.itemId, 0, item.title);
                                menuItem.setIcon(item.icon);
                                menuItem.setOnMenuItemClickListener(this);
                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                              }
                              // The last toolbar item is the editor's own overflow; its click
                              // reaches handleMenuItem with m_menu.
                              MenuItem menuItem = menu.add(1, R.id.m_menu, 0, this.getString(R.string.te_more_menu));
                              menuItem.setIcon(R.drawable.ic_menu_moreoverflow_normal);
                              menuItem.setOnMenuItemClickListener(this);
                              menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                              // From here on, methods that need tabManager stop throwing.
                              TabManager TabMgr = new TabManager(this);
                              this.tabManager = TabMgr;


                              AppPrefs prefs = AppPrefs.INSTANCE;
                              // Recent files are restored only when this preference is on, which
                              // is the default. The query returns the 30 newest rows, kept oldest
                              // open_time first, so tabs open in that order and the newest ends up
                              // last.
                              if (prefs.preferences.getBoolean("pref_remember_last_opened_files", true)) {
                                  RecentFilesDb db = RecentFilesDb.getInstance(this);
                                  
                                  ArrayList<RecentFile> recent_files = new ArrayList<>(30);
                                  
                                  synchronized (db.lock) {
                                      SQLiteDatabase d_db = db.getReadableDatabase();
                                      Cursor cursor = d_db.query("recent_files", null,
                                                                 null, null, null, null,
                                                                 "open_time desc", "30");
                                      
                                      while (cursor.moveToNext()) {
                                          // Rows whose sixth column is not 1 are skipped; path,
                                          // encoding, line and column come from columns 0, 2, 3
                                          // and 4.
                                          if (cursor.getInt(5) != 1)
                                              continue;
                                          
                                          RecentFile holder = new RecentFile();
                                          holder.path = cursor.getString(0);
                                          cursor.getLong(1);
                                          holder.encoding = cursor.getString(2);
                                          holder.line = cursor.getInt(3);
                                          holder.column = cursor.getInt(4);

                                          // Inserting at index 0 is what reverses the descending
                                          // cursor; rows with open times 9, 7 and 4 end up in the
                                          // order 4, 7, 9.
                                          recent_files.add(0, holder);
                                      }
                                      cursor.close();
                                      // The cursor and the database are both closed while db.lock
                                      // is still held.
                                      d_db.close();
                                  }
                                  
                                  // Entries whose path is no longer a regular file are dropped
                                  // without notice.
                                  ArrayList existingFiles = new ArrayList();
                                  for (RecentFile recent_file : recent_files) {
                                      File this_file = new File(recent_file.path);
                                      Pair p = this_file.isFile()
                                          ? new Pair(recent_file, this_file)
                                          : null;
                                  
                                      if (p != null)
                                          existingFiles.add(p);
                                  }
                                  
                                  for (Iterator iterator = existingFiles.iterator(); iterator.hasNext(); ) {
                                      Object p = iterator.next();
                                      RecentFile recent_file = (RecentFile)((Pair)p).getFirst();
                                      File this_file = (File)((Pair)p).getSecond();
                                      
                                      EditorsContainer ep = (EditorsContainer)TabMgr.container;
                                      int row = recent_file.line;
                                      int column = recent_file.column;
                                      String encoding = recent_file.encoding;
                                      
                                      // Tabs are added with false, and the last one is selected
                                      // after the loop.
                                      ep.addEditor(new EditorTab(ep.editors.size(), this_file, row, column, encoding), false);
                                  }
                                  
                                  // Selects the last tab, which is the newest file, and then
                                  // refreshes the tab list.
                                  if (((EditorsContainer)TabMgr.container).getCount() > 0) {
                                      EditorsContainer ep = (EditorsContainer)TabMgr.container;
                                      ep.setCurrentPosition(ep.getCount() - 1);
                                      TabMgr.refreshTabs();
                                  }
                                  // If no stored file still exists, an untitled tab is opened,
                                  // numbered from countUnsaved() plus one.
                                  if (((EditorsContainer)TabMgr.container).getCount() == 0) {
                                      String newTitle = ((TextEditorActivity)TabMgr.activity).getString(R.string.te_new_filename,
                                                                           Integer.valueOf(((EditorsContainer)TabMgr.container).countUnsaved() + 1));
                                  
                                      ((EditorsContainer)TabMgr.container).newEditor(newTitle);
                                  }                
                              } else if (((EditorsContainer)TabMgr.container).getCount() == 0) {
                                  String newTitle = this.getString(R.string.te_new_filename,
                                                                   Integer.valueOf(((EditorsContainer)TabMgr.container).countUnsaved() + 1));
                                  ((EditorsContainer)TabMgr.container).newEditor(newTitle);
                              }

                              this.getDrawerBinding().menuNew.setOnClickListener(new DrawerMenuClickListener(this, 0));
                              this.getDrawerBinding().menuOpen.setOnClickListener(new DrawerMenuClickListener(this, 1));
                              this.getDrawerBinding().header.setBackgroundColor(EditorColors.primaryColor(this));
                              this.getDrawerBinding().title.setTextColor(EditorColors.onPrimaryColor(this));
                              // contentReady gates cancelBackPress and onNewIntent; it is set only
                              // after every view and the tabs are ready.
                              this.contentReady = true;
                              OnBackPressedCallback callback = this.editorBackCallback;
                              if (callback != null) {
                                // The back callback was registered disabled in onCreate and is
                                // enabled only now. The launch intent is handled last, so a file
                                // it opens joins the restored tabs.
                                callback.setEnabled(true);
                                this.handleIntent();
                                return;
                              }

                              Intrinsics.throwUninitializedPropertyAccessException("editorBackCallback");
                              throw null;
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // we failed at some point
    BindingErrors.missingView("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
  }

    /**
     * False until initViews finishes; cancelBackPress and onNewIntent do nothing while it is
     * false.
     */
    public boolean contentReady;
    /**
     * Zero means no back-press countdown is running.
     */
    public long backPressTime;
    /**
     * onDestroy writes the open tabs back to recent files only when this is true and the activity
     * is finishing.
     */
    public boolean pendingClose;
    /**
     * Registered in onCreate before any other setup, so it is non-null whenever contentReady is
     * true.
     */
    public OnBackPressedCallback editorBackCallback;

    /**
     * Does nothing before initViews, or when no countdown is running and the callback is already
     * enabled. Otherwise it removes the timeout, clears the countdown and the pending close, and
     * re-enables the back callback.
     */
    public final void cancelBackPress() {
        if (!this.contentReady)
            return;

        if (this.backPressTime == 0L) {
            OnBackPressedCallback callback = this.editorBackCallback;
            if (callback == null) {
                Intrinsics.throwUninitializedPropertyAccessException("editorBackCallback");
                throw null;
            }
            if (callback.isEnabled())
                return;
        }
        this.handler.removeCallbacks(this.backPressTimeout);
        this.backPressTime = 0L;
        this.pendingClose = false;
        OnBackPressedCallback callback = this.editorBackCallback;
        if (callback == null) {
            Intrinsics.throwUninitializedPropertyAccessException("editorBackCallback");
            throw null;
        }
        callback.setEnabled(true);
    }

  /**
   * A state of 2 disables the item and any other value enables it; e.g. state 0 or 1 enables it.
   * Nothing changes if the item already has that enabled state, and an id not on the toolbar menu
   * throws IllegalStateException.
   */
  public final void setMenuItemEnabled(int itemId, int state) {
    MenuItem item = this.getViewBinding().toolbar.getMenu().findItem(itemId);
    if (item != null) {
      boolean enabled = false;
      if (state != 2) {
        enabled = true;
      }

      if (item.isEnabled() == enabled) {
        return;
      }
      Objects.toString(item.getTitle());

      item.setEnabled(enabled);
      item.setIcon(item.getIcon());
      return;
    }
    Intrinsics.throwIllegalState("Can't find a menu item");
  }

  public final void setSearchState(@Nullable SearchState value) {
      this.searchState.setValue(value);
  }

  /**
   * Uses the localized message, or the class's simple name when there is none; a
   * NullPointerException with no message shows "NullPointerException".
   */
  public final void showError(@NonNull Throwable paramThrowable) {
    String message = paramThrowable.getLocalizedMessage();
    String text = this.getString(R.string.te_handle_intent_x_error, message == null ? paramThrowable.getClass().getSimpleName() : message);
    BaseActivity.showMessage(this, text);
  }

  /**
   * Posted on handler; removed by cancelBackPress and onDestroy so it can't fire later.
   */
  public final ActivityRunnable backPressTimeout;


  /**
   * Throws before initViews, since it reads the binding through getViewBinding.
   */
  public final void updateSearchBarVisibility()
  {
    // The search bar is shown exactly when a search state exists.
    boolean visible = this.getSearchState() != null;
    
    this.getViewBinding().searchActionBar.setVisibility(visible == false ? View.GONE : View.VISIBLE);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Cancelled results are ignored.
    if (resultCode == RESULT_OK) {
      if (requestCode != 1 ) {
        if (requestCode == 3) {
          if (intent != null) {
            String returnPath = (String) PathUtils.normalize(intent.getStringExtra("key.return_path"));
            if (returnPath != null) {
              if (new File(returnPath).exists())
                BaseActivity.showMessage(this, R.string.file_already_exists);
              else {
                TabManager tabManager = this.tabManager;

                if (tabManager != null) {
                  EditorTab container = ((EditorsContainer) tabManager.container).getCurrentEditor();
                  if (container != null) {
                    File file = new File(returnPath);
                    EditorDocument state = container.document;
                    if (state != null) {
                      String charset = state.encoding;
                      if (charset == null) charset = "UTF-8";
                      DocumentSaver saver = state.saver;

                      saver.saveAs(file, charset, null);
                    }
                  }
                } else {
                  Intrinsics.throwUninitializedPropertyAccessException("tabManager");
                  throw null;
                }
              }
            }
          }
        }
      } else {
        if (intent != null) {
          String returnPath = (String) PathUtils.normalize(intent.getStringExtra("key.return_path"));
          if (returnPath != null) {
            if ( !StringsKt.isBlank(returnPath) && new File(returnPath).exists()) {
              openFile(returnPath, 0, 0);
            }
          }
        }
      }
    }
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Registered disabled; initViews enables it once the UI is ready.
    this.editorBackCallback = OnBackPressedDispatcherKt.addCallback(getOnBackPressedDispatcher(), this, false, new BackPressHandler(this, 0));

    try {
      // Building a WebView is the probe; if it throws, this activity forwards its intent elsewhere
      // and finishes.
      new WebView(this);
    }
    catch (Throwable e) {
      // fall back to the old text editor
      Intent origIntent = this.getIntent();
      Intent newIntent = new Intent(IntentActions.OLD_TEXT_EDITOR);
      FileApp app = FileApp.instance;
      newIntent.setPackage(app.getPackageName());
      Uri oriData = origIntent.getData();
      if (oriData != null) {
        String oriType = origIntent.getType();
        newIntent.setDataAndType(oriData, oriType == null ? "*/*" : oriType);
      }

      try {
        // If no activity resolves, or starting it throws ActivityNotFoundException or
        // SecurityException, the error is logged and shown. finish() runs in every case.
        if (newIntent.resolveActivity(this.getPackageManager()) != null) {
          this.startActivity(newIntent);
        }
        else {
          Log.w("com.velvonor.module.texteditor.ui.TextEditorActivity", "No old text editor found", e);
          this.showError(e);
        }
      }
      catch (ActivityNotFoundException ac) {
        Log.w("com.velvonor.module.texteditor.ui.TextEditorActivity", "Cannot start old text editor", ac);
        this.showError(ac);
      }
      catch (SecurityException sc) {
        Log.w("com.velvonor.module.texteditor.ui.TextEditorActivity", "Cannot start old text editor", sc);
        this.showError(sc);
      }

      this.finish();
      return;
    }

    // if we're alive to here, a WebView is available, so initialize our UI

    ActivityCharListener charListener = new ActivityCharListener(this);
    PrivacyManager.INSTANCE.getClass();
    // The launcher is registered before any branch because AndroidX requires result registration
    // before the activity starts. ActivityCharListener receives the privacy result.
    this.privacyArLauncher = this.registerForActivityResult(new AppResultContract(14), charListener);

    PrivacyManager.INSTANCE.getClass();
    if (!AppSettings.isPrivacyAgreed()) {
      // The privacy screen is launched only on a fresh start; when restoring from a bundle,
      // nothing is launched and initViews is not called here.
      if (bundle == null) {
        ActivityResultLauncher launcher = this.privacyArLauncher;
        if (launcher != null)
          launcher.launch(null);
        else {
          Intrinsics.throwUninitializedPropertyAccessException("privacyArLauncher");
          throw null;
        }
      }
    } else {
      this.initViews();
    }
  }

  public ActivityResultLauncher privacyArLauncher;

  /**
   * Only when finishing with pendingClose set, each tab with a file path queues a recent-files
   * update with its encoding on a background thread. The timeout, any pending search step and the
   * settings registration are removed in every case.
   */
  @Override
  public final void onDestroy() {
    if (this.isFinishing() && this.pendingClose) {
      TabManager tabManager = this.tabManager;
      if (tabManager != null) {
        RecentFilesDb recentDb = RecentFilesDb.getInstance((TextEditorActivity)tabManager.activity);
        EditorsContainer container = (EditorsContainer) tabManager.container;
        int size = container.getCount();

        for (int i = 0; i < size; ++i) {
          EditorTab editor = (EditorTab) container.editors.get(i);
          String path = editor.getFilePath();
          if (path != null) {
            EditorDocument state = editor.document;
            String encoding = state == null ? null : state.encoding;

            BackgroundExecutor.execute(new DbRunnable(recentDb, encoding, path, 18));
          }
        }
      } else {
        Intrinsics.throwUninitializedPropertyAccessException("tabManager");
        throw null;
      }
    }

    this.handler.removeCallbacks(this.backPressTimeout);
    this.cancelPending();
    // The settings stop reporting their changes to this editor.
    synchronized (this.settings.listeners) {
      this.settings.listeners.remove(this);
    }

    super.onDestroy();
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
    this.handleMenuItem(item.getItemId());
    // Returning true marks every toolbar click as handled here.
    return true;
  }

  @Override
  public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent lets handleIntent read the new intent. Before initViews is ready it only stores
    // the intent, which initViews handles when it finishes.
    this.setIntent(intent);

    if (!this.contentReady) {
      return;
    }
    this.cancelBackPress();
    this.handleIntent();
  }

  /**
   * A system menu request opens the editor's own menu through m_menu; returning false keeps the
   * system options menu from showing.
   */
  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    this.handleMenuItem(R.id.m_menu);
    return false;
  }

  /**
   * A highlight change goes to every tab as ENABLE_HIGHLIGHT, with the current value (default
   * true) as payload. A read-only change only updates the symbol bar; the tabs get READONLY_MODE
   * from handleMenuItem instead.
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    if (Intrinsics.areEqual(key, "pref_enable_highlight")) {
      EditAction editAction = new EditAction(EditActionType.ENABLE_HIGHLIGHT);
      editAction.payload = (this.settings.preferences.getBoolean("pref_enable_highlight", true));
      this.queueEditorAction(editAction);
    } else if (Intrinsics.areEqual(key, "readonly_mode")) {
      View symbolBar = this.getViewBinding().symbolBar;
      AppPrefs appSettings = this.settings;
      appSettings.isReadonly();
      symbolBar.setVisibility(appSettings.isReadonly() ? 8 : 0);
    }
  }

  /**
   * Does nothing when there is no tab or its edit area isn't built. Each side is clamped at zero
   * before sending, so a bottomInset of -5 is sent as 0 and 48 is sent as 48.
   */
  public final void applyInsets() {
    EditorTab editor = getCurrentEditor();
    if (editor == null) {
      return;
    }
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = this.bottomInset;

    EditAreaView editArea = editor.editArea;
    if (editArea != null) {
      EditorMessage message = new EditorMessage();

      message.name = "setInsets";
      message.params = new HashMap();
      message.params.put("left", Math.max(0, left));
      message.params.put("top", Math.max(0, top));
      message.params.put("right", Math.max(0, right));
      message.params.put("bottom", Math.max(0, bottom));
      editArea.sendMessage(message);
    }
  }
}
