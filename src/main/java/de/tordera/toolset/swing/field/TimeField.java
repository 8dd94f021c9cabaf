package de.tordera.toolset.swing.field;

import java.text.Format;
import java.text.SimpleDateFormat;

/** A JTextField implementation, that represents a HH:MM time value. */
public class TimeField extends FormattableField {

	/** Construct field using the specified text.
	 * @param text The init text.
	 */
	public TimeField(String text) {
		// Five columns fit "HH:mm".
		super(5, text);
	}

	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#createFormatter()
	 */
	protected Format createFormatter() {
		return new SimpleDateFormat("HH':'mm");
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
				valid = false;
				switch (i) {
					case 0: // first value digit
						valid = (ch[i] >= '0') && (ch[i] <= '9');
						break;

					// A first digit of 3 to 9 needs the colon next, so "35" is refused but "3:"
					// passes.
					case 1: // second value digit or a double point
						// A colon at index 1 allows a one-digit hour such as "9:30"; the later
						// cases then read the minutes one position earlier.
						if (ch[i] == ':')
							valid = true;
						else {
							// define correct digits
							if ((ch[i-1] == '0') || (ch[i-1] == '1'))
								valid = (ch[i] >= '0') && (ch[i] <= '9');
							else if (ch[i-1] == '2')
								valid = (ch[i] >= '0') && (ch[i] <= '3');
						}
						break;

					// Index 2 is either the colon after a two-digit hour or the first minute
					// digit, 0 to 5, after a one-digit hour.
					case 2: // double point
						if (ch[i] == ':')
							valid = !(ch[i-1] == ':');
						else
							if (ch[i-1] == ':')
								valid = (ch[i] >= '0') && (ch[i] <= '5');
						break;

					case 3: // first minute value digit
						if (ch[i-1] == ':')
							valid = (ch[i] >= '0') && (ch[i] <= '5');
						else
							valid = (ch[i] >= '0') && (ch[i] <= '9');
						break;

					case 4: // scond minute value digit
						// Only a two-digit hour reaches index 4, which needs the colon at index 2,
						// so "9:305" is refused.
						valid = (ch[i-2] == ':') &&
								(ch[i] >= '0') && (ch[i] <= '9');
						break;
				}

				if (!valid)
					break;
			}
		}
		
		return valid;
	}
	
	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#manipulate(String, String)
	 */
	protected String manipulate(String oldString, String newString) {
		// add : after input of 2 digits
		if ((oldString.length() == 2) && (oldString.charAt(1) != ':'))
			newString = newString + ":";
		// Typing the second hour digit inserts it with ":" appended, so "09" becomes "09:". After
		// "9:" nothing is added.
		return newString;
	}
}
