/*
 * Tree node for one router, built from the configuration its RouterContext fetches from the
 * router. It shows one icon shared by every instance, and closing it also closes that context.
 */
package com.cyvalio.admin.explorer.navigator;

import com.cyvalio.admin.mgmt.RouterContext;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class RouterNavigatorNode extends EntityNavigatorNode
{
    RouterContext context = null;
    static ImageIcon icon = new ImageIcon(RouterNavigatorNode.class.getResource("/com/cyvalio/admin/explorer/images/router.gif"));

    public RouterNavigatorNode(RouterContext context)
    {
        // getRouterConfigInstance blocks until the router replies, and it passes null here if the
        // request failed.
        super(context, context.getRouterConfigInstance(), null);
        this.context = context;
    }

    public ImageIcon getIcon()
    {
        return (icon);
    }

    public RouterContext getRouterContext()
    {
        return (context);
    }

    public DefaultMutableTreeNode getTreeNode()
    {
        return (treeNode);
    }

    public void close()
    {
        super.close();
        context.close();
    }
}
