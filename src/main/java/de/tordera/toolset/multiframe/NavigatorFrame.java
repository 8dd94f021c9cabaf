/*
 * Builds a window showing a tree of NavigatorNode objects from a NodeFactory, set up from
 * "navigator.*" keys in the base properties. The constructor sets the icon and title first, then
 * builds the tree. Each NavigatorNode becomes the user object of a DefaultMutableTreeNode and is
 * linked back to it through setTreeNode. The node under the mouse supplies the tooltip, and a
 * click that is not a plain left click opens a popup of the selected node's commands, which are
 * sent back to that node. Public methods find nodes by label, remove or move them through the
 * DefaultTreeModel, and run commands by label.
 */
package de.tordera.toolset.multiframe;

import de.tordera.toolset.prop.StructuredProperties;
import de.tordera.toolset.swing.util.ObjectActionListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

public class NavigatorFrame extends JFrame {

	/**
	 * Keys are built as PROP_PREFIX + "." + part, e.g. "navigator.icon"; PROP_SEPARATOR is instead
	 * compared with menu command strings.
	 */
	public static final String	PROP_PREFIX		 = "navigator";
	public static final String	PROP_ICON		 = "icon";
	public static final String	PROP_LEAFICON	 = "leaficon";
	public static final String	PROP_TITLE		 = "title";
	public static final String	PROP_SEPARATOR	 = "separator";

	StructuredProperties		prop			 = null;

	NodeFactory					nodeFactory		 = null;
	NavigatorNode				rootNavNode		 = null;
	DefaultTreeCellRenderer		renderer		 = null;

	JTree						tree			 = null;
	DefaultMutableTreeNode		rootNode		 = null;

	public NavigatorFrame (StructuredProperties prop, NodeFactory factory) {
		this(prop, factory, null);
	}

	public NavigatorFrame (StructuredProperties prop, NodeFactory factory, DefaultTreeCellRenderer aRenderer) {
		super();

		this.prop = prop;
		nodeFactory = factory;
		this.renderer = aRenderer;

		// Order matters: prop must already be set for both calls, and createLayout also needs
		// nodeFactory and renderer assigned.
		createIconAndTitle();
		createLayout();
	}

	private void createIconAndTitle () {
		String iconFile = (String) prop.getBaseProperties().get(PROP_PREFIX + "." + PROP_ICON);
		if (iconFile != null) {
			// Class.getResource resolves the path relative to the runtime class's package unless
			// it starts with "/".
			ImageIcon icon = new ImageIcon(this.getClass().getResource(iconFile));
			setIconImage(icon.getImage());
		}

		String title = (String) prop.getBaseProperties().get(PROP_PREFIX + "." + PROP_TITLE);
		if (title != null) {
			setTitle(title);
		}
	}

