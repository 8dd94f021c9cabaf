/*
 * Shows one router entity as a navigator node and builds its subtree and menus from the entity's
 * own data. getChildren makes new nodes on each call, entity children first and then properties,
 * and build walks them recursively, storing each node's tree node through setTreeNode. update and
 * child then search those stored tree nodes, not the entities, so a node's subtree must be built
 * before an update can reach it. A command from a menu runs through run, which sets the
 * RouterContext's act context to this node's path, executes there and reports the result in a
 * modal dialog. PropertyNode sends "set" the same way through its owner.
 */
package com.cyvalio.admin.explorer.navigator;

import com.cyvalio.admin.mgmt.RouterContext;
import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.admin.protocol.MgmtUpdate;
import com.cyvalio.mgmt.Command;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.Property;
import com.cyvalio.util.SwiftUtilities;

import de.tordera.toolset.multiframe.MainFrame;
import de.tordera.toolset.multiframe.NavigatorFrame;
import de.tordera.toolset.multiframe.NavigatorNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The navigator node of a management entity of a router: its child entities and lists, then its
 * properties ("name = value"), and a popup menu of the entity's commands, which run on the router
 * through the RouterContext; the result is shown in a dialog. The router's updates (MgmtUpdate)
 * are applied to the entities and the tree.
 */
public class EntityNavigatorNode implements NavigatorNode
{
  static ImageIcon entityIcon = new ImageIcon(EntityNavigatorNode.class.getResource("/com/cyvalio/admin/explorer/images/entity.gif"));
  static ImageIcon listIcon = new ImageIcon(EntityNavigatorNode.class.getResource("/com/cyvalio/admin/explorer/images/entitylist.gif"));
  static ImageIcon propertyIcon = new ImageIcon(EntityNavigatorNode.class.getResource("/com/cyvalio/admin/explorer/images/property.gif"));

  RouterContext context = null;
  Entity entity = null;
  NavigatorNode parent = null;
  /** The names from the router down to this entity; null for the router itself. */
  String[] path = null;
  protected DefaultMutableTreeNode treeNode = null;

  public EntityNavigatorNode(RouterContext context, Entity entity, NavigatorNode parent)
  {
    this.context = context;
    this.entity = entity;
    this.parent = parent;
    // The path grows by one name per level: a parent path {"a"} and entity "b" give {"a","b"}. It
    // is computed only when the parent is an EntityNavigatorNode, so a node under the Routers root
    // keeps a null path.
    if (parent instanceof EntityNavigatorNode)
      path = SwiftUtilities.append(((EntityNavigatorNode) parent).path, new String[]{entity.getName()});
    // Called at construction, before the menu methods read the entity's command registry.
    if (entity != null)
      entity.createCommands();
  }

  public void setTreeNode(DefaultMutableTreeNode node) { treeNode = node; }
  public void setParent(NavigatorNode parent) { this.parent = parent; }
  public NavigatorNode getParent() { return parent; }
  public String getToolTipText() { return entity == null ? null : entity.getDescription(); }
  /**
   * A null entity also gets the entity icon.
   */
  public ImageIcon getIcon() { return entity instanceof EntityList ? listIcon : entityIcon; }
  public String toString() { return getLabel(); }

  public String getLabel()
  {
    // A null entity is shown this way and has no children, since getChildCount returns 0.
    if (entity == null)
      return "(unavailable)";
    // the entities of a list are known by their names, the others by their display names
    boolean named = entity.getParent() instanceof EntityList || entity.getParent() == null || entity.getDisplayName() == null;
    // The root entity (no parent) and entities without a display name also fall back to their
    // name.
    return named ? entity.getName() : entity.getDisplayName();
  }

  public int getChildCount()
  {
    // The count is entities plus properties, the same two groups getChildren returns.
    return entity == null ? 0 : entity.getEntities().size() + entity.getProperties().size();
  }

  public NavigatorNode[] getChildren()
  {
    // With no children this returns null, not an empty array, and build treats null as a leaf.
    if (getChildCount() == 0)
      return null;
    List children = new ArrayList();
    for (Iterator iter = entity.getEntities().values().iterator(); iter.hasNext();)
      children.add(new EntityNavigatorNode(context, (Entity) iter.next(), this));
    for (Iterator iter = entity.getProperties().values().iterator(); iter.hasNext();)
      children.add(new PropertyNode(this, (Property) iter.next()));
    return (NavigatorNode[]) children.toArray(new NavigatorNode[children.size()]);
  }

