package de.tordera.toolset.swing.field;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;

/** A JTextField implementation, that accepts only integers. */
public class WholeNumberField extends FormattableField {
	/**
	 * This initializer runs after the superclass constructor. That constructor only checks empty
	 * text, which never reads this flag.
	 */
	boolean negativeAllowed = true;

	/** Construct field using the spezified width and text.
	 * @param value The init value.
	 * @param columns The field with in characters.
	 */
	public WholeNumberField(int value, int columns) {
		this(value, columns, true);
	}

	/** Construct field using the spezified width and text.
	 * @param value The init value.
	 * @param columns The field with in characters.
	 * @param negativeAllowed false, if negative values are not allowed.
	 */
	public WholeNumberField(int value, int columns, boolean negativeAllowed) {
		super(columns, null);
		this.negativeAllowed = negativeAllowed;
		// Runs after negativeAllowed is set. A negative value is refused with a beep when
		// negatives are off, and the field stays empty.
		setValue(value);
	}

	public int getValue() {
		int retVal = 0;
		try {
			// getText gives null for unparseable content, so empty text, a lone "-" or a value
			// outside int range all yield 0.
			retVal = Integer.parseInt(getText());
		} catch (Exception e) {
		}
		return retVal;
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#createFormatter()
	 */
	protected Format createFormatter() {
		NumberFormat format = new DecimalFormat("#;-#");
		format.setParseIntegerOnly(true);
		return format;
	}

	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#checkFormat(String)
	 */
	protected boolean checkFormat(String text) {
		boolean valid = false;
		char[] chars = text.toCharArray();

		if (chars.length == 0)
			valid = true;

		else if (chars.length <= getColumns() - 1) {
			// Length is capped at one less than the columns, the '-' included: with 5 columns at
			// most 4 characters, such as "-123".
			for (int i = 0; i < chars.length; i++) {
				// a leading '-' is accepted, if negative values are allowed
				if (i == 0 && chars[0] == '-' && negativeAllowed)
					valid = true;

				else
					valid = chars[i] >= '0' && chars[i] <= '9';

				if (!valid)
					break;
			}
		} else {
			valid = false;
		}
		return valid;
	}
}
