/*
 * A plain JTextField subclass that takes initial text and a column count.
 */
package org.zenvavio.swing;

import javax.swing.JTextField;

/**
 * A one-line text field.
 */
public class TextField
		extends JTextField {
	public TextField(String text, int columns) {
		super(text, columns);
	}
}
