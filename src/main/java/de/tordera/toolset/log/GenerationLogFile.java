package de.tordera.toolset.log;

import de.tordera.toolset.timer.TimerEvent;
import de.tordera.toolset.timer.TimerListener;
import de.tordera.toolset.timer.TimerRegistry;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates a (text) log file, that includes a timestamp in it's name.
 */
public class GenerationLogFile
       extends Logger
       implements TimerListener
  {
  String directory = null;
  String filenameTemplate = null;
  /**
   * Interval handed to the TimerRegistry; zero means the timer was registered by time point
   * instead.
   */
  long changeTime = 0;
  long timePoint = 0;
  /**
   * Guards every use of logfile, so writes never interleave with a generation change or a close.
   */
  Object logSemaphore = new Object();
  RandomAccessFile logfile = null;
  SimpleDateFormat fmt = null;

  //**************************************************************************************************
  //** Output Interface
  //**************************************************************************************************
  /**
   * Creates a new generational log file.
   * @param prefix sender of the log messages.
   * @param directory name of the directory, where the log files will be placed.
   * @param filenameTemplate template for the generation of the filenames. This
   * string will be passed to the java.text.SimpleDateFormat class.
   * @param changeTime interval at which a new log file generation is started;
   * no timer is registered if it is not positive.
   */
  public GenerationLogFile(String prefix,String directory,String filenameTemplate,long changeTime)
                    throws java.io.IOException
    {
    super(prefix);
    this.directory = directory;
    this.filenameTemplate = filenameTemplate;
    this.changeTime = changeTime;
    fmt = new SimpleDateFormat(filenameTemplate);
    // The first file is opened before the timer registration, so a timer event can never find
    // logfile still null.
    changeLogfile();
    // register myself as a TimerListener
    if (changeTime>0)
      TimerRegistry.Singleton().addTimerListener(changeTime,this);
    }


  /**
   * Creates a new generational log file.
   * @param prefix sender of the log messages.
   * @param directory name of the directory, where the log files will be placed.
   * @param filenameTemplate template for the generation of the filenames. This
   * string will be passed to the java.text.SimpleDateFormat class.
   * @param timePoint time point passed to the TimerRegistry, at which a new
   * log file generation is started.
   */
  public GenerationLogFile(String prefix,String directory,String filenameTemplate,byte timePoint)
                    throws java.io.IOException
    {
    // Passing 0 opens the first file without registering an interval timer; only the time-point
    // registration below is made.
    this(prefix,directory,filenameTemplate,0L);
    this.timePoint = timePoint;
    // register myself as a TimerListener
    TimerRegistry.Singleton().addTimerListener(timePoint,this);
    }


  /**
   * Closes the current file and opens the one named from the template and the current time. A name
   * that already exists is appended to, because of the seek to its end.
   */
  private void changeLogfile()
                       throws java.io.IOException
    {
    synchronized (logSemaphore)
      {
      if (logfile!=null)
        logfile.close();
      String filename = fmt.format(new Date());
      filename = directory + File.separatorChar + filename;
      logfile = new RandomAccessFile(filename,"rw");
      logfile.seek(logfile.length());
      }
    }


  /**
   * Message received from the TimerRegistry, which is the source of
   * the timer events.
   * @param te timer event.
   */
  public void performTimeAction(TimerEvent te)
    {
    try
      {
      // Failures are reported to standard error rather than thrown, since the timer thread has no
      // caller to handle them.
      changeLogfile();
      }
    catch (Exception e)
      {
      System.err.println("Exception on logfile: "+e.getMessage());
      }
    }


  /**
   * Write a log message into the current log file.
   */
  public void logMessage(LogValue lv)
    {
    synchronized (logSemaphore)
      {
      try
        {
        // Each entry is written as "prefix: value" followed by CR LF. writeBytes keeps only the
        // low byte of each char, so non-Latin-1 text is altered.
        logfile.writeBytes(prefix+": "+lv+"\r\n");
        }
      catch (Exception e)
        {
        System.err.println("Exception on logMessage: "+e.getMessage());
        }
      }
    }


  /**
   * Closes the log file.
   */
  public void close()
    {
    // unregister myself from the TimerRegistry
    if (changeTime>0)
      TimerRegistry.Singleton().removeTimerListener(changeTime,this);
    else
      TimerRegistry.Singleton().removeTimerListener((byte)timePoint,this);
    // close current log file
    synchronized (logSemaphore)
      {
      try
        {
        if (logfile!=null)
          logfile.close();
        }
      catch (Exception e) { }
      }
    }
  }
