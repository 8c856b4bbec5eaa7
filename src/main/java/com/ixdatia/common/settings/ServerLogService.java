/*
 * Sends log messages to the server at a chosen severity without blocking the caller. Each level
 * method forwards to log, which starts one background thread per message. That thread reads the
 * settings and protocol from the App singleton and sends the user log name, app version and
 * detailed OS version along with the level and text.
 */
package com.ixdatia.common.settings;

import com.ixdatia.common.App;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.utils.Utils;

/**
 * Server logging service.<br>
 * Allows logging to Server, from different levels of logging:
 * <ul>
 * <li>fatal
 * <li>error
 * <li>warning
 * <li>info
 * <li>debug
 * </ul>
 * Service is declared in {@link com.ixdatia.common.App App} class.
 * 
 * @see com.ixdatia.common.App App
 */
public class ServerLogService
{
   /**
    * Each level method only supplies its ServerProtocol level constant to log.
    */
   public void fatal(String message)
   {
      log(ServerProtocol.LOG_LEVEL_FATAL, message);
   }

   public void error(String message)
   {
      log(ServerProtocol.LOG_LEVEL_ERROR, message);
   }

   public void warning(String message)
   {
      log(ServerProtocol.LOG_LEVEL_WARNING, message);
   }

   public void info(String message)
   {
      log(ServerProtocol.LOG_LEVEL_INFO, message);
   }

   public void debug(String message)
   {
      log(ServerProtocol.LOG_LEVEL_DEBUG, message);
   }

   public void log(int log_level, String message)
   {
      // Threads are started independently, so two quick calls may reach the server in either
      // order.
      new Thread(new Runnable()
      {
         @Override
         public void run()
         {
            logOnServer(log_level, message);
         }
      }).start();
   }

   private void logOnServer(int log_level, String message)
   {
      try
      {
         SettingsService settings = App.instance().getSettings();
         ServerProtocol protocol = App.instance().getProtocol();

         String log_name = Utils.getUserLogName();
         protocol.Log(log_name, settings.getVersion(), settings.getOSVersionLong(), log_level, message);
      }
      catch(Throwable ex)
      {
         // Failures are only printed, since the caller has already returned and cannot be told.
         ex.printStackTrace();
      }
   }
}
