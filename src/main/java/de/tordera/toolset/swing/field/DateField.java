package de.tordera.toolset.swing.field;

import java.text.Format;
import java.text.SimpleDateFormat;

/** A JTextField implementation, that represents a dd.MM.yyyy date. */
public class DateField extends FormattableField {

	/** Construct field using the spezified text.
	 * @param text The init text.
	 */
	public DateField(String text) {
		// Ten columns fit exactly "dd.MM.yyyy".
		super(10, text);
	}

	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#createFormatter()
	 */
	protected Format createFormatter() {
		return new SimpleDateFormat("dd'.'MM'.'yyyy");
	}

	/**
	 * @see de.tordera.toolset.swing.field.FormattableField#checkFormat(String)
	 */
	protected boolean checkFormat(String text) {
		// Each position is checked on its own, so any prefix of a valid date passes while typing.
		// Characters past index 9 match no case and leave valid false, so longer text is refused.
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
					// check day
					case 0: // first day value digit
						valid = (ch[i] >= '0') && (ch[i] <= '3');
						break;
						
					case 1: // second day value digit
						// A day starting with 3 allows only 0 or 1 as its second digit, so 32 to
						// 39 are refused at once, and day 00 is no day.
						if (ch[i-1] == '3')
							if (ch[i] > '1')
								return false;
						valid = (ch[i] >= (ch[i-1] == '0' ? '1' : '0')) && (ch[i] <= '9');
						break;
					
					case 2: // dot separator
						valid = (ch[i] == '.');
						break;
	
					// check month
					case 3: // first month value digit
						valid = (ch[i] >= '0') && (ch[i] <= '1');
						break;
	
					case 4: // second month value digit
						// special check for first 09 digit
						if (ch[i-1] == '0')
							valid = (ch[i] >= '1') && (ch[i] <= '9');
						// all other enter one of 01..12 digits
						else
							valid = (ch[i] >= '0') && (ch[i] <= '2');
						break;
	
					// check year
					case 5: // dot separator
						valid = (ch[i] == '.');
						break;
					case 6: // first value digit
						valid = (ch[i] >= '2') && (ch[i] <= '9');
						break;
	
					case 7: // second value digit
						valid = (ch[i] >= '0') && (ch[i] <= '9');
						break;
	
					case 8: // third value digit
						valid = (ch[i] >= '0') && (ch[i] <= '9');
						break;
	
					case 9: // fourth value digit
						valid = (ch[i] >= '0') && (ch[i] <= '9');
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
		// add a . after the day and month
		if ((oldString.length() == 2) && (oldString.charAt(1) != '.'))
			newString += ".";
		else if ((oldString.length() == 5) && (oldString.charAt(4) != '.'))
			newString += ".";
		// The first argument is the whole content after the insert, and the result is what gets
		// inserted. Typing 1 then 2 inserts "2." and the field reads "12.".
		return newString;
	}
}
