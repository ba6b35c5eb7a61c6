/*
 * Application subclass that the activities reach through getApplication(). It reports whether the
 * network is up and reads and writes string settings through AppConfig. It also stores one
 * Serializable object per private file name, and readObject gives back what saveObject last wrote
 * under that name.
 */
package cn.lornelor.news;

import android.app.Application;
import android.content.Context;

import cn.lornelor.news.common.PublicFunction;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 全局应用程序类：网络状态、配置属性与对象缓存
 */
public class APPContext extends Application {

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		return PublicFunction.getNetworkState(this) != PublicFunction.NONE;
	}

	public String getProperty(String key) {
		return AppConfig.getConfig(this).get(key);
	}

	public void setProperty(String key, String value) {
		AppConfig.getConfig(this).set(key, value);
	}

	/**
	 * 保存对象到私有文件
	 */
	public boolean saveObject(Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file, so each save keeps only the
			// latest object.
			oos = new ObjectOutputStream(openFileOutput(file, Context.MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// If opening the file threw, oos is still null here; the exception this raises is
				// swallowed by the inner catch, and the return value chosen above stands.
				oos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取对象，没有时返回null
	 */
	public Serializable readObject(String file) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(openFileInput(file));
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
		}
		// Reached silently when the file does not exist, and with a printed trace when reading or
		// casting fails.
		return null;
	}
}
