/*
 * String constants shared by both ends of the admin protocol: the msgtype property and its values,
 * the property names and operations of management updates, the prefixes that open reply arrays,
 * and the command words.
 */
package com.cyvalio.admin.protocol;

public class AdminProtocol
{
    public static final String MGMT_QUEUE = "swiftmqmgmt";
    /**
     * Name of the string property whose value, one of the request constants below, tells the
     * router how to treat a message.
     */
    public static final String MSG_TYPE = "msgtype";

    public static final String ROUTEINFO_REQUEST = "routeinforeq";
    public static final String ROUTEINFO_REPLY = "routeinforep";

    public static final String COMMAND_REQUEST = "command";
    public static final String INTERNAL_REQUEST = "internal";
    public static final String LEASE_REQUEST = "lease";

    public static final String MGMT_UPDATE = "mgmt_update";
    public static final String MGMT_ROUTERNAME_PROP = "MGMT_ROUTERNAME";
    public static final String MGMT_OPERATION_PROP = "MGMT_OPERATION";
    public static final String MGMT_TREEPATH_PROP = "MGMT_TREEPATH";
    public static final String MGMT_OPERATION_ENTITY_ADD = "MGMT_ENTITY_ADD";
    public static final String MGMT_OPERATION_ENTITY_REMOVE = "MGMT_ENTITY_REMOVE";
    public static final String MGMT_OPERATION_PROP_CHANGE = "MGMT_PROP_CHANGE";

    /**
     * RouterContext puts this first in the array it builds for a failed request, followed by the
     * exception text.
     */
    public static final String ERROR = "Error:";
    public static final String INFO = "Information:";
    public static final String RESULT = "Result:";

    /**
     * Command words registered by RouterContext. Their help text marks the last two as internal
     * use only.
     */
    public static final String DIR_CONTEXT = "lc";
    public static final String CHANGE_CONTEXT = "cc";
    public static final String GET_CONTEXT_PROP = "getcontextprop";
    public static final String GET_CONTEXT_ENTITIES = "getcontextent";

    public static final String GET_CONFIG = "getconfig";

    public static final String ROUTER_AVAILABLE = "available";
    public static final String ROUTER_UNAVAILABLE = "unavailable";

}
