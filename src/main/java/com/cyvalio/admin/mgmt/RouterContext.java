/*
 * Runs admin commands against one router over JMS. execute hands the command words to a
 * CommandRegistry: the cc and lc entries, plus two internal ones when createInternalCmd is set,
 * have their own executors, and the registry's default executor serves the rest. Each executor
 * sends an ObjectMessageImpl holding a context path and the command words through commandSender,
 * with resultReceiver's queue as reply-to, then blocks in receive() for the String[] answer. The
 * current path actContext is shared by all executors and is changed only by cc or setActContext. A
 * lease, once set, is sent at once and again on each timer event of the 60000 interval until
 * close.
 */
package com.cyvalio.admin.mgmt;

import com.cyvalio.admin.protocol.AdminProtocol;
import com.cyvalio.jms.ObjectMessageImpl;
import com.cyvalio.mgmt.Command;
import com.cyvalio.mgmt.CommandExecutor;
import com.cyvalio.mgmt.CommandRegistry;
import com.cyvalio.mgmt.Entity;
import com.cyvalio.mgmt.Lease;
import com.cyvalio.mgmt.RouterConfigInstance;
import com.cyvalio.util.SwiftUtilities;

import de.tordera.toolset.timer.TimerEvent;
import de.tordera.toolset.timer.TimerListener;
import de.tordera.toolset.timer.TimerRegistry;

import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;

public class RouterContext implements CommandExecutor, TimerListener
{
    String routerName = null;
    /**
     * Current context as path tokens, sent with the requests. It starts as null, and cc rewrites
     * it.
     */
    String[] actContext = null;
    Queue commandQueue = null;
    Lease lease = null;
    QueueSender commandSender = null;
    QueueReceiver resultReceiver = null;
    CommandRegistry commandRegistry = null;
    /**
     * When true, createCommands also registers the two internal commands getcontextprop and
     * getcontextent.
     */
    boolean createInternalCmd = false;

    public RouterContext(String routerName,
                         Queue commandQueue,
                         QueueSender commandSender,
                         QueueReceiver resultReceiver)
    {
        this(routerName, commandQueue, commandSender, resultReceiver, false);
    }

    public RouterContext(String routerName,
                         Queue commandQueue,
                         QueueSender commandSender,
                         QueueReceiver resultReceiver,
                         boolean createInternalCmd)
    {
        this.routerName = routerName;
        this.commandQueue = commandQueue;
        this.commandSender = commandSender;
        this.resultReceiver = resultReceiver;
        this.createInternalCmd = createInternalCmd;
        // The registry must exist before createCommands and createDefaultExecutor run, because
        // both register into it.
        this.commandRegistry = new CommandRegistry("Router Context '" + routerName + "'", null);
        createCommands();
        createDefaultExecutor();
    }

    public void setLease(Lease lease)
    {
        this.lease = lease;
        if (lease != null)
        {
            sendLeaseRequest();
            // Only a non-null lease starts the timer. close checks lease the same way and removes
            // the listener with the same 60000 interval.
            TimerRegistry.Singleton().addTimerListener(60000L, this);
        }
    }

