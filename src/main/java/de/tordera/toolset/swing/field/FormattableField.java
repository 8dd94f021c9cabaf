package de.tordera.toolset.swing.field;

import java.awt.Toolkit;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** A JTextField implementation, which text may be automatically manipulated during editing. */
public abstract class FormattableField extends JTextField {
	Toolkit toolkit;
	Format formatter;

	/** Construct field using the specified width and text.
	 * @param columns The field with in characters.
	 * @param text The init text.
	 */
	public FormattableField(int columns, String text) {
		super(columns);
		// toolkit must be assigned before setText, which beeps through it when the initial text is
		// refused.
		toolkit = Toolkit.getDefaultToolkit();
		// This runs inside the superclass constructor, so an override must not rely on subclass
		// fields, which are not yet initialized.
		formatter = createFormatter();
		// A refused initial text leaves the field empty.
		setText(text);
	}

	/**
	 * @see javax.swing.text.JTextComponent#getText()
	 */
	public String getText() {
		// Returns null when the formatter cannot parse the content, an empty field included for
		// the date and time formats. Without a formatter the raw text is returned.
		String text = null;
		try {
			if (formatter != null)
				formatter.parseObject(super.getText());
			text = super.getText();
		} catch (ParseException e) {
			
		}
		return text;
	}

	/**
	 * @see javax.swing.text.JTextComponent#setText(String)
	 */
	public void setText(String text) {
		if (text == null) {
			text = "";
		}
		// check text
		if (checkFormat(text)) {
			// This goes through the document's remove and insertString, so the text is checked
			// again there and may be changed by manipulate.
			super.setText(text);
		} else {
			toolkit.beep();
		}
	}

	/** Construct the format object used to verify the field content.
	 * @return The format object used by the implementation.
	 */
	protected abstract Format createFormatter();
	
	/** Used to verify entered text.
	 * @param newString The complete new content of the field.
	 * @return true, if the content is in the correct format; falls otherwise
	 */
	protected abstract boolean checkFormat(String newString);

	/** Used to manipulate the user input.
	 * @param formerString The complete former content of the field.
	 * @param newString    The complete content after the user input.
	 * @return The new (manipulated) content of the field.
	 */
	protected String manipulate(String formerString, String newString) {
		return newString;
	}
	
	protected Document createDefaultModel() {
		// Both arguments are this field; the document calls back into it for checking and beeping.
		return new FormattableFieldDocument(this, this);
	}

	///////////////////////////////////////////////////////////////

	protected static class FormattableFieldDocument extends PlainDocument {
		FormattableField field;
		private final FormattableField outer;

		// constructor
		public FormattableFieldDocument(FormattableField outer, FormattableField field) {
			super();
			this.outer = outer;
			this.field = field;
		}

		/**
		 * @see javax.swing.text.AbstractDocument#insertString(int, String, javax.swing.text.AttributeSet)
		 */
		public void insertString(int offset, String text, AttributeSet attrSet)
				throws BadLocationException {
			// modify
			String formerString;
			String newString;

			if (text == null)
				text = "";

			// generate string
			formerString = getText(0, getLength());
			// es is the full content as it would read after the insert. Only that whole string is
			// checked, never the typed text alone.
			String es = formerString.substring(0, offset)
					+ text
					+ formerString.substring(offset, formerString.length());
			
			if (field.checkFormat(es)) {
				// The result replaces the typed text and is inserted without a second checkFormat
				// call.
				newString = field.manipulate(es,text);
				super.insertString(offset, newString, attrSet);
			} else {
				outer.toolkit.beep();
			}
		}

		/**
		 * @see javax.swing.text.AbstractDocument#remove(int, int)
		 */
		public void remove(int offset, int length) throws BadLocationException {
			// modify
			String formerString;

			// generate string
			formerString = getText(0, getLength());
			// Deleting is checked too, so removing the dot from "12.03" is refused with a beep.
			String es = formerString.substring(0, offset) +
						formerString.substring(offset+length, formerString.length());
			
			if (field.checkFormat(es))
				super.remove(offset, length);
			else
				outer.toolkit.beep();
		}
	}
}
