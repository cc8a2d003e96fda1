/*
 * Builds a framed TV dialog around a caller's content view: it inflates a root layout, places it
 * centered in an SdkDialog, and moves the content view into the root's container. The builder's
 * constructor fixes the sizes, growing the requested width and height by the root layout's own
 * padding, which it then clears. The optional button setters reveal the left and right buttons.
 * show or showWithoutFocus then set the divider line and split margins, route focus from the
 * content to a button and show the dialog. Most layout changes are posted to the root view, so
 * they are applied on a later pass of the UI message queue.
 */
package com.baidu.tvgame.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.tvgame.R;
import com.baidu.tvgame.debug.Logger;
import com.baidu.tvgame.ui.SdkDialog;

/**
 * A holder for the static factory methods; all state lives in MetroDialogBuilder.
 */
final public class MetroDialog {
  
  // API
  public static MetroDialogBuilder create(Context context, View contentView, LayoutParams layoutParams) {
    return new MetroDialogBuilder(context, contentView, layoutParams);
  }
  
  /**
   * Wraps the two sizes in new LayoutParams; a WRAP_CONTENT or MATCH_PARENT width still makes the
   * constructor throw.
   */
  public static MetroDialogBuilder create(Context context, View contentView, int layoutWidth, int layoutHeight) {
    return create(context, contentView, new LayoutParams(layoutWidth, layoutHeight));
  }
  
  /**
   * Each builder owns one dialog, created in its constructor. A button field stays null until its
   * setter gets non-empty text, and having both null means the dialog has no button row.
   */
  public static final class MetroDialogBuilder {
    
    private View leftButton;
    private View rightButton;
    private RelativeLayout rootView;
    /**
     * The root's padding as inflated, recorded before it is cleared. It is added back as extra
     * size in the constructor and as margins in layoutAndShow.
     */
    private Rect padding;
    private Dialog dialog;
    
    private MetroDialogBuilder(Context context, View contentView, LayoutParams params) {
      
      // 加载ROOT VIEW
      rootView = (RelativeLayout) View.inflate(context, R.layout.metro_dialog_rootview, null);
      
      // 记录root view原有的padding
      padding = new Rect(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(),
          rootView.getPaddingBottom());
      
      // 清除padding
      rootView.setPadding(0, rootView.getPaddingTop(), 0, 0);
      
      // 初始化dialog
      dialog = new SdkDialog(context, R.style.metro_dialog_theme);
      // A transparent decor view means only the root layout's own background is drawn around the
      // content.
      dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
      FrameLayout dialogContent = new FrameLayout(context);
      // The dialog content is a wrap-content FrameLayout, and the root layout is centered inside
      // it.
      dialog.setContentView(dialogContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      
      // 如果参数为空
      if (params == null) {
        // With no params given, the view's own layout params are used, and then WRAP_CONTENT. A
        // WRAP_CONTENT width fails the check below, so this call only succeeds when the view's
        // params have an exact width. Whichever object is chosen is changed in place by the
        // additions below.
        params = contentView.getLayoutParams();
        if (params == null) {
          params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
      }
      
      // The same inner padding is put on all four sides of the content view further down.
      int contentPadding = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_45);
      // Only an exact width is allowed. For example, width 600 with root padding 20 on the left
      // and 20 on the right gives a root width of 640.
      if (params.width == LayoutParams.WRAP_CONTENT || params.width == LayoutParams.MATCH_PARENT
          || params.width == ViewGroup.LayoutParams.FILL_PARENT) {
        throw new IllegalArgumentException("MetroDialog's layout.width only support exactly size!");
      }
      else {
        params.width += padding.left + padding.right;
      }
      
      // A non-exact height only logs a warning and is kept; an exact height grows by the top and
      // bottom padding, so 300 with 30 and 40 becomes 370.
      if (params.height == LayoutParams.WRAP_CONTENT || params.height == LayoutParams.MATCH_PARENT
          || params.height == ViewGroup.LayoutParams.FILL_PARENT) {
        Logger.warn("MetroDialog", "MetroDialog's layout.height only support exactly size!");
      }
      else {
        params.height += padding.top + padding.bottom;
      }
      
      // Copies the adjusted width and height into FrameLayout params, so the root is centered at
      // that size.
      FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(params);
      contentParams.gravity = Gravity.CENTER;
      dialogContent.addView(rootView, contentParams);
      
      // 初始化content view
      FrameLayout dialogContainer = (FrameLayout) rootView.findViewById(R.id.metro_dialog_container);
      FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT);
      lparams.gravity = Gravity.CENTER;
      
      // A view can have only one parent, and addView throws if the view is still attached
      // elsewhere, so the view is detached first.
      ViewParent parent = contentView.getParent();
      if (parent instanceof ViewGroup) {
        
        // contentView 存在父亲View，则将contentView从其父亲view中删除
        ((ViewGroup) parent).removeView(contentView);
      }
      // Any padding the content view had before is replaced.
      contentView.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
      dialogContainer.addView(contentView, lparams);
      
    }
    
    // API
    public final MetroDialogBuilder setCancelable(boolean cancelable) {
      if (dialog != null) {
        dialog.setCancelable(cancelable);
      }
      return this;
    }
    
    public final MetroDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
      if (dialog != null) {
        dialog.setCanceledOnTouchOutside(cancel);
      }
      return this;
    }
    
    public final MetroDialogBuilder setOnKeyListener(OnKeyListener listener) {
      // Unlike the two setters above, this has no null check; the dialog is always assigned in the
      // constructor.
      dialog.setOnKeyListener(listener);
      return this;
    }
    
