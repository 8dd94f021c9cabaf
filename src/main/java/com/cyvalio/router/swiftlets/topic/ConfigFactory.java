/*
 * Builds the management template for the topic manager. It holds the metadata, a property naming
 * the durable subscriber store file and a "topics" list of entities that have no properties. A
 * dynamic "usage" entity holds two dynamic lists describing active durable and non-durable topic
 * subscribers. Any exception while building is printed and the method still returns config. That
 * is null if the failure came before the Configuration was created, and otherwise the part built
 * so far.
 */
package com.cyvalio.router.swiftlets.topic;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;

/**
 * Stateless holder of one static method, called by TopicManagerImpl.getConfigurationTemplate.
 */
public class ConfigFactory {
    public static Configuration createTemplate() {
        Configuration config = null;
        try {
            MetaData meta = new MetaData("Topic Manager Swiftlet",
                    "Example Vendor, Sampletown/Exampleland", "1.2", "Manages Topics");
            meta.setName("sys$topicmanager");
            meta
                    .setClassName("com.cyvalio.router.swiftlets.topic.TopicManagerImpl");
            config = new Configuration(meta);
            // Uses the key that TopicManagerImpl.getDurableStore reads back. The default is a
            // relative path, so java.io.File resolves it against the router's working directory.
            Property prop = new Property(TopicManagerImpl.PROP_FILE_DURABLE_STORE);
            prop.setType(String.class);
            prop.setDisplayName("Filename Durable Subscribers");
            prop.setDescription("Filename for storing Durable Subscriber Definitions");
            prop.setDefaultValue("./durables.store");
            config.addProperty(prop.getName(), prop);

            Entity topics = new Entity("topics", "Topic Properties",
                    "Properties for each Topic", null);
            // Each entry of this list is built from the "topics" entity template. Unlike the usage
            // lists, it is not flagged dynamic.
            EntityList topicList = new EntityList("topics", "Topics",
                    "Topic definitions", null, topics);
            config.addEntity(topicList);

            // Groups the subscriber lists; the entity itself is flagged dynamic at the end, after
            // both lists are attached.
            Entity usage = new Entity("usage", "Usage", "Active Resources", null);
            // Active Durable Subscriber
            Entity durables = new Entity("durables", "Active Durable Topic Subscriber",
                    "An active Durable Topic Subscriber", null);
            // Durable subscriber entries get five String properties and one Boolean: clientid,
            // durablename, topic, selector, nolocal and boundto.
            prop = new Property("clientid");
            prop.setType(String.class);
            prop.setDisplayName("Client Id");
            prop.setDescription("Owner of this Durable Topic Subscriber");
            durables.addProperty(prop.getName(), prop);
            prop = new Property("durablename");
            prop.setType(String.class);
            prop.setDisplayName("Durable Name");
            prop.setDescription("Name of the Durable Topic Subscriber");
            durables.addProperty(prop.getName(), prop);
            prop = new Property("topic");
            prop.setType(String.class);
            prop.setDisplayName("Topic Name");
            prop.setDescription("Topic Name");
            durables.addProperty(prop.getName(), prop);
            prop = new Property("selector");
            prop.setType(String.class);
            prop.setDisplayName("Message Selector");
            prop.setDescription("Message Selector");
            durables.addProperty(prop.getName(), prop);
            prop = new Property("nolocal");
            prop.setType(Boolean.class);
            prop.setDisplayName("No Local");
            prop.setDescription("Receives no local published Messages");
            // A subscriber without an explicit value counts as receiving its own published
            // messages.
            prop.setDefaultValue(new Boolean(false));
            durables.addProperty(prop.getName(), prop);
            prop = new Property("boundto");
            prop.setType(String.class);
            prop.setDisplayName("Bound To");
            prop.setDescription("Is bound to Queue");
            durables.addProperty(prop.getName(), prop);
            // Flagged dynamic, as is the non-durable list below.
            EntityList durablesList = new EntityList("durables",
                    "Active Durable Topic Subscribers",
                    "List of all active Durable Topic Subscriber", null, durables);
            durablesList.setDynamic(true);
            usage.addEntity(durablesList);

            // Active Temp. Subscriber
            Entity tempsubs = new Entity("subscriber", "Active Topic Subscriber",
                    "An active Topic Subscriber", null);
            prop = new Property("clientid");
            prop.setType(String.class);
            prop.setDisplayName("Client Id");
            prop.setDescription("Owner of this Topic Subscriber");
            tempsubs.addProperty(prop.getName(), prop);
            // Only this entity marks topic as read-only; the durable entity's topic property is
            // not.
            prop = new Property("topic");
            prop.setType(String.class);
            prop.setDisplayName("Topic Name");
            prop.setDescription("Topic Name");
            prop.setReadOnly(true);
            tempsubs.addProperty(prop.getName(), prop);
            prop = new Property("selector");
            prop.setType(String.class);
            prop.setDisplayName("Message Selector");
            prop.setDescription("Message Selector");
            tempsubs.addProperty(prop.getName(), prop);
            // Same nolocal definition as for durable subscribers, with the same false default.
            prop = new Property("nolocal");
            prop.setType(Boolean.class);
            prop.setDisplayName("No Local");
            prop.setDescription("Receives no local published Messages");
            prop.setDefaultValue(new Boolean(false));
            tempsubs.addProperty(prop.getName(), prop);
            prop = new Property("boundto");
            prop.setType(String.class);
            prop.setDisplayName("Bound To");
            prop.setDescription("Is bound to temp. Queue");
            tempsubs.addProperty(prop.getName(), prop);
            EntityList tempSubList = new EntityList("subscriber",
                    "Active Topic Subscribers",
                    "List of all active Topic Subscriber", null, tempsubs);
            tempSubList.setDynamic(true);
            usage.addEntity(tempSubList);

            usage.setDynamic(true);
            config.addEntity(usage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}
