/*
 * Sends every log message both to Android logcat and to a size-rolled text file in the app's
 * external cache directory, and lists those files as shareable content Uris. The constructor
 * resets the global logback context and builds an encoder, a fixed-window rolling policy and a
 * size trigger. It attaches them to a rolling file appender on the root logger and then starts
 * them. Each log method writes the same text under one logcat tag and to the file logger. init
 * must run before getInstance, which returns null until then, and getLogFiles reads its paths back
 * from the rolling policy kept in a field.
 */
package com.pelverio.goCatch.services;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.rolling.helper.FileNamePattern;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;

import org.slf4j.LoggerFactory;

public class AppLogger {

	private Logger logger;
    private FixedWindowRollingPolicy rollingPolicy;
	private static AppLogger instance;

    public AppLogger(Context context) {

        // Get the best external cache
        String filePath = "";
        // getExternalCacheDir can return null when external storage is unavailable; filePath then
        // stays empty and the log paths below begin with a bare slash.
        File cacheDirectory = context.getExternalCacheDir();

        if (cacheDirectory != null) filePath = cacheDirectory.getAbsolutePath();

        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();

        // Resetting drops any appenders configured earlier, so a second init replaces the file
        // output instead of writing each message twice.
        lc.reset();

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        rollingPolicy = new FixedWindowRollingPolicy();
        SizeBasedTriggeringPolicy triggeringPolicy = new SizeBasedTriggeringPolicy();
        RollingFileAppender rfAppender = new RollingFileAppender();

        encoder.setContext(lc);
        encoder.setPattern("%d{yyyy-MM-dd_HH:mm:ss.SSS} [%thread] %-5level - %msg %ex{full} %n");

        rollingPolicy.setContext(lc);
        rollingPolicy.setParent(rfAppender);
        // %i is replaced by the archive index, and the .gz suffix makes logback compress each
        // rolled file; with indexes 1 to 10 there are at most ten archives beside the active file.
        rollingPolicy.setFileNamePattern(filePath + "/TaxiAppLog.%i" + ".txt.gz");
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(10);

        triggeringPolicy.setContext(lc);
        // Once the active file passes 400KB it rolls: the active file becomes index 1, older
        // archives shift up, and the one at index 10 is dropped.
        triggeringPolicy.setMaxFileSize("400KB");

        rfAppender.setContext(lc);
        rfAppender.setFile(filePath + "/TaxiAppLog" + ".txt");
        rfAppender.setEncoder(encoder);
        rfAppender.setRollingPolicy(rollingPolicy);
        rfAppender.setTriggeringPolicy(triggeringPolicy);

        this.logger = (Logger) LoggerFactory.getLogger("ROOT");

        this.logger.addAppender(rfAppender);

        // Components are started only after all setters have run, so each starts with its full
        // configuration; the appender starts last, after its encoder and policies.
        encoder.start();
        rollingPolicy.start();
        triggeringPolicy.start();
        rfAppender.start();

        logger.info("Logger Initialised");
    }

	public void logErrorFormatted(String format, Object... args) {
		// A Formatter without a destination writes into its own StringBuilder, so for example
		// format "%d fixes" with 3 gives "3 fixes" for both outputs.
		Formatter formatter = new Formatter();
        formatter.format(format, args);
        Log.e("TaxiApp", formatter.toString());
		logger.error(formatter.toString());
		formatter.close();
	}
	
	public void logError(String message) {
        Log.e("TaxiApp", message);
		logger.error(message);
	}

	/**
	 * Despite its name, this takes a format string and arguments like the *Formatted methods.
	 */
	public void logWarning(String format, Object... args) {
		Formatter formatter = new Formatter();
        formatter.format(format, args);
        Log.w("TaxiApp", formatter.toString());
		logger.warn(formatter.toString());
		formatter.close();
	}
	
	public void logInfoFormatted(String format, Object... args) {
		Formatter formatter = new Formatter();
        formatter.format(format, args);
        Log.i("TaxiApp", formatter.toString());
		logger.info(formatter.toString());
		formatter.close();
	}
	
	public void logInfo(String message) {
        Log.i("TaxiApp", message);
		logger.info(message);
	}

	public void logDebugFormatted(String format, Object... args) {
		Formatter formatter = new Formatter();
        formatter.format(format, args);
        Log.d("TaxiApp", formatter.toString());
		logger.debug(formatter.toString());
		formatter.close();
	}

	public void logDebug(String message) {
        Log.d("TaxiApp", message);
		logger.debug(message);
	}

    /**
     * Get an ArrayList of content Uris for the existing log files
     */
	public ArrayList<Uri> getLogFiles(Context context) {

        ArrayList<Uri> logFiles = new ArrayList<>();

        // Make a FileNamePattern object so we can convert the ints to a filename
        FileNamePattern fileNamePattern = new FileNamePattern(rollingPolicy.getFileNamePattern(), rollingPolicy.getContext());

        // Iterate through all of the rolled files and add the uris of those that exist
        for (int i = rollingPolicy.getMinIndex(); i <= rollingPolicy.getMaxIndex(); i++) {
            String rolledFileName = fileNamePattern.convertInt(i);
            File file = new File(rolledFileName);
            // Indexes that have not been written yet are skipped, so on a fresh install only the
            // active file can appear.
            if (file.exists())
                logFiles.add(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file));
        }

        // Add the active file as well
        File activeFile = new File(rollingPolicy.getActiveFileName());
        if (activeFile.exists())
            logFiles.add(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", activeFile));
        return logFiles;
    }

    /**
     * Returns null until init has been called.
     */
    public static AppLogger getInstance() { return instance; }

    public static void init(Context context) {
        AppLogger.instance = new AppLogger(context);
    }
}