    /**
     * Null or empty text leaves the left button hidden and the field null. A click runs the
     * caller's listener first and then dismisses the dialog if it is showing. Calling this again
     * replaces the text and the listener.
     */
    public final MetroDialogBuilder setLeftButton(CharSequence text, final OnClickListener listener) {
      
      if (!TextUtils.isEmpty(text)) {
        if (rootView != null) {
          leftButton = rootView.findViewById(R.id.metro_dialog_left_btn);
          ((TextView) leftButton).setText(text);
          leftButton.setVisibility(View.VISIBLE);
          leftButton.setFocusable(true);
          leftButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onClick(view);
              }
              
              if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
              }
            }
          });
          
        }
      }
      
      return this;
    }
    
    /**
     * Mirrors setLeftButton for the right button, with the same empty-text and dismiss rules.
     */
    public final MetroDialogBuilder setRightButton(CharSequence text, final OnClickListener listener) {
      
      if (!TextUtils.isEmpty(text)) {
        if (rootView != null) {
          rightButton = rootView.findViewById(R.id.metro_dialog_right_btn);
          ((TextView) rightButton).setText(text);
          rightButton.setVisibility(View.VISIBLE);
          rightButton.setFocusable(true);
          rightButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onClick(view);
              }
              
              if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
              }
            }
          });
        }
      }
      
      return this;
    }
    
    /**
     * Does nothing when the dialog is already showing, so a second show call does not repeat the
     * layout changes.
     */
    private final void layoutAndShow(final boolean requestFocus) {
      
      if (dialog != null && !dialog.isShowing()) {
        
        // 判断button是否可用
        boolean buttonsVisible = true;
        // The buttons count as present when either setter was given text.
        if (leftButton == null && rightButton == null) {
          buttonsVisible = false;
        }
        
        // 更新布局
        final View line = rootView.findViewById(R.id.metro_dialog_line);
        final View split = rootView.findViewById(R.id.metro_dialog_btn_split);
        
        // 更新bottom marign
        final ViewGroup.LayoutParams splitParams = split.getLayoutParams();
        // The split gets the root's original bottom padding as its bottom margin, which returns
        // the space cleared in the constructor. The change is applied through a posted
        // updateViewLayout.
        if (splitParams instanceof RelativeLayout.LayoutParams) {
          ((RelativeLayout.LayoutParams) splitParams).bottomMargin = padding.bottom;
          rootView.post(new Runnable() {
            
            @Override
            public void run() {
              rootView.updateViewLayout(split, splitParams);
            }
          });
        }
        
        // 更新line margin
        final ViewGroup.LayoutParams layoutParams = line.getLayoutParams();
        // The line takes the cleared left and right padding as margins. When there are no buttons,
        // it is also pinned to the parent's bottom with the bottom padding as margin.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
          ((RelativeLayout.LayoutParams) layoutParams).leftMargin = padding.left;
          ((RelativeLayout.LayoutParams) layoutParams).rightMargin = padding.right;
          
          if (!buttonsVisible) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = padding.bottom;
          }
          
          rootView.post(new Runnable() {
            
            @Override
            public void run() {
              rootView.updateViewLayout(line, layoutParams);
            }
          });
        }
        
        // 更新控件显示状态
        if (buttonsVisible) {
          line.setVisibility(View.VISIBLE);
          split.setVisibility(View.VISIBLE);
          // With exactly one button, the split is pinned to the bottom and lined up with one edge
          // of the line. It aligns to the line's left edge when only the right button exists, and
          // to its right edge when only the left button exists.
          if (leftButton == null || rightButton == null) {
            ViewGroup.LayoutParams splitParams0 = split.getLayoutParams();
            if (splitParams0 instanceof RelativeLayout.LayoutParams) {
              final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splitParams0;
              params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              if (leftButton == null) {
                params.addRule(RelativeLayout.ALIGN_LEFT, R.id.metro_dialog_line);
              }
              else {
                params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.metro_dialog_line);
              }
              
              rootView.post(new Runnable() {
                
                @Override
                public void run() {
                  rootView.updateViewLayout(split, params);
                }
              });
            }
          }
        }
        
        // 更新content view focus
        int nextId = -1;
        // The left button is preferred as the focus target. With no button, nextId stays -1 and
        // the nextId > 0 check skips focus routing; otherwise every direction from the scroll view
        // leads to that button.
        if (leftButton != null) {
          nextId = leftButton.getId();
        }
        else if (rightButton != null) {
          nextId = rightButton.getId();
        }
        if (nextId > 0) {
          View contentView = rootView.findViewById(R.id.metro_dialog_scroll);
          if (contentView != null) {
            contentView.setNextFocusLeftId(nextId);
            contentView.setNextFocusRightId(nextId);
            contentView.setNextFocusUpId(nextId);
            contentView.setNextFocusDownId(nextId);
            contentView.setNextFocusForwardId(nextId);
          }
        }
        
        // Posted so the request runs after the dialog is shown. With requestFocus false, only the
        // left button's request is skipped: the right button still takes focus if it exists.
        rootView.post(new Runnable() {
          
          @Override
          public void run() {
            if (leftButton != null && requestFocus) {
              leftButton.requestFocus();
            }
            else if (rightButton != null) {
              rightButton.requestFocus();
            }
          }
        });
        
        // Shown last, after the layout edits have been queued on the root view.
        dialog.show();
      }
    }
    
    public final void show() {
      // Any exception from layout or show is printed and swallowed, so the caller gets no sign
      // that the dialog did not appear.
      try {
        layoutAndShow(true);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    public final void showWithoutFocus() {
      try {
        // Same as show, except that the left button does not request focus.
        layoutAndShow(false);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
