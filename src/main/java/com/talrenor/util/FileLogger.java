/*
 * A lazily built single instance wrapping a java.util.logging logger. On construction the logger
 * gets a file handler that writes records at INFO and above to a log file on external storage, one
 * "LEVEL:message" line each.
 */
package com.talrenor.util;

import android.os.Environment;

import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class FileLogger {
    private static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/360Penguin.log";
    private static FileLogger mInstance;
    private Logger gLogger = Logger.getLogger("360Penguin");

    private FileLogger(){
        try{
            // If the handler cannot be opened, the error is printed and the logger is left with no
            // file handler.
            FileHandler fileHandler = new FileHandler(LOG_FILE_PATH);
            fileHandler.setLevel(Level.INFO);
            fileHandler.setFormatter(new MyLogHander());
            gLogger.addHandler(fileHandler);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static FileLogger getLogger(){
        if(mInstance == null){
            mInstance = new FileLogger();
        }
        return mInstance;
    }

    public void writeLog(String msg){
    }

    public void writeLog(Level level,String msg){
    }

    class MyLogHander extends Formatter{
        @Override
        public String format(LogRecord record) {
            // For example, a WARNING record with message "low battery" becomes "WARNING:low
            // battery" and a newline; time and source are dropped.
            return record.getLevel() + ":" + record.getMessage() + "\n";
        }
    }
}
