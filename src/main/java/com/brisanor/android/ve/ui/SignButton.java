/*
 * A BaseActionButton whose only change is supplying R.layout.sign_button_layout as its layout; the
 * three constructors just forward the standard view arguments.
 */
package com.brisanor.android.ve.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.brisanor.android.cmn.ui.BaseActionButton;
import com.brisanor.android.ve.R;

/**
 * The welcome screen's sign-in button: a BaseActionButton with its own, larger layout.
 */
public class SignButton extends BaseActionButton
{

  public SignButton(final Context context)
  {
    super(context);
  }

  public SignButton(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  public SignButton(final Context context, final AttributeSet attrs, final int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int getLayoutID()
  {
    // Called by BaseActionButton to pick the layout it uses for this button.
    return R.layout.sign_button_layout;
  }
}
