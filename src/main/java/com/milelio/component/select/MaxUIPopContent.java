/*
 * Builds the drop-down panel of a select: a FrameLayout holding a MaxUIScrollView whose content is
 * a flexbox of option rows. The size string picks the row height and padding, and the font and
 * icon sizes of each row. setOptions sets the panel height for up to three visible rows and
 * rebuilds the rows and the check icons. Clicking a row shows only that row's check icon and
 * notifies selectListener.
 */
package com.milelio.component.select;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.scroll.MaxUIScrollView;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;

public class MaxUIPopContent extends ComponentLayout {

	/**
	 * Panel height in pixels as last set by setOptions; 0 until then.
	 */
	public int heightPx = 0;

	public SelectListener selectListener;

	public final int itemHeight;

	public final int itemPadding;

	public MaxUIScrollView scrollContainer;
	public MaxUIFlexbox contentLayout;

	public String emptyText;

	/**
	 * One check icon per option row, in row order; empty while the empty text is shown.
	 */
	public final List<MaxUIIcon> checkIcons = new ArrayList<>();
	public final String iconFamily;
	/**
	 * Compared with option values through TextUtils.equals, so a null value matches a null
	 * selection.
	 */
	public String selectedValue;
	public String size = "middle";

	/**
	 * size must not be null, because switching on a null String throws NullPointerException.
	 * Values other than "small" and "large" get the middle sizes.
	 */
	public MaxUIPopContent(MaxUIContext maxUIContext, String size, String iconFamily) {
		super(maxUIContext);
		this.iconFamily = iconFamily;
		this.size = size;
		switch (size) {
			case "small":
				itemHeight = Math.round(MaxUIDensityHelper.cal4AdaptScreen(44));
				itemPadding = Math.round(MaxUIDensityHelper.cal4AdaptScreen(12));
				break;
			case "large":
				itemHeight = Math.round(MaxUIDensityHelper.cal4AdaptScreen(76));
				itemPadding = Math.round(MaxUIDensityHelper.cal4AdaptScreen(20));
				break;
			case "middle":
			default:
				itemHeight = Math.round(MaxUIDensityHelper.cal4AdaptScreen(68));
				itemPadding = Math.round(MaxUIDensityHelper.cal4AdaptScreen(16));
				break;
		}
		initViews();
	}

	public final void initViews() {
		scrollContainer = new MaxUIScrollView(getMaxUIContext());
		scrollContainer.setBorderWidth(1);
		scrollContainer.setBackgroundColor("#FFFFFF");
		scrollContainer.setBorderColor("#E4E4E5");
		// Set after the scroll view's own setup, so the vertical bar is shown and stays visible
		// instead of fading.
		scrollContainer.scrollView.setVerticalScrollBarEnabled(true);
		scrollContainer.scrollView.setScrollbarFadingEnabled(false);

		contentLayout = new MaxUIFlexbox(getMaxUIContext());
		contentLayout.setWidthPercent(100);
		contentLayout.setPaddingHorizontal(MaxUIDensityHelper.cal4AdaptScreen(8));
		contentLayout.setPaddingVertical(MaxUIDensityHelper.cal4AdaptScreen(6));

		scrollContainer.add(contentLayout);

		((FrameLayout) getView()).removeAllViews();

		((FrameLayout) getView()).addView(scrollContainer.getView());
	}

