package de.tordera.toolset.swing.util;

import javax.swing.JToolTip;

/**
 * ToolTip, der mehrzeiligen Text ueber
 * <code>MultiLineToolTipUI</code> darstellt.
 *
 * */
public class MultiLineToolTip extends JToolTip {
	/**
	 * Installs the multi-line UI per instance, so the look-and-feel default tooltip UI is
	 * replaced.
	 */
	public MultiLineToolTip() {
		super();
		setUI(new MultiLineToolTipUI());
	}
}