  private Command getCommand(String name)
  {
    // A linear search over the registry that returns the first command with this name, or null
    // when none matches.
    for (Iterator iter = entity.getCommandRegistry().getCommands().iterator(); iter.hasNext();)
    {
      Command command = (Command) iter.next();
      if (command.getName().equals(name))
        return command;
    }
    return null;
  }

  public String[] getMenuCommands()
  {
    if (entity == null)
      return null;
    List names = new ArrayList();
    for (Iterator iter = entity.getCommandRegistry().getCommands().iterator(); iter.hasNext();)
      names.add(((Command) iter.next()).getName());
    return (String[]) names.toArray(new String[names.size()]);
  }

  public String getMenuLabel(String command)
  {
    return getCommand(command).getDescription();
  }

  public boolean isMenuEnabled(String command)
  {
    return getCommand(command).isEnabled();
  }

  /**
   * Asks for the command's arguments and runs it on the router.
   */
  public void executeMenuCommand(String command)
  {
    // The command's pattern is the prompt. Cancel yields null and nothing runs; otherwise the
    // command name comes first, followed by the tokens of the input split on spaces.
    String arguments = JOptionPane.showInputDialog(null, getCommand(command).getPattern(), getLabel(), JOptionPane.QUESTION_MESSAGE);
    if (arguments != null)
      run(SwiftUtilities.append(new String[]{command}, SwiftUtilities.tokenize(arguments, " ")));
  }