	/**
	 * The visible row count is clamped to between 1 and 3: 5 options give 3 rows, and 0 options
	 * give 1 row for the empty text. The height is the adapted 16 plus rows times itemHeight.
	 */
	public void setOptions(List<SelectOption> options, String selectedValue) {
		int size = options == null ? 0 : options.size();
		this.selectedValue = selectedValue;
		int rows;
		if (size < 1) {
			rows = 1;
		} else if (size <= 3) {
			rows = size;
		} else {
			rows = 3;
		}

		float height = MaxUIDensityHelper.cal4AdaptScreen(16) + rows * itemHeight;
		setHeight(height);

		int heightPx = (int) MaxUIDensityHelper.scale2px(getDisplay(), height);
		this.heightPx = heightPx;

		// checkIcons is cleared together with the rows, so indexes always line up with rows.
		checkIcons.clear();
		contentLayout.removeAll();
		// Shows emptyText in a single row and returns before any option rows are built.
		if (size == 0) {
			//emptyLayout
			ComponentLayout<FlexboxLayout> container = new MaxUIFlexbox(getMaxUIContext());
			container.getNode().setAlignItems(YogaAlign.CENTER);
			container.getNode().setFlexDirection(YogaFlexDirection.ROW);
			container.setWidthPercent(100);
			container.setHeight(itemHeight);
			container.setPaddingHorizontal(itemPadding);
			contentLayout.add(container);

			MaxUIText text = new MaxUIText(getMaxUIContext());
			text.setHeightPercent(100);
			text.setValue(emptyText);
			text.setTextAlign("centerVertical");
			text.setTextColor("#1B202A");
			text.setMaxLines(1);
			text.setWidthAuto();
			text.setFlex(1);
			container.add(text);
			return;
		}
		for (int i = 0; i < size; i++) {
			SelectOption option = options.get(i);
			addOption(i, option);
		}
	}

	/**
	 * index is captured for the click handler, so it must match the row's position in checkIcons.
	 */
	public void addOption(final int index, final SelectOption option) {
		// Press turns the row grey and release makes it transparent; both return false.
		ComponentLayout<FlexboxLayout> container = new MaxUIFlexbox(getMaxUIContext());
		container.getNode().setAlignItems(YogaAlign.CENTER);
		container.getNode().setFlexDirection(YogaFlexDirection.ROW);
		container.setWidthPercent(100);
		container.setHeight(itemHeight);
		container.setPaddingHorizontal(itemPadding);
		container.setOnPressCallback(component -> {
			component.setBackgroundColor("#e4e4e5");
			return false;
		});

		container.setOnReleaseFunc(view -> {
			view.setBackgroundColor(Color.TRANSPARENT);
			return false;
		});

		container.setOnClickListener(v -> onOptionClicked(index, option, v));

		contentLayout.add(container);

		MaxUIText text = new MaxUIText(getMaxUIContext());
		text.setValue(option.getLabel());
		text.setTextAlign("centerVertical");
		text.setTextColor("#1B202A");
		text.setMaxLines(1);
		text.setFlex(1);

		MaxUIIcon icon = new MaxUIIcon(getMaxUIContext());
		icon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(32));
		icon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(32));
		// The check shows only on the row whose value equals selectedValue at build time.
		if (TextUtils.equals(selectedValue, option.getValue())) {
			icon.setVisibility("visible");
		} else {
			icon.setVisibility("gone");
		}
		icon.setColor(iconFamily);
		icon.setIconSource("kit-check");
		// These sizes replace the 32 set just above for every size except small.
		switch (size) {
			case "small":
				text.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24));
				icon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(32));
				icon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(32));
				break;
			case "large":
				text.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(28, 16));
				icon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(40));
				icon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(40));
				break;
			case "middle":
			default:
				text.setFontSize(MaxUIDensityHelper.cal4AdaptScreen(24, 14));
				icon.setWidth(MaxUIDensityHelper.cal4AdaptScreen(36));
				icon.setHeight(MaxUIDensityHelper.cal4AdaptScreen(36));
				break;
		}
		// Added in call order, so positions in checkIcons match row indexes when rows come from
		// setOptions.
		checkIcons.add(icon);
		container.add(text);
		container.add(icon);
	}

	@Override
	public View onCreateView() {
		return new FrameLayout(getAndroidContext());
	}

	/**
	 * Only icon visibility changes here. selectedValue stays as it was, so it affects only rows
	 * built by a later setOptions or addOption.
	 */
	private void onOptionClicked(int index, SelectOption option, View v) {
		for (int i = 0; i < checkIcons.size(); i++) {
			if (i == index) {
				checkIcons.get(i).setVisibility("visible");
			} else {
				checkIcons.get(i).setVisibility("gone");
			}
		}
		// Any SelectListener implementation is notified here.
		if (selectListener != null) {
			selectListener.onOptionSelected(index, option);
		}
	}

	public interface SelectListener {
		void onOptionSelected(int position, SelectOption option);
	}
}
