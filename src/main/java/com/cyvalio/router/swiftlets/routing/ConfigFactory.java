/*
 * Builds the management template for the routing swiftlet: its metadata, two global properties,
 * and entity lists for static routes, filters, listeners, outbound connectors and live
 * connections. Filters and listeners each carry a nested list, routers to filter and host access
 * entries, attached to their per-item entity. Any exception during construction is printed, and
 * whatever has been built so far is returned; that is null if the metadata or configuration could
 * not be created.
 */
package com.cyvalio.router.swiftlets.routing;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;

import java.util.ArrayList;

public class ConfigFactory
{
    public static Configuration createTemplate()
    {
        // The locals are reused section by section. Because entity is reassigned for each list,
        // any nested list must be added to it before the next section starts.
        Configuration config = null;
        Entity entity = null;
        EntityList entityList = null;
        Property prop = null;

        try
        {
            MetaData meta = new MetaData("Routing Swiftlet", "Example Vendor", "1.2", "Message Router");
            meta.setName("sys$routing");
            // Records the implementation class by its fully qualified name, so renaming that class
            // requires changing this string.
            meta.setClassName("com.cyvalio.router.swiftlets.routing.RoutingSwiftletImpl");
            config = new Configuration(meta);

            // Properties
            prop = new Property("roundrobin.enabled");
            prop.setType(Boolean.class);
            prop.setDisplayName("Round Robin Scheduling");
            prop.setDescription("Enables/Disables Round Robin Scheduling");
            // Round robin is off by default, and the property is flagged as needing a reboot.
            prop.setDefaultValue(new Boolean(false));
            prop.setRebootRequired(true);
            config.addProperty(prop.getName(), prop);
            prop = new Property("socketfactory.class");
            prop.setType(String.class);
            prop.setDisplayName("Default Socketfactory Class");
            prop.setDescription("Default Socketfactory Class");
            prop.setDefaultValue("com.cyvalio.net.PlainSocketFactory");
            config.addProperty(prop.getName(), prop);
            // Kept so the listener's socketfactory.class property below can take its default from
            // this one through setDefaultProp.
            Property defaultSocketFactoryProp = prop;

            // StaticRoute
            entity = new Entity("staticroute.routers", "Static Route Properties", "Properties for each Static Route", null);
            // Static route entries get an entity with no properties of their own in this template.
            config.addEntity(new EntityList("staticroute.routers", "Static Routes", "Static Route definitions", null, entity));

            // Filter
            entity = new Entity("filter.routers", "Filter Properties", "Properties for each Filter", null);
            prop = new Property("type");
            prop.setType(String.class);
            prop.setDisplayName("Filter Type");
            prop.setDescription("Filter Type");
            prop.setMandatory(true);
            // Filter type is mandatory and read-only, and it is limited to the four values added
            // next: include or exclude, each by hop or by destination.
            prop.setReadOnly(true);
            ArrayList pvList = new ArrayList();
            pvList.add("include_by_hop");
            pvList.add("include_by_destination");
            pvList.add("exclude_by_hop");
            pvList.add("exclude_by_destination");
            prop.setPossibleValues(pvList);
            entity.addProperty(prop.getName(), prop);
            // The nested routers list is added afterwards to this same entity object, before
            // entity is reassigned for listeners.
            config.addEntity(new EntityList("filter.routers", "Filters", "Filter definitions", null, entity));
            Entity filterRouter = new Entity("routers", "Filter Router", "Routers to filter", null);
            entityList = new EntityList("routers", "Routers to filter", "Filter Router definitions", null, filterRouter,
                    true);
            // Each filter thus holds its own list of routers to filter.
            entity.addEntity(entityList);

            // Listener
            entity = new Entity("listeners", "Listener Properties", "Properties for each Listener", null);
            prop = new Property("port");
            prop.setType(Integer.class);
            prop.setDisplayName("Port Number");
            prop.setDescription("Listener Port Number");
            prop.setMandatory(true);
            prop.setReadOnly(true);
            // All listener properties are read-only, and port is the only mandatory one.
            entity.addProperty(prop.getName(), prop);
            prop = new Property("socketfactory.class");
            prop.setType(String.class);
            prop.setDisplayName("Socketfactory Class");
            prop.setDescription("Listener Socketfactory Class");
            // Takes its default from the global socketfactory.class property instead of a fixed
            // class name.
            prop.setDefaultProp(defaultSocketFactoryProp);
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            prop = new Property("compression.enabled");
            prop.setType(Boolean.class);
            prop.setDisplayName("Line Compression");
            prop.setDescription("Line Compression for this Listener on/off");
            prop.setDefaultValue(new Boolean(false));
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            prop = new Property("keepalive.interval");
            prop.setType(Long.class);
            prop.setDisplayName("Keep Alive Interval");
            prop.setDescription("Interval for sending Keep Alive Messages");
            // The keep-alive default of 60000 matches the connector's; the inbound reader skips
            // keep-alive requests it receives.
            prop.setDefaultValue(new Long(60000));
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            config.addEntity(new EntityList("listeners", "Listeners", "Listener definitions", null, entity));
            Entity listenerHostAccess = new Entity("hostaccesslist", "Host Access List", "Host Access List for each Listener", null);
            entityList = new EntityList("hostaccesslist", "Host Access List", "Host Access definitions", null, listenerHostAccess,
                    true);
            // Each listener gets a nested host access list, added before entity is reassigned for
            // connectors.
            entity.addEntity(entityList);

            // Connector
            entity = new Entity("connectors", "Connector Properties", "Properties for each Outbound Connector", null);
            prop = new Property("hostname");
            prop.setType(String.class);
            prop.setDisplayName("Host Name");
            prop.setDescription("Route Destination Host Name");
            // Hostname and port are both mandatory for a connector.
            prop.setMandatory(true);
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            prop = new Property("port");
            prop.setType(Integer.class);
            prop.setDisplayName("Port Number");
            prop.setDescription("Route Destination Port Number");
            prop.setMandatory(true);
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            prop = new Property("socketfactory.class");
            prop.setType(String.class);
            prop.setDisplayName("Socketfactory Class");
            prop.setDescription("Route Destination Socketfactory Class");
            // Set as a literal rather than linked to the global property the way the listener's
            // is.
            prop.setDefaultValue("com.cyvalio.net.PlainSocketFactory");
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            prop = new Property("compression.enabled");
            prop.setType(Boolean.class);
            prop.setDisplayName("Line Compression");
            prop.setDescription("Line Compression for this Route Destination on/off");
            prop.setDefaultValue(new Boolean(false));
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            prop = new Property("keepalive.interval");
            prop.setType(Long.class);
            prop.setDisplayName("Keep Alive Interval");
            prop.setDescription("Interval for sending Keep Alive Messages");
            prop.setDefaultValue(new Long(60000));
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            prop = new Property("retrytime");
            prop.setType(Long.class);
            prop.setDisplayName("Retry Time");
            prop.setDescription("Route Destination Retry Time");
            // Retry time may not be set below 1000 and defaults to 60000.
            prop.setMinValue(new Long(1000));
            prop.setDefaultValue(new Long(60000));
            prop.setReadOnly(true);
            entity.addProperty(prop.getName(), prop);
            config.addEntity(new EntityList("connectors", "Connectors", "Outbound Connector definitions", null, entity));

            // Usage
            Entity sendUsage = new Entity("usage", "Routing Connection", "Active Routing Connection", null);
            prop = new Property("routername");
            prop.setType(String.class);
            prop.setDisplayName("Router Name");
            prop.setDescription("Name of the connected Router");
            sendUsage.addProperty(prop.getName(), prop);
            prop = new Property("connecttime");
            prop.setType(String.class);
            prop.setDisplayName("Connect Time");
            prop.setDescription("Connect Time of this Connection");
            sendUsage.addProperty(prop.getName(), prop);
            EntityList sendUsageList = new EntityList("usage", "Usage", "List of all active Routing Connections", null, sendUsage);
            // Marked dynamic; its entries, router name and connect time (held as a String),
            // describe active connections rather than configured ones.
            sendUsageList.setDynamic(true);
            config.addEntity(sendUsageList);
        } catch (Exception e)
        {
            // Errors are only printed, so callers receive a partly built config, or null, and must
            // handle both.
            e.printStackTrace();
        }
        return config;
    }
}
