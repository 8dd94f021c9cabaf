package de.tordera.toolset.swing.field;

import java.text.Format;

/** A JTextField implementation, that prohibits the input of ' ' (white space). */
public class NoBlankField extends FormattableField {
	
	/** Construct field using the specified text.
	 * @param text The init text.
	 * @param columns Width of column that is used.
	 */
	public NoBlankField(String text, int columns) {
		super(columns, text);
	}

	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#createFormatter()
	 */
	protected Format createFormatter() {
		// No formatter, so getText returns the content unchanged.
		return null;
	}

	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#checkFormat(String)
	 */
	protected boolean checkFormat(String text) {
		boolean valid = false;
		char ch[] = text.toCharArray();

		// empty is allowed
		if (ch.length == 0)
			valid = true;

		else {
			// check every single letter
			for (int i = 0; i < ch.length; i++) {
				// Only the space character is refused; tabs and other whitespace pass.
				valid = ch[i] != ' ';
	
				if (!valid)
					break;
			}
		}
		
		return valid;
	}
}
