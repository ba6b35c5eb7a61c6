/*
 * Stores string settings in a properties file named "config" inside the app's private "config"
 * directory. Every read loads the whole file again, and every write loads it, applies the change
 * and rewrites the whole file, so nothing is cached in memory between calls. One shared instance,
 * reached through getConfig, holds the context used to find the directory.
 */
package cn.lornelor.news;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 应用配置信息操作类
 * */
public class AppConfig {
	private final static String APP_CONFIG = "config";
	
	
	private Context mContext;
	/**
	 * Created on the first getConfig call; later calls return it and ignore the context they pass.
	 */
	private static AppConfig config;
	
	

	/**
	 * 获得配置对象
	 * */
	public static AppConfig getConfig(Context context){
		if (config == null) {
			config=new AppConfig();
			config.mContext = context;
		}
		return config;
	}
	
	/**
	 * 从application中获取值
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		Properties props = get();
		// Returns null when the key is absent, which includes the case where the file could not be
		// read.
		return (props != null) ? props.getProperty(key) : null;
	}
	
	/**
	 * 从application读取配置
	 * 
	 * @return
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		// If the file does not exist yet, the open throws, the exception is ignored and an empty
		// Properties is returned; closing the still-null stream then throws and is ignored too.
		try {
			//读取(自定义)config目录下的config
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			
			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}


	
	/**
	 * 把config写入
	 * @param props
	 */
	private void setProps(Properties props) {
		FileOutputStream fos = null;
		try {
			//把config建在(自定义)config目录下
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);
			
			// The output stream truncates the file, so the full merged set must be passed in here
			// or entries are lost.
			props.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}


	
	/**
	 * 设置一堆属性
	 * 
	 * 
	 * @param ps
	 */
	public void set(Properties ps) {
		// Values in ps replace stored values with the same key; other stored keys are kept.
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}
	
	/**
	 * 设置一个属性
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}
	
	/**
	 * Keys that are not stored are skipped, and the file is rewritten even if nothing was removed.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k:key)
			props.remove(k);
		setProps(props);
	}

	
}