    private void createCommands()
    {
        if (createInternalCmd)
        {
            // INTERNAL USE ONLY: get the chosen context properties
            CommandExecutor executor = new CommandExecutor()
            {
                // Forwards the command with the current actContext as an internal request. Unlike
                // cc and lc, any exception is swallowed here, so the caller gets null instead of
                // an error array.
                public String[] execute(String[] context, Entity entity, String[] cmd)
                {
                    String[] result = null;
                    try
                    {
                        ObjectMessageImpl requestMsg = new ObjectMessageImpl();
                        requestMsg.setBooleanProperty("JMS_CYVALIO_BC", false);
                        requestMsg.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.INTERNAL_REQUEST);
                        // Replies are routed to resultReceiver's queue, and the receive() below
                        // reads them from there.
                        requestMsg.setJMSReplyTo(resultReceiver.getQueue());
                        requestMsg.setObject(new Object[]{actContext, cmd});
                        commandSender.send(requestMsg);
                        // receive() has no timeout, so the call blocks until the router replies.
                        ObjectMessageImpl stateReply = (ObjectMessageImpl) resultReceiver.receive();
                        result = (String[]) stateReply.getObject();
                    } catch (Exception e)
                    {
                    }
                    return result;
                }
            };
            // INTERNAL USE ONLY: get the chosen context properties
            Command cGetContextProp = new Command(AdminProtocol.GET_CONTEXT_PROP, AdminProtocol.GET_CONTEXT_PROP, "Internal use only!", true, executor);
            commandRegistry.addCommand(cGetContextProp);
            // INTERNAL USE ONLY: get the chosen context entities
            executor = new CommandExecutor()
            {
                // Same round trip as the property command, registered under getcontextent. Errors
                // here also yield null.
                public String[] execute(String[] context, Entity entity, String[] cmd)
                {
                    String[] result = null;
                    try
                    {
                        ObjectMessageImpl requestMsg = new ObjectMessageImpl();
                        requestMsg.setBooleanProperty("JMS_CYVALIO_BC", false);
                        requestMsg.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.INTERNAL_REQUEST);
                        requestMsg.setJMSReplyTo(resultReceiver.getQueue());
                        requestMsg.setObject(new Object[]{actContext, cmd});
                        commandSender.send(requestMsg);
                        ObjectMessageImpl stateReply = (ObjectMessageImpl) resultReceiver.receive();
                        result = (String[]) stateReply.getObject();
                    } catch (Exception e)
                    {
                    }
                    return result;
                }
            };
            Command cGetContextEnt = new Command(AdminProtocol.GET_CONTEXT_ENTITIES, AdminProtocol.GET_CONTEXT_ENTITIES, "Internal use only!", true, executor);
            commandRegistry.addCommand(cGetContextEnt);
        }

        // Change Context
        CommandExecutor cmdexec = new CommandExecutor()
        {
            public String[] execute(String[] context, Entity entity, String[] cmd)
            {
                String[] result = null;
                // cc takes exactly one argument. Both 'cc' alone and 'cc a b' get an error array,
                // and no message is sent.
                if (cmd.length != 2)
                {
                    return new String[]{AdminProtocol.ERROR, "Invalid command, please try 'cc <context>'"};
                }
                // '..' is handled locally: the last token is dropped and null is returned, with no
                // check against the router.
                if (cmd[1].equals(".."))
                {
                    actContext = SwiftUtilities.cutLast(actContext);
                    return null;
                }
                try
                {
                    ObjectMessageImpl requestMsg = new ObjectMessageImpl();
                    requestMsg.setBooleanProperty("JMS_CYVALIO_BC", false);
                    requestMsg.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.INTERNAL_REQUEST);
                    requestMsg.setJMSReplyTo(resultReceiver.getQueue());
                    // A path starting with '/' is absolute. Null is sent in place of actContext,
                    // so the router gets no current context to resolve it against.
                    requestMsg.setObject(new Object[]{cmd[1].startsWith("/") ? null : actContext, cmd});
                    commandSender.send(requestMsg);
                    ObjectMessageImpl stateReply = (ObjectMessageImpl) resultReceiver.receive();
                    result = (String[]) stateReply.getObject();
                    // A null reply means the router accepted the path, and only then is actContext
                    // changed, so a rejected cc leaves it as it was. Example: with actContext
                    // {"a"}, 'cc b/c' appends the tokens b and c after a.
                    if (result == null)
                    {
                        if (cmd[1].startsWith("/"))
                        {
                            actContext = SwiftUtilities.tokenize(cmd[1], "/");
                        } else
                        {
                            actContext = SwiftUtilities.append(actContext, SwiftUtilities.tokenize(cmd[1], "/"));
                        }
                    }
                } catch (Exception e)
                {
                    // a failure is answered as the router answers one
                    result = new String[]{AdminProtocol.ERROR, e.toString()};
                }
                return result;
            }
        };
        Command cChangeContext = new Command(AdminProtocol.CHANGE_CONTEXT, AdminProtocol.CHANGE_CONTEXT + " <context>", "Change to Context <context>", true, cmdexec);
        commandRegistry.addCommand(cChangeContext);

        // List Context
        cmdexec = new CommandExecutor()
        {
            public String[] execute(String[] context, Entity entity, String[] cmd)
            {
                String[] result = null;
                try
                {
                    ObjectMessageImpl requestMsg = new ObjectMessageImpl();
                    requestMsg.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.INTERNAL_REQUEST);
                    requestMsg.setJMSReplyTo(resultReceiver.getQueue());
                    // lc resolves an optional path the same way as cc, but only for this one
                    // request, so actContext is never changed. With more than one argument, the
                    // current context is sent unchanged.
                    String[] c = actContext;
                    if (cmd.length == 2)
                    {
                        if (cmd[1].startsWith("/"))
                        {
                            c = SwiftUtilities.tokenize(cmd[1], "/");
                        } else
                        {
                            c = SwiftUtilities.append(actContext, SwiftUtilities.tokenize(cmd[1], "/"));
                        }
                    }
                    requestMsg.setObject(new Object[]{c, cmd});
                    commandSender.send(requestMsg);
                    ObjectMessageImpl stateReply = (ObjectMessageImpl) resultReceiver.receive();
                    result = (String[]) stateReply.getObject();
                } catch (Exception e)
                {
                    // a failure is answered as the router answers one
                    result = new String[]{AdminProtocol.ERROR, e.toString()};
                }
                return result;
            }
        };
        Command cDirContext = new Command(AdminProtocol.DIR_CONTEXT, AdminProtocol.DIR_CONTEXT + " [<context>]", "List the Content of <context>", true, cmdexec);
        commandRegistry.addCommand(cDirContext);
    }

    private void createDefaultExecutor()
    {
        // Set as the registry's default command. It sends the words as COMMAND_REQUEST rather than
        // INTERNAL_REQUEST, always with the current actContext.
        CommandExecutor executor = new CommandExecutor()
        {
            public String[] execute(String[] context, Entity entity, String[] cmd)
            {
                String[] result = null;
                try
                {
                    ObjectMessageImpl requestMsg = new ObjectMessageImpl();
                    requestMsg.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.COMMAND_REQUEST);
                    requestMsg.setJMSReplyTo(resultReceiver.getQueue());
                    requestMsg.setObject(new Object[]{actContext, cmd});
                    commandSender.send(requestMsg);
                    ObjectMessageImpl stateReply = (ObjectMessageImpl) resultReceiver.receive();
                    result = (String[]) stateReply.getObject();
                } catch (Exception e)
                {
                    // a failure is answered as the router answers one
                    result = new String[]{AdminProtocol.ERROR, e.toString()};
                }
                return result;
            }
        };
        commandRegistry.setDefaultCommand(executor);
    }

    public String getRouterName()
    {
        return (routerName);
    }

    public String[] getActContext()
    {
        return (actContext);
    }

    public void setActContext(String[] actContext)
    {
        this.actContext = actContext;
    }

    /**
     * The entity argument is unused. The registry chooses the executor from the command words, but
     * the executors ignore the context they receive and send actContext instead.
     */
    public String[] execute(String[] context, Entity entity, String[] command)
    {
        return (commandRegistry.executeCommand(context, command));
    }

    public RouterConfigInstance getRouterConfigInstance()
    {
        RouterConfigInstance instance = null;
        try
        {
            ObjectMessageImpl requestMsg = new ObjectMessageImpl();
            requestMsg.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.INTERNAL_REQUEST);
            requestMsg.setJMSReplyTo(resultReceiver.getQueue());
            // Asks for the whole configuration with a null context. On any failure the context is
            // closed and null is returned as the instance.
            Object[] request = new Object[]{null, new String[]{AdminProtocol.GET_CONFIG}};
            requestMsg.setBooleanProperty("JMS_CYVALIO_BC", false);
            requestMsg.setObject(request);
            commandSender.send(requestMsg);
            ObjectMessageImpl stateReply = (ObjectMessageImpl) resultReceiver.receive();
            instance = (RouterConfigInstance) stateReply.getObject();
        } catch (Exception e)
        {
            close();
        }
        return (instance);
    }

    /**
     * One-way message with no reply-to, so no answer is awaited. A send failure closes the
     * context, which also stops the timer.
     */
    public void sendLeaseRequest()
    {
        try
        {
            ObjectMessageImpl msg = new ObjectMessageImpl();
            msg.setBooleanProperty("JMS_CYVALIO_BC", false);
            msg.setStringProperty(AdminProtocol.MSG_TYPE, AdminProtocol.LEASE_REQUEST);
            msg.setObject(lease);
            commandSender.send(msg);
        } catch (Exception e)
        {
            close();
        }
    }

    /**
     * Called by TimerRegistry for the interval registered in setLease. Each call re-sends the
     * current lease.
     */
    public void performTimeAction(TimerEvent event)
    {
        sendLeaseRequest();
    }

    public void close()
    {
        // Removes the timer listener only if setLease registered one. Any error from closing the
        // sender is then ignored.
        if (lease != null)
        {
            TimerRegistry.Singleton().removeTimerListener(60000L, this);
        }

        try
        {
            commandSender.close();
        } catch (Exception e)
        {
        }
    }
}
