/*
 * Builds the management template for the JMS swiftlet as a single Configuration tree. The tree has
 * three top-level properties, a listener list and a usage list for connections. Each listener
 * entry carries a nested host access list. Each usage entry holds temporary queues and sessions,
 * and each session holds receivers, senders, browsers, publishers, subscribers and durable
 * subscribers. Every branch follows the same steps: fill an Entity template with Property objects,
 * wrap it in an EntityList, then add that list to its parent.
 */
package com.cyvalio.router.swiftlets.jms;

import com.cyvalio.mgmt.Configuration;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.EntityList;
import com.cyvalio.mgmt.MetaData;
import com.cyvalio.mgmt.Property;

import java.util.ArrayList;

/**
 * Factory to create the default configuration for the JMS Swiftlet.
 *
 */
public class ConfigFactory
{
  /**
   * Builds a new tree on every call and keeps no static state. Any exception is caught and
   * printed. The result is null if the failure happens before the Configuration exists, and a
   * partly filled Configuration if it happens later.
   */
  public static Configuration createTemplate()
  {
    // Starts as null so the return after the catch always has a defined value.
    Configuration config = null;
    try
    {
      MetaData meta = new MetaData("JMS Swiftlet","Example Vendor Ltd., Sampletown","2.0.1 Production","Java Message Service Server");
      // sys$jms is the same key InboundReader passes to SwiftletManager.getSwiftlet to find this
      // swiftlet.
      meta.setName("sys$jms");
      meta.setClassName("com.cyvalio.router.swiftlets.jms.JMSSwiftlet");
      config = new Configuration(meta);

      Property prop = new Property("maxconnections");
      prop.setType(Integer.class);
      prop.setDisplayName("Max. Connections");
      prop.setDescription("Maximum JMS Connections");
      // The default is boxed as an Integer to match the declared type Integer.class. A different
      // wrapper type here would not match that type.
      prop.setDefaultValue(new Integer(-1));
      config.addProperty(prop.getName(),prop);

      prop = new Property("socketfactory.class");
      prop.setType(String.class);
      prop.setDisplayName("Default Socketfactory Class");
      prop.setDescription("Default Socketfactory Class");
      prop.setDefaultValue("com.cyvalio.net.PlainSocketFactory");
      config.addProperty(prop.getName(),prop);
      // Keeps this top-level property so the listener's socketfactory.class can name it as its
      // default with setDefaultProp, instead of repeating the literal class name.
      Property socketFactoryDefault = prop;

      prop = new Property("crfactory.class");
      prop.setType(String.class);
      prop.setDisplayName("C/R Factory Class");
      prop.setDescription("Challenge/Response Factory Class");
      prop.setDefaultValue("com.cyvalio.auth.ChallengeResponseFactoryImpl");
      // Of the properties in this template, only this one is flagged setRebootRequired(true).
      prop.setRebootRequired(true);
      config.addProperty(prop.getName(),prop);

      // Serves as the shape of each listener entry. The host access list is added to this object
      // only after listenerList wraps it and is added to config.
      Entity listenerTemplate = new Entity("listeners","Listener Properties","Properties for each JMS Listener",null);

      prop = new Property("bindaddress");
      prop.setType(String.class);
      prop.setDisplayName("Bind IP Address");
      prop.setDescription("Listener Bind IP Address");
      // The bind address is optional, while port below is mandatory. Both are read-only, like
      // every listener property here.
      prop.setMandatory(false);
      prop.setReadOnly(true);
      listenerTemplate.addProperty(prop.getName(),prop);

      prop = new Property("port");
      prop.setType(Integer.class);
      prop.setDisplayName("Port Number");
      prop.setDescription("Listener Port Number");
      prop.setMandatory(true);
      prop.setReadOnly(true);
      listenerTemplate.addProperty(prop.getName(),prop);

      prop = new Property("socketfactory.class");
      prop.setType(String.class);
      prop.setDisplayName("Socketfactory Class");
      prop.setDescription("Listener Socketfactory Class");
      // Takes its default from the top-level socketfactory.class property instead of holding its
      // own default value.
      prop.setDefaultProp(socketFactoryDefault);
      prop.setReadOnly(true);
      listenerTemplate.addProperty(prop.getName(),prop);

      prop = new Property("keepalive.interval");
      prop.setType(Long.class);
      prop.setDisplayName("Keep Alive Interval");
      prop.setDescription("Interval for sending Keep Alive Messages");
      // The default of 60000 is a Long to match Long.class.
      prop.setDefaultValue(new Long(60000));
      prop.setReadOnly(true);
      listenerTemplate.addProperty(prop.getName(),prop);

      // The list name matches its template's name, "listeners"; the same pairing is used for every
      // EntityList below.
      EntityList listenerList = new EntityList("listeners","Listeners","Listener definitions",null,listenerTemplate);
      config.addEntity(listenerList);

      // Host access list of each listener
      Entity haTemplate = new Entity("hostaccesslist","Host Access List","Host Access List for each Listener",null);
      // The host access template declares no properties. Unlike the other lists, this one is built
      // with an extra true argument and is never set dynamic.
      EntityList haList = new EntityList("hostaccesslist","Host Access List","Host Access definitions",null,haTemplate,true);
      listenerTemplate.addEntity(haList);
      
      // Usage
      Entity usageTemplate = new Entity("usage","JMS Connection","Active JMS Connection",null);

      // Usage properties other than started get no default value.
      prop = new Property("clientid");
      prop.setType(String.class);
      prop.setDisplayName("Client Id");
      prop.setDescription("JMS Client Id for this Connection");
      usageTemplate.addProperty(prop.getName(),prop);
      
      prop = new Property("username");
      prop.setType(String.class);
      prop.setDisplayName("User Name");
      prop.setDescription("Name of the User for this Connection");
      usageTemplate.addProperty(prop.getName(),prop);
      
      prop = new Property("logintime");
      prop.setType(String.class);
      prop.setDisplayName("Login Time");
      prop.setDescription("Login Time for this Connection");
      usageTemplate.addProperty(prop.getName(),prop);
      
      prop = new Property("started");
      prop.setType(Boolean.class);
      prop.setDisplayName("Connection Started");
      prop.setDescription("Connection Started");
      // Boolean defaults are boxed to match Boolean.class, as with transacted, nolocal and
      // temptopic below.
      prop.setDefaultValue(new Boolean(false));
      usageTemplate.addProperty(prop.getName(),prop);

      // The temporary queue template declares no properties, so each entry carries only its name.
      Entity temporaryQueueTemplate = new Entity("tempqueues","Temporary Queues","Temporary Queues created by this Connection",null);

      EntityList tmpQList = new EntityList("tempqueues","Temporary Queues","Active Temporary Queues",null,temporaryQueueTemplate);
      // Every list under usage is set dynamic, at each nesting level. The listener and host access
      // lists are not.
      tmpQList.setDynamic(true);
      usageTemplate.addEntity(tmpQList);
      
      // This template receives six child lists: receiver, sender, browser, publisher, subscriber
      // and durable. It is added to usageTemplate before any of them are attached.
      Entity sessionTemplate = new Entity("sessions","JMS Session","Active JMS Session",null);

      prop = new Property("transacted");
      prop.setType(Boolean.class);
      prop.setDisplayName("Transacted");
      prop.setDescription("Transacted JMS Sessions");
      prop.setDefaultValue(new Boolean(false));
      sessionTemplate.addProperty(prop.getName(),prop);
      
      prop = new Property("acknowledgemode");
      prop.setType(String.class);
      prop.setDisplayName("Acknowledge Mode");
      prop.setDescription("Message Acknowledge Mode");
      // These are three of the JMS acknowledge mode names from javax.jms.Session. No default is
      // set for this property.
      ArrayList aList = new ArrayList();
      aList.add("AUTO_ACKNOWLEDGE");
      aList.add("CLIENT_ACKNOWLEDGE");
      aList.add("DUPS_OK_ACKNOWLEDGE");
      prop.setPossibleValues(aList);
      sessionTemplate.addProperty(prop.getName(),prop);
      
      EntityList sessionList = new EntityList("sessions","JMS Sessions","List of all active JMS Sessions",null,sessionTemplate);
      sessionList.setDynamic(true);
      usageTemplate.addEntity(sessionList);

      Entity receiverTemplate = new Entity("receiver","Queue Receiver","Active Queue Receiver",null);
      
      // A receiver has queue and selector, a sender only queue, and a browser queue and selector.
      // None of these are read-only.
      prop = new Property("queue");
      prop.setType(String.class);
      prop.setDisplayName("Queue Name");
      prop.setDescription("Queue Name");
      receiverTemplate.addProperty(prop.getName(),prop);
      
      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      receiverTemplate.addProperty(prop.getName(),prop);
      
      EntityList receiverList = new EntityList("receiver","Queue Receiver","List of all active Queue Receiver",null,receiverTemplate);
      receiverList.setDynamic(true);
      sessionTemplate.addEntity(receiverList);
      
      Entity senderTemplate = new Entity("sender","Queue Sender","Active Queue Sender",null);
      
      prop = new Property("queue");
      prop.setType(String.class);
      prop.setDisplayName("Queue Name");
      prop.setDescription("Queue Name");
      senderTemplate.addProperty(prop.getName(),prop);
            
      EntityList senderList = new EntityList("sender","Queue Sender","List of all active Queue Sender",null,senderTemplate);
      senderList.setDynamic(true);
      sessionTemplate.addEntity(senderList);
      
      Entity browserTemplate = new Entity("browser","Queue Browser","Active Queue Browser",null);
      
      prop = new Property("queue");
      prop.setType(String.class);
      prop.setDisplayName("Queue Name");
      prop.setDescription("Queue Name");
      browserTemplate.addProperty(prop.getName(),prop);

      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      browserTemplate.addProperty(prop.getName(),prop);
            
      EntityList browserList = new EntityList("browser","Queue Browser","List of all active Queue Browser",null,browserTemplate);
      browserList.setDynamic(true);
      sessionTemplate.addEntity(browserList);
      
      Entity publisherTemplate = new Entity("publisher","Topic Publisher","Active Topic Publisher",null);
      
      prop = new Property("topic");
      prop.setType(String.class);
      prop.setDisplayName("Topic Name");
      prop.setDescription("Topic Name");
      // Topic is read-only for publishers and subscribers but not for durable subscribers.
      prop.setReadOnly(true);
      publisherTemplate.addProperty(prop.getName(),prop);

      EntityList publisherList = new EntityList("publisher","Topic Publisher","List of all active Topic Publisher",null,publisherTemplate);
      publisherList.setDynamic(true);
      sessionTemplate.addEntity(publisherList);
      
      Entity subscriberTemplate = new Entity("subscriber","Topic Subscriber","Active Topic Subscriber",null);
      
      prop = new Property("topic");
      prop.setType(String.class);
      prop.setDisplayName("Topic Name");
      prop.setDescription("Topic Name");
      prop.setReadOnly(true);
      subscriberTemplate.addProperty(prop.getName(),prop);
 
      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      subscriberTemplate.addProperty(prop.getName(),prop);
      
      prop = new Property("nolocal");
      prop.setType(Boolean.class);
      prop.setDisplayName("No Local");
      prop.setDescription("Receives no local published Messages");
      prop.setDefaultValue(new Boolean(false));
      subscriberTemplate.addProperty(prop.getName(),prop);
      
      // temptopic and boundto on a subscriber have no counterpart on publishers.
      prop = new Property("temptopic");
      prop.setType(Boolean.class);
      prop.setDisplayName("Temporary Topic");
      prop.setDescription("Is temporary Topic");
      prop.setDefaultValue(new Boolean(false));
      subscriberTemplate.addProperty(prop.getName(),prop);
      
      prop = new Property("boundto");
      prop.setType(String.class);
      prop.setDisplayName("Bound To");
      prop.setDescription("Is bound to temp. Queue");
      subscriberTemplate.addProperty(prop.getName(),prop);

      EntityList subscriberList = new EntityList("subscriber","Topic Subscriber","List of all active Topic Subscriber",null,subscriberTemplate);
      subscriberList.setDynamic(true);
      sessionTemplate.addEntity(subscriberList);

      // Durable subscribers
      Entity durableTemplate = new Entity("durable","Durable Topic Subscriber","Active Durable Topic Subscriber",null);

      prop = new Property("clientid");
      prop.setType(String.class);
      prop.setDisplayName("Client Id");
      prop.setDescription("Owner of this Durable Topic Subscriber");
      durableTemplate.addProperty(prop.getName(),prop);

      prop = new Property("durablename");
      prop.setType(String.class);
      prop.setDisplayName("Durable Name");
      prop.setDescription("Name of the Durable Topic Subscriber");
      durableTemplate.addProperty(prop.getName(),prop);

      prop = new Property("topic");
      prop.setType(String.class);
      prop.setDisplayName("Topic Name");
      prop.setDescription("Topic Name");
      durableTemplate.addProperty(prop.getName(),prop);

      prop = new Property("selector");
      prop.setType(String.class);
      prop.setDisplayName("Message Selector");
      prop.setDescription("Message Selector");
      durableTemplate.addProperty(prop.getName(),prop);

      prop = new Property("nolocal");
      prop.setType(Boolean.class);
      prop.setDisplayName("No Local");
      prop.setDescription("Receives no local published Messages");
      prop.setDefaultValue(new Boolean(false));
      durableTemplate.addProperty(prop.getName(),prop);

      prop = new Property("boundto");
      prop.setType(String.class);
      prop.setDisplayName("Bound To");
      // A durable subscriber has no temptopic property, unlike the plain subscriber template.
      prop.setDescription("Is bound to Queue");
      durableTemplate.addProperty(prop.getName(),prop);

      EntityList durableList = new EntityList("durable","Durable Topic Subscriber","List of all active Durable Topic Subscriber",null,durableTemplate);
      durableList.setDynamic(true);
      sessionTemplate.addEntity(durableList);

      // Built last, after every nested list has been attached to usageTemplate and
      // sessionTemplate, and then added to config next to the listeners.
      EntityList usageList = new EntityList("usage","Usage","List of all active JMS Connections",null,usageTemplate);
      usageList.setDynamic(true);
      config.addEntity(usageList);
    } catch (Exception e)
    {
      // Any Exception is only printed.
      e.printStackTrace();
    }
    // The caller must handle a null result, because construction failures are only printed.
    return config;
  }
  
}