	private void createLayout () {
		Container c = getContentPane();
		getContentPane().setLayout(new BorderLayout());

		rootNavNode = nodeFactory.createRootNode();
		rootNode = new DefaultMutableTreeNode(rootNavNode);
		// The root NavigatorNode is wrapped here but never gets setTreeNode; only descendants
		// added by createNodes do.
		if (rootNavNode.getChildCount() > 0) {
			createNodes(rootNode, rootNavNode);
		}
		tree = new JTree(rootNode) {
			// Returning null hides the tooltip when the pointer is over no row; otherwise the node
			// under the pointer gives its own text.
			public String getToolTipText (MouseEvent evt) {
				int row = getRowForLocation(evt.getX(), evt.getY());
				if (row == -1)
					return null;
				NavigatorNode node = (NavigatorNode) ((DefaultMutableTreeNode) getPathForLocation(evt.getX(), evt.getY())
						.getLastPathComponent()).getUserObject();
				return node.getToolTipText();
			}
		};
		// A JTree shows no tooltips until it is registered with the shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(tree);

		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked (MouseEvent evt) {
				// a plain left click (modifiers == 16) does not open the popup menu
				if (evt.getModifiers() == 16) {
					return;
				}
				// The menu is built for the lead selected row, not necessarily the row under the
				// click; the click only positions it.
				int index = tree.getLeadSelectionRow();
				if (index < 0) {
					return;
				}

				DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) (tree.getPathForRow(index)).getLastPathComponent();
				if (tnode != null) {
					NavigatorNode node = (NavigatorNode) tnode.getUserObject();
					String[] commands = node.getMenuCommands();
					// do not show menu if there are not any elements
					if (commands == null) {
						return;
					}

					// create menu
					JPopupMenu menu = new JPopupMenu();

					for (int i = 0; i < commands.length; i++) {
						// two different modes: separator or add item to menu
						if (commands[i].equals(NavigatorFrame.PROP_SEPARATOR)) {
							menu.addSeparator();
						} else {
							JMenuItem item = new JMenuItem(node.getMenuLabel(commands[i]));
							item.setActionCommand(commands[i]);
							item.setEnabled(node.isMenuEnabled(commands[i]));
							// Each item keeps its own node, so the command runs on the node
							// selected when the menu was built, even if the selection changes
							// later.
							item.addActionListener(new ObjectActionListener(node) {
								public void actionPerformed (ActionEvent evt) {
									String command = evt.getActionCommand();
									((NavigatorNode) getObject()).executeMenuCommand(command);
								}
							});
							menu.add(item);
						}
					}

					// show menu
					if (menu != null) {
						menu.show(tree, evt.getX(), evt.getY());
					} // if
				} // if
			} // mouseClicked
		});
		// A renderer passed by the caller is kept and still receives the configured leaf icon.
		if (this.renderer == null) {
			this.renderer = new NavigatorTreeCellRenderer();
		}

		String leafIcon = (String) prop.getBaseProperties().get(PROP_PREFIX + "." + PROP_LEAFICON);
		if (leafIcon != null) {
			this.renderer.setLeafIcon(new ImageIcon(this.getClass().getResource(leafIcon)));
		}
		tree.setCellRenderer(this.renderer);
		JScrollPane scroller = new JScrollPane(tree);
		c.add(scroller, BorderLayout.CENTER);
	}

	/**
	 * Works depth-first: a child's subtree is filled in before the child is attached to root, and
	 * sibling order follows getChildren. Children are only descended when getChildCount is
	 * positive.
	 */
	protected void createNodes (DefaultMutableTreeNode root, NavigatorNode parentNode) {
		NavigatorNode[] children = parentNode.getChildren();
		if (children == null) {
			return;
		}

		for (int i = 0; i < children.length; i++) {
			NavigatorNode node = children[i];
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
			node.setTreeNode(treeNode);

			if (children[i].getChildCount() > 0) {
				createNodes(treeNode, node);
			} // if

			root.add(treeNode);
		}
	}

	public JTree getTree () {
		return tree;
	}

	public DefaultTreeModel getModel () {
		// The cast holds because a JTree built from a root TreeNode creates a DefaultTreeModel.
		return (DefaultTreeModel) tree.getModel();
	}

	protected DefaultMutableTreeNode getRootNode () {
		return rootNode;
	}

	protected NavigatorNode getRootNavigatorNode () {
		return rootNavNode;
	}

	/**
	 * Pre-order search comparing nodeLabel with toString(), which DefaultMutableTreeNode takes
	 * from its user object, not from getLabel. The first match wins, so with two nodes labelled
	 * "A" the one reached first is returned; null means no match.
	 */
	private DefaultMutableTreeNode lookupNode (DefaultMutableTreeNode parent, String nodeLabel) {
		DefaultMutableTreeNode foundNode = null;
		if (parent.toString().equals(nodeLabel)) {
			foundNode = parent;
		} else if (parent.getChildCount() > 0) {
			Enumeration e = parent.children();
			while (e.hasMoreElements() && foundNode == null) {
				DefaultMutableTreeNode child = lookupNode((DefaultMutableTreeNode) e.nextElement(), nodeLabel);
				if (child != null) {
					foundNode = child;
				}
			}
		} // if

		return foundNode;
	}

	public DefaultMutableTreeNode findNode (String label) {
		return lookupNode(rootNode, label);
	}

	public void removeNode (DefaultMutableTreeNode node) {
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		// Going through the model fires the removal event that updates the JTree; the node must
		// have a parent.
		model.removeNodeFromParent(node);
	}

	/**
	 * Moves destNode under the node labelled destinationNodeLabel; if no such node exists,
	 * destNode is removed from the tree instead.
	 */
	public void moveNode (String destinationNodeLabel, DefaultMutableTreeNode destNode) {
		DefaultMutableTreeNode oldParentNode = (DefaultMutableTreeNode) destNode.getParent();
		DefaultMutableTreeNode parentNode = findNode(destinationNodeLabel);
		if (parentNode != null) {
			// add node to the parentNode
			parentNode.add(destNode);

			// fix references from the NavigatorNode
			NavigatorNode nNode = (NavigatorNode) destNode.getUserObject();
			nNode.setParent((NavigatorNode) parentNode.getUserObject());
			nNode.setTreeNode(destNode);

			// update tree model
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			// Both parents are refreshed because add changed the structure directly rather than
			// through the model, so the JTree got no event.
			model.nodeStructureChanged(oldParentNode);
			model.nodeStructureChanged(parentNode);
		} else {
			removeNode(destNode);
		}
	}

	/**
	 * Runs a command the way the popup would, on the node found by label; an unknown label does
	 * nothing.
	 */
	public void executeMenuCommand (String pNodeLabel, String pCommand) {
		DefaultMutableTreeNode node = findNode(pNodeLabel);
		if (node == null) {
			return;
		}
		
		((NavigatorNode)node.getUserObject()).executeMenuCommand(pCommand);
	}
}
