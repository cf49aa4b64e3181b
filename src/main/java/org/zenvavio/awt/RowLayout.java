/*
 * Implements an AWT layout manager that places all of a container's components in one row at their
 * preferred sizes. It keeps no state per component, so the add and remove callbacks do nothing and
 * every layout rereads the container's children. layoutContainer calls preferredLayoutSize to size
 * the row, then shares out the free space by the two alignments.
 */
package org.zenvavio.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out components side by side in one row at their preferred sizes, gap pixels apart. The
 * row sits in its container, and each component in the row, as the alignments say: 0 at the
 * left or top, 0.5 in the middle, 1 at the right or bottom.
 */
public class RowLayout
		implements LayoutManager {
	private final int gap;
	private final float horizontalAlignment;
	private final float verticalAlignment;
	public RowLayout(int gap, float horizontalAlignment, float verticalAlignment) {
		this.gap = gap;
		this.horizontalAlignment = horizontalAlignment;
		this.verticalAlignment = verticalAlignment;
	}
	public strictfp void addLayoutComponent(String name, Component comp) {
	}
	public strictfp void removeLayoutComponent(Component comp) {
	}
	public strictfp Dimension preferredLayoutSize(Container parent) {
		final Insets insets = parent.getInsets();
		final Component[] comps = parent.getComponents();
		// Three components have two gaps, and an empty container gets width 0 rather than -gap;
		// widths 10, 20 and 30 with gap 5 give 70 before the insets.
		final Dimension size = new Dimension(gap * Math.max(0, comps.length - 1), 0);
		for (int i = 0; i < comps.length; i++) {
			final Dimension d = comps[i].getPreferredSize();
			size.width += d.width;
			size.height = Math.max(size.height, d.height);
		}
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;
		return size;
	}
	public strictfp Dimension minimumLayoutSize(Container parent) {
		// Components are never shrunk, so the minimum is the preferred size.
		return preferredLayoutSize(parent);
	}
	public strictfp void layoutContainer(Container parent) {
		final Insets insets = parent.getInsets();
		final Dimension row = preferredLayoutSize(parent);
		// The free width is shared out by the alignment: a parent 200 wide, a row 70 wide and
		// alignment 0.5 put the row 65 pixels in from the left inset.
		int x = insets.left + (int) ((parent.getWidth() - row.width) * horizontalAlignment);
		final int y = insets.top + (int) ((parent.getHeight() - row.height) * verticalAlignment);
		// This is the tallest component's height, because row.height includes the insets.
		final int rowHeight = row.height - insets.top - insets.bottom;
		final Component[] comps = parent.getComponents();
		for (int i = 0; i < comps.length; i++) {
			final Dimension d = comps[i].getPreferredSize();
			// Each component is placed within the row's height using the same vertical alignment.
			comps[i].setBounds(x, y + (int) ((rowHeight - d.height) * verticalAlignment), d.width,
					d.height);
			x += d.width + gap;
		}
	}
}