  /**
   * Runs a command on the router at this entity and shows its result.
   *
   * @return true if the router accepted it
   */
  boolean run(String[] command)
  {
    // The act context is set to this entity's path before the command runs, and the same path goes
    // with execute.
    context.setActContext(path);
    String[] result = context.execute(path, entity, command);
    // A null result counts as success, and so does any result whose first line is not
    // AdminProtocol.ERROR.
    boolean ok = result == null || !AdminProtocol.ERROR.equals(result[0]);
    // For a null result on {"set","x","5"} the text is "Done: set x 5"; otherwise the result lines
    // are joined by newlines.
    String text = result == null ? "Done: " + SwiftUtilities.concat(command, " ") : SwiftUtilities.concat(result, "\n");
    JOptionPane.showMessageDialog(null, text, getLabel(), ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    return ok;
  }

  public void close()
  {
  }

  /**
   * @return the node of the child with this name (an entity, or else a property), or null
   */
  private NavigatorNode child(String name)
  {
    // The search uses the built tree nodes, so treeNode must already be set. Entity nodes match by
    // entity name and any other child is taken as a PropertyNode and matched by property name.
    // Entities come before properties, so on a name shared by both, the entity is found.
    for (Enumeration e = treeNode.children(); e.hasMoreElements();)
    {
      NavigatorNode node = (NavigatorNode) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
      if (node instanceof EntityNavigatorNode ? ((EntityNavigatorNode) node).entity.getName().equals(name)
          : ((PropertyNode) node).property.getName().equals(name))
        return node;
    }
    return null;
  }

  private static DefaultMutableTreeNode build(NavigatorNode node)
  {
    // The tree node and the navigator node point at each other, which is what child and update
    // rely on later.
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
    node.setTreeNode(treeNode);
    // The subtree is built eagerly: getChildren is called on every level down to the leaves.
    NavigatorNode[] children = node.getChildren();
    for (int i = 0; children != null && i < children.length; i++)
      treeNode.add(build(children[i]));
    return treeNode;
  }

  /**
   * Applies a change of the router's configuration, with a tree path from this node down, to
   * the entities and the tree.
   */
  public void update(MgmtUpdate update, DefaultTreeModel model)
  {
    EntityNavigatorNode target = this;
    String[] path = update.getTreePath();
    // Each path element must name an entity child. A missing name or a property ends the walk with
    // null, and the update is dropped. For {"a","b"} the target is child "b" of child "a" of this
    // node.
    for (int i = 0; path != null && i < path.length && target != null; i++)
    {
      NavigatorNode node = target.child(path[i]);
      target = node instanceof EntityNavigatorNode ? (EntityNavigatorNode) node : null;
    }
    if (target == null || target.entity == null)
      return;
    // The update's name is looked up among the target's children, and each branch below acts only
    // when that lookup found the matching kind of node.
    NavigatorNode node = target.child(update.getName());
    // An add is ignored when an entity node of that name already exists.
    if (update.getType() == MgmtUpdate.ENTITY_ADD && !(node instanceof EntityNavigatorNode))
    {
      Entity added = (Entity) update.getValue();
      target.entity.addEntity(added);
      // The index is taken after addEntity, so it is the last entity slot, ahead of the
      // properties. If the count went from 3 to 4, the node goes in at index 3 and two properties
      // move from indexes 3 and 4 to 4 and 5.
      model.insertNodeInto(build(new EntityNavigatorNode(context, added, target)), target.treeNode, target.entity.getEntities().size() - 1);
    } else if (update.getType() == MgmtUpdate.ENTITY_REMOVE && node instanceof EntityNavigatorNode)
    {
      target.entity.removeEntity(((EntityNavigatorNode) node).entity);
      // The entity and its tree node are both removed, so the model and the entity stay in step.
      model.removeNodeFromParent(((EntityNavigatorNode) node).treeNode);
    } else if (update.getType() == MgmtUpdate.PROPERTY_CHANGE && node instanceof PropertyNode)
    {
      Property property = ((PropertyNode) node).property;
      boolean readOnly = property.isReadOnly();
      try
      {
        // Read-only is cleared so the router's value is accepted even for a read-only property.
        // The flag is restored after the catch, so it is put back whether or not setValue throws.
        property.setReadOnly(false);
        property.setValue(update.getValue());
      } catch (Exception ignored)
      {
      }
      property.setReadOnly(readOnly);
      // The node is always refreshed, and its label re-reads the property's value.
      model.nodeChanged(((PropertyNode) node).treeNode);
    }
  }

  /** A property of the entity, shown as "name = value"; its menu sets it. */
  static class PropertyNode implements NavigatorNode
  {
    EntityNavigatorNode owner = null;
    Property property = null;
    DefaultMutableTreeNode treeNode = null;

    PropertyNode(EntityNavigatorNode owner, Property property)
    {
      this.owner = owner;
      this.property = property;
    }

    public void setTreeNode(DefaultMutableTreeNode node) { treeNode = node; }
    public void setParent(NavigatorNode parent) {}
    public NavigatorNode getParent() { return owner; }
    /**
     * The label is built on each call, so a nodeChanged on the tree node shows the current value.
     */
    public String getLabel() { return property.getName() + " = " + property.getValue(); }
    public String getToolTipText() { return property.getDescription(); }
    public ImageIcon getIcon() { return propertyIcon; }
    public int getChildCount() { return 0; }
    public NavigatorNode[] getChildren() { return null; }
    public String[] getMenuCommands() { return new String[]{"set"}; }
    public String getMenuLabel(String command) { return "Set " + property.getDisplayName(); }
    public boolean isMenuEnabled(String command) { return true; }
    public void close() {}
    public String toString() { return getLabel(); }

    public void executeMenuCommand(String command)
    {
      // The current value is preselected, and Cancel returns null.
      Object value = JOptionPane.showInputDialog(null, property.getDisplayName(), owner.getLabel(), JOptionPane.QUESTION_MESSAGE,
                                                 null, null, property.getValue());
      // The property is changed locally only when the router accepted the "set" command. If
      // conversion to the property's type or setValue throws, the local value stays as it was.
      if (value != null && owner.run(new String[]{"set", property.getName(), value.toString()}))
      {
        try
        {
          property.setValue(Property.convertToType(property.getType(), value.toString()));
        } catch (Exception ignored)
        {
        }
        // The tree is refreshed only when a main frame exists and this node has a tree node.
        if (MainFrame.getInstance() != null && treeNode != null)
          ((NavigatorFrame) MainFrame.getInstance().getNavigator()).getModel().nodeChanged(treeNode);
      }
    }
  }
}
