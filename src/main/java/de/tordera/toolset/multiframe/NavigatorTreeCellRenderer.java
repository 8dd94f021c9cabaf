/*
 * Draws each tree cell with the default look, then swaps in the wrapped NavigatorNode's own icon
 * when it has one.
 */
package de.tordera.toolset.multiframe;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class NavigatorTreeCellRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent (JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		Component c = super.getTreeCellRendererComponent(tree, value, sel,
				expanded, leaf, row, hasFocus);

		DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) value;
		NavigatorNode node = (NavigatorNode)tnode.getUserObject();
		
		// A null icon keeps whatever the superclass chose, such as the leaf icon set from
		// navigator.leaficon.
		ImageIcon icon = node.getIcon();
		if(icon != null) {
			JLabel l = (JLabel)c;
			l.setIcon(icon);
		}

		return c;
	}
}
