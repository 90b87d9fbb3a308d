/*
 * Keeps one JSON settings file, seeded by a default JSON string given at construction. loadConfig
 * parses the defaults and reads the saved file from a directory under external storage. If no
 * saved content can be read or parsed, it writes the defaults out; otherwise it passes the saved
 * object to FileUtils.updateJsonFields with the defaults. updateConfig runs loadConfig first,
 * applies the new values, then writes the result back.
 */
package com.lannotor;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigFile
{
    public static final String ACTION_CONFIG_CHANGED = "com.lannotor.ConfigManager.CONFIG_CHANGED";
    public static final String EXTRA_NEW_CONFIG      = "newConfig";
    
    /**
     * Replaced by the constructor's defaultConfig; every load parses it again, so the defaults
     * never change after construction.
     */
    String   configJson = "{}";
    private String   dirPath   = "";
    private String   fileName  = "";
    
    public ConfigFile(String path, String filename, String defaultConfig)
    {
        // Both values are trimmed before the checks, so a whitespace-only name such as "  "
        // becomes "" and is rejected; a null argument throws from trim().
        String dirPath = path.trim();
        String fileName = filename.trim();
        if( dirPath.length() == 0 )
            throw new IllegalArgumentException("Config file path can not be empty.");
        if( fileName.length() == 0 )
            throw new IllegalArgumentException("Config file name can not be empty.");
        
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.configJson = defaultConfig;
    }
    
    
    private JSONObject getConfig() throws JSONException
    {
        return loadConfig();
    }
    
    


    private void writeConfig(JSONObject config) throws IOException
    {
        FileUtils.writeFile(dirPath, fileName, config.toString().getBytes(), false);
    }
    

    
    private void initDefaults() throws IOException, JSONException
    {
        // Routes the defaults through updateConfig, so any saved file is read before the merged
        // result is written.
        JSONObject config = new JSONObject(configJson);
        updateConfig(config);
    }
    
    public final JSONObject loadConfig() throws JSONException
    {
        JSONObject config = new JSONObject(configJson);
        JSONObject savedConfig = null;
        try
        {
        	// the config directory lies under the external storage directory
        	File externalStorageDirectory = Environment.getExternalStorageDirectory();
        	// A read failure or bad JSON is only logged, which leaves savedConfig null and falls
        	// through to writing the defaults.
        	String content=FileUtils.readTextFile(new File(externalStorageDirectory, dirPath).getPath(),fileName);
        	if(content!=null&&content.length()>0)
        	{
        		savedConfig = new JSONObject(content);
        	}
        }
        catch(IOException e)
        {
            Common.logDebug(AppConfig.appDirName, "readTxtFile fail. " + e.getMessage());
        }
        catch(JSONException e)
        {
           Common.logDebug(AppConfig.appDirName, "There is some wrong content in UIConfig.");
        }
        //write file
        if(savedConfig == null)
        {
            // With nothing usable on disk, the defaults are saved so that the next load finds a
            // file.
            try
            {
                writeConfig(config);
            }
            catch(IOException e)
            {
            	Common.logDebug(AppConfig.appDirName, "writeUIConfigJSON fail.");
            }
        }
        else
        {
            FileUtils.updateJsonFields(config, savedConfig);
        }
        return config;
    }
    
    public final void updateConfig(JSONObject newConfig) throws IOException, JSONException
    {
        // Loading first keeps the saved values that newConfig does not mention.
        JSONObject config = loadConfig();
        FileUtils.updateJsonFields(config, newConfig);
        writeConfig(config);
        
    }
    
}
