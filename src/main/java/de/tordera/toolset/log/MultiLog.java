package de.tordera.toolset.log;

import de.tordera.toolset.queue.SimpleQueue;

import java.util.Hashtable;

/**
 * Logs different sources into different log files.
 */
public abstract class MultiLog
       extends SimpleQueue
       implements Log
  {
  /**
   * Open log files keyed by log name, holding at most cacheSize entries.
   */
  Hashtable logCache = null;
  int cacheSize = 10;


  /**
   * Create a new <code>MultiLog</code> object.
   *
   * @param queueSize the initial queue size
   * @param aCacheSize the resource cache
   *
   * @see <code>de.tordera.toolset.queue.SimpleQueue</code>
   */
  public MultiLog(int queueSize,int aCacheSize)
    {
    super(queueSize);
    cacheSize = aCacheSize;
    logCache = new Hashtable(aCacheSize);
    }


  /**
   * Map name to a log name.
   *
   * @param source the name of the object.
   * @return the log name.
   */
  public abstract String getLogname(String source);


  /**
   * Create a new log file.
   *
   * @param source the name of the object.
   * @param logname the name of the log file.
   * @return the new log file.
   */
  public abstract GenerationLogFile createLog(String source,String logname);


  /**
   * Runs for each queued value; a null log name drops the message. Always returns true.
   */
  public boolean processObject(Object o)
    {
    LogValue lv = (LogValue)o;
    String ostr = getLogname(lv.getSource());
    if (ostr!=null)
      {
      GenerationLogFile os = (GenerationLogFile)logCache.get(ostr);
      if (os==null)
        {
        // When the cache is full, an arbitrary entry in Hashtable key order is closed and evicted,
        // not the least recently used one.
        if (logCache.size()== cacheSize)
          {
          String s = (String)logCache.keys().nextElement();
          ((GenerationLogFile)logCache.get(s)).close();
          logCache.remove(s);
          }
        os = createLog(lv.getSource(),ostr);
        logCache.put(ostr,os);
        }
      os.logMessage(lv);
      }
    return true;
    }


  /**
   * Log a message.
   *
   * @param value the message
   */
  public void logMessage(LogValue value)
    {
    putObject(value);
    }
  }
