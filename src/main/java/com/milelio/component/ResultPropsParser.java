/*
 * Applies result-screen props after the base parser. Title and subtitle go to their text views,
 * and status chooses the icon.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.result.Result;
import com.milelio.core.Component;
import com.milelio.core.ui.MaxBasePropsParser;

public class ResultPropsParser extends MaxBasePropsParser {

  @Override
  public void handlerProp(Component<? extends View> component, String key, Object value) {
    super.handlerProp(component, key, value);

    Result result = (Result) component;

    if ("title".equals(key)) {
      result.titleText.applyText(value);
    } else if ("subTitle".equals(key)) {
      result.descriptionText.applyText(value);
    } else if ("status".equals(key)) {

      // A non-string status, null included, counts as "success". Any string other than info,
      // warning or error also reaches the success icon through the default branch.
      String status = value instanceof String ? (String) value : "success";

      switch (status) {
        case "info":
          result.iconView.setImageResource(R.drawable.reuslt_info);
          break;
        case "warning":
          result.iconView.setImageResource(R.drawable.result_warning);
          break;
        case "error":
          result.iconView.setImageResource(R.drawable.result_error);
          break;
        default:
          result.iconView.setImageResource(R.drawable.result_success);
          break;
      }

    }
  }
}
