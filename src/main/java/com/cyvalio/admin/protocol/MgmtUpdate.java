/*
 * Serializable record of one change in a management tree: a type code, the path to the changed
 * node, a name and a value, all set at construction. equals counts only property changes on the
 * same name and path as equal, ignoring the value. toString gives a one-line text of the type,
 * name and path.
 */
package com.cyvalio.admin.protocol;

import com.cyvalio.util.SwiftUtilities;

import java.io.Serializable;

public class MgmtUpdate implements Serializable
{
    /**
     * Type codes 0 to 4. The constructor does not check that type is one of them.
     */
    public static final int ENTITY_ADD = 0;
    public static final int ENTITY_REMOVE = 1;
    public static final int PROPERTY_CHANGE = 2;
    public static final int SWIFTLET_ADD = 3;
    public static final int SWIFTLET_REMOVE = 4;

    int type = ENTITY_ADD;
    String[] treePath = null;
    String name = null;
    Object value = null;

    public MgmtUpdate(int type, String[] treePath, String name, Object value)
    {
        this.type = type;
        this.treePath = treePath;
        this.name = name;
        this.value = value;
    }

    public int getType()
    {
        return (type);
    }

    public String[] getTreePath()
    {
        return (treePath);
    }

    public String getName()
    {
        return (name);
    }

    public Object getValue()
    {
        return (value);
    }

    /**
     * Takes an MgmtUpdate parameter, so calls where the argument's static type is Object use
     * Object.equals instead.
     */
    public boolean equals(MgmtUpdate other)
    {
        // Any pair that is not two PROPERTY_CHANGE updates gives false, so two identical
        // ENTITY_ADD updates are unequal.
        if (type == other.getType() && type == PROPERTY_CHANGE)
        {
            if (!name.equals(other.getName()))
            {
                return false;
            }
            String[] otherTreePath = other.getTreePath();
            // The paths must be both null or both non-null. Two null paths with equal names count
            // as equal.
            if ((treePath == null && otherTreePath != null) || (treePath != null && otherTreePath == null))
            {
                return false;
            }
            if (treePath == null)
            {
                return true;
            }
            if (treePath.length != otherTreePath.length)
            {
                return false;
            }

            // Element-wise comparison: {"a","b"} against {"a","c"} fails at index 1.
            for (int i = 0; i < treePath.length; i++)
            {
                if (!treePath[i].equals(otherTreePath[i]))
                {
                    return false;
                }
            }
        } else
        {
            return (false);
        }
        return (true);
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        // SWIFTLET_REMOVE and unknown codes match no case, so their text is only a space and the
        // path. PROPERTY_CHANGE named x gives 'PROPERTY_CHANGE x ' followed by the path joined
        // with '/'.
        switch (type)
        {
            case ENTITY_ADD:
                b.append("ENTITY_ADD ");
                b.append(name);
                break;
            case ENTITY_REMOVE:
                b.append("ENTITY_REMOVE ");
                b.append(name);
                break;
            case PROPERTY_CHANGE:
                b.append("PROPERTY_CHANGE ");
                b.append(name);
                break;
            case SWIFTLET_ADD:
                b.append("SWIFTLET_ADD ");
                b.append(name);
                break;
        }
        b.append(" ");
        b.append(SwiftUtilities.concat(treePath, "/"));
        return (b.toString());
    }
}
