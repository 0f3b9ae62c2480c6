package com.telrilio.english.widget;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A BottomSheetDialog that always opens fully expanded and closes without a half-open stop, so
 * tall content is shown whole.
 */
public class FullBottomSheetDialog extends BottomSheetDialog {

  public FullBottomSheetDialog(Context context) {
    super(context);
  }

  @Override
  protected void onStart() {
    super.onStart();
    getBehavior().setSkipCollapsed(true);
    getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
  }
}
